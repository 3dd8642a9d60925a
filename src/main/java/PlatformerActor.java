/**
 * Platform actor used for the player and several enemy types: movement with tile collision,
 * animation tables, key handling and simple enemy behaviour.
 */
public final class PlatformerActor extends SpriteBase {

	/** Vertical offset added to the actor position when drawing. */
	public static byte groundOffset = 8;

	/**
	 * STATE_HIT is declared with this same value, so both names select the same branch in update
	 * (animateAttack), the same draw case and loadCompactTable.
	 */
	public static final byte STATE_SLIDE = 6;

	/**
	 * Static, so every actor shares one scene; each constructor call replaces it, and all
	 * instances then use the scene passed most recently.
	 */
	public static Combat game;

	/**
	 * These values are compared with the state field, which picks the actor type. That one field
	 * chooses the update branch, the draw branch and the parameter table in loadTableForMode. For
	 * example, state 0 runs stepStateMachine and draws hero frames.
	 */
	public static final byte STATE_STAND = 0, STATE_RUN = 1, STATE_JUMP = 2, STATE_FALL = 3, STATE_CLIMB = 4,
			STATE_SHOOT = 5, STATE_HIT = STATE_SLIDE, STATE_DEAD = 7, STATE_REST = 8;

	/**
	 * While true, onKeyDown and onKeyHeld return before looking at the key, so no key changes the
	 * action.
	 */
	static boolean frozen = false;

	/** Attack pattern used by the player's fire action. */
	static int attackPhase = 0;

	static final byte PHASE_IDLE = 0, PHASE_MOVE = 1, PHASE_TURN = 2, PHASE_HOLD = 3;

	/** Reset to 100 on stage start and on every idle update. */
	int sleepTimer;

	/** Current animation frame index. */
	int frame;

	/** Animation frame indices played in sequence for the current action. */
	int[] frameSequence;

	final int minX, maxX;

	/** Frame parameter table loaded for the current actor type. */
	byte[][] paramTable;

	/** Number of steps of the scripted move in state 44. */
	int repeatCount;

	/** Horizontal step per frame in state 44. */
	int stepX;

	/** Vertical step per frame in state 44. */
	int stepY;

	/** Grid size used to snap positions to tiles. */
	int tileSize;

	/** Frames spent in the current state. */
	int stateTimer;

	/** Cleared on every state change. */
	boolean airborne;

	/** Frames spent falling; a long fall is fatal. */
	int fallFrames;

	static boolean visible;

	/** Horizontal offsets per animation frame. */
	byte[] offsetX;

	/** Vertical offsets per animation frame. */
	byte[] offsetY;

	/** Vertical step applied while climbing. */
	public byte jumpVelocity;

	/** Set while the fire key is held. */
	public boolean wantsAttack;

	/**
	 * Set by startJumpAnim; handleIdleInput clears it when fire is held while the actor is idle.
	 */
	boolean jumped;

	int unusedCounter;

	/** Creates a platformer actor bound to the active combat scene. */
	public PlatformerActor(Combat g) {
		minX = 100;
		maxX = 200;
		// The 16 px grid is used by moveBy, slideBy and moveWithCollision for wall and floor
		// snapping. Ledge, climb and portal code uses MapCanvas.tileWidth and tileHeight instead.
		tileSize = 16;
		game = g;
	}

	/**
	 * Configures startup state, spawn coordinates and dimensions for the given stage.
	 */
	public void configureStage(int stage) {

		// Reset first so that stages 3 to 6 can override it with 0; because the field is static,
		// the value shifts the drawing of every actor.
		groundOffset = 8;

		// action and pendingAction are set equal so no action change is pending; action 8 is the idle
		// loop.
		action = 8;
		pendingAction = 8;
		// Damage value kept on the actor; configureStage sets 5 for the player, while spawnAt sets
		// per-type values for enemies.
		attackDamage = 5;
		// phase 0 means not invulnerable; takeHit and takeDamage subtract health only while it is
		// 0.
		phase = 0;

		fallFrames = 0;

		// State 0 makes this the player: update runs stepStateMachine, draw uses hero frames and
		// loadTableForMode uses loadLevelTable.
		state = 0;

		// Set position based on stage
		switch (stage) {
		// A stage number with no case here (for example 19) keeps whatever posX and posY the actor
		// already had.
		case 0:
			posX = -10;
			posY = 463;
			break;
		case 1:
			posX = -10;
			posY = 500;
			break;
		case 2:
			posX = 23;
			posY = 687;
			break;
		case 3:
			groundOffset = 0;
			posX = -10;
			posY = 287;
			break;
		case 4:
		case 5:
		case 6:
			groundOffset = 0;
			posX = -10;
			posY = 287;
			break;
		case 7:
			posX = 20;
			posY = 245;
			// Stage 7 turns the actor into type 5. update then runs animateScripted and
			// dispatchKey sends keys to onKeyDown, starting in the running action 21.
			state = 5;

			action = 21;
			pendingAction = 21;
			break;
		case 8:
			posX = 20;
			posY = 191;
			break;
		case 9:
			posX = 88;
			posY = 736;
			// Stage 9 starts in action 41, the portal exit animation, so the player appears by
			// descending out of a portal.
			action = 41;
			pendingAction = 41;
			break;
		case 10:
			posX = 374;
			posY = 464;
			break;
		case 11:
			posX = 824;
			posY = 528;
			break;
		case 12:
			posX = 44;
			posY = 144;
			break;
		case 18:
		case 13:
			posX = 100;
			posY = 272;
			break;
		case 14:
			posX = 72;
			posY = 176;
			break;
		case 15:
			posX = 72;
			posY = 208;
			break;
		case 16:
			posX = 2006;
			posY = 240;
			break;
		case 17:
			posX = 58;
			posY = 336;
			break;
		}

		// These are starting values only; the first loadLevelTable call, from moveBy, draw or
		// update, replaces them with the size for the current frame.
		width = 18;
		height = 40;
		// maxHitPoints is full health and hitPoints the remaining health; both start at 36.
		maxHitPoints = 36;
		hitPoints = maxHitPoints;
		// facingLeft false means facing right, so moves use positive dx.
		facingLeft = false;

		// Center the camera on the player
		game.stage.centerCamera(posX + (width / 2), posY, facingLeft);

		// stepStateMachine also resets this to 100 on every player frame.
		sleepTimer = 100;
	}

	/**
	 * Called when a downward move finds ground or a platform, and only acts for the falling
	 * actions 15 and 6. The player (state 0) goes through endFall, which can kill it or land it;
	 * any other type resumes walking with action 21.
	 */
	private void settleOnGround() {
		if (action == 15 || action == 6) {
			if (state == STATE_STAND) {
				endFall();
			} else {
				setState((byte) 21);
			}
		}
	}

	/** Ends a fall: a long fall kills the player, a short one lands. */
	public void endFall() {
		// fallFrames only grows by one per frame in falling action 15, which moves 10 px per
		// frame. So more than 25 frames (over 250 px) kills in modes up to 6, and more than 35
		// frames (over 350 px) kills in higher modes.
		if (fallFrames > ((game.mode > 6) ? 35 : 25)) {
			// Setting health to 0 is enough: on the next frame stepStateMachine sees hitPoints <=
			// 0 and requests the death action 7.
			hitPoints = 0;
		} else {
			// Action 29 is the two-frame landing crouch; the player then returns to idle 8.
			setState((byte) 29);
		}
		// Cleared on both paths, so the next fall counts from zero.
		fallFrames = 0;
	}

	/**
	 * Moves with tile collision checks, ledge grabbing and moving platform landing.
	 */
	@Override
	public void moveBy(int dx, int dy) {
		// When verifyKey17 returns true, the actor does not move at all this call.
		if (MapCanvas.verifyKey17()) {
			return;
		}

		MapCanvas map = game.stage;

		// Refreshes width and height for the current frame before any collision test. For example,
		// crouch frame 30 gives height 35 instead of 51, so the head probes sit lower.
		loadTableForMode(this.frame);

		// No movement happens on the car escape or blank screens; the animations move posX and
		// posY directly there instead.
		if (GameCanvas.screenState == GameCanvas.SCREEN_CAR_ESCAPE) {
			return;
		}
		if (GameCanvas.screenState == GameCanvas.SCREEN_BLANK) {
			return;
		}

		// Get the side of the actor based on direction
		int side = dx + (dx < 0 ? 0 : ((dx == 0) ? (facingLeft ? 0 : (width - 1)) : (width - 1)));
		// side is the probe column relative to posX. Moving left it is posX+dx; moving right, or
		// standing while facing right, it is the right edge plus dx. For example, dx 3 and width
		// 21 give side 23. Actions 20 and 34 skip all of this and use the climbing branch at the
		// end.
		if (action != 20 && action != 34) {
			// Feet, chest, shoulders and head must all be free
			boolean canWalk = map.isFreeForEntity(posX + side, posY);
			if (canWalk) {
				canWalk = map.isFreeForEntity(posX + side, posY - (height / 4));
			}
			if (canWalk) {
				canWalk = map.isFreeForEntity(posX + side, posY - ((3 * height) / 4));
			}
			if (canWalk) {
				canWalk = map.isFreeForEntity(posX + side, posY - height);
			}
			if (canWalk) {
				// Each of the four probes (feet, quarter height, three-quarter height, head) must
				// be free for the step to happen.
				posX += dx;
			} else if ((dx < 0) || ((dx == 0) && facingLeft)) {
				// Blocked while moving left: the left edge snaps to the right side of the blocking
				// tile. For example, posX 40 and dx -3 probe column 37, which lies in tile 32..47,
				// so posX becomes 48.
				posX = (short) ((((posX + side) / tileSize) * tileSize) + tileSize);
			} else {
				// Blocked while moving right: the right edge snaps just before the blocking tile.
				// For example, posX 100, dx 3 and width 21 probe column 123; tile start 112 minus
				// 21 gives posX 91.
				posX = (short) ((((posX + side) / tileSize) * tileSize) - width);
			}

			// dy 0 still passes this test, so an actor that only moves sideways is still checked
			// for ground under it.
			if (dy >= 0) {
				// Both foot corners must be clear; if either corner touches ground, the actor is
				// supported.
				if (map.isClearAt(posX, posY + dy) && map.isClearAt(posX + width - 1, posY + dy)) {

					// Attempt to land on a moving platform.
					if (game.stage.checkPlatformLanding(posX + game.stage.platformDx,
							posY + dy + game.stage.platformDy, width, height)) {
						// A platform landing puts the feet on the platform's groundY and adds the
						// platform's horizontal motion, so the actor is carried along.
						posY = game.stage.groundY;
						posX += game.stage.platformDx;

						settleOnGround();
					} else {
						// Nothing below, keep falling
						posY += dy;

						// A fall starts only if the actor is not already falling (15 or 6), not
						// dying (7), and not about to hang from a ledge (pending 26).
						if (action != 15 && action != 6 && action != 7 && pendingAction != 26) {
							setState((byte) 15); // Start falling
						}
					}
				} else {
					// The landing is resolved before the snap. The snap puts the feet on the last
					// pixel above the tile that posY+dy reaches. For example, posY 95 and dy 10
					// reach 105, tile 96, so posY becomes 95.
					settleOnGround();
					posY = (short) ((((posY + dy) / tileSize) * tileSize) - 1);
				}
			} else if (dy < 0) {
				// Moving up
				if (map.isPassable(posX, posY + dy - height) && map.isPassable(posX + width - 1, posY + dy - height)) {
					// Upward moves need both head corners passable at the new height.
					posY += dy;
				} else {
					// Hit the ceiling
					posY = (short) ((((posY + dy - height) / tileSize) * tileSize) + tileSize + height);

					// After the head is snapped below the ceiling tile, the actor falls. For
					// example, posY 200, dy -14 and height 51 give a head at 135, tile 128, so
					// posY becomes 128+16+51 = 195.
					setState((byte) 15);
				}
			}

			// Grab a ledge while jumping or falling
			if (facingLeft) {
				// A left-facing grab probes 10 px left of posX at 38 px above the feet, and only
				// while jumping (5) or falling (6 or 15).
				if (game.stage.isLedgeForFacing(posX - 10, posY - 38)
						&& (action == 5 || action == 6 || action == 15)) {
					// The feet are set so the top of the body lines up with the ledge tile row.
					posY = (short) (((posY - 38) / MapCanvas.tileHeight) * MapCanvas.tileHeight + height);

					setState((byte) 26);
					// The left edge sits one pixel right of the ledge tile, so the actor hangs
					// beside it.
					posX = (short) ((((posX - 10) / MapCanvas.tileWidth) * MapCanvas.tileWidth) + MapCanvas.tileWidth
							+ 1);
				}
			} else {
				// Below mode 9 the probe is 10 px past the right edge. From mode 9 on it is
				// posX+10, and the snap below subtracts one more tileWidth to make up for it.
				int edge = (game.mode < 9) ? posX + width + 10 : posX + 10;
				if (game.stage.isLedgeForFacing(edge, posY - 38)
						&& (action == 5 || action == 6 || action == 15)) {
					setState((byte) 26);
					posX = (short) (((edge / MapCanvas.tileWidth) * MapCanvas.tileWidth) - width - 1
							- ((game.mode < 9) ? 0 : MapCanvas.tileWidth));
					posY = (short) ((((posY - 38) / MapCanvas.tileHeight) * MapCanvas.tileHeight) + height);
				}
			}

			// Keep inside the left, right and top map edges
			if (GameCanvas.screenState == GameCanvas.SCREEN_PLAY) {
				// Only the left, right and top edges are clamped; a fall below the map is left to
				// the posY check in stepStateMachine and update.
				posX = (short) Math.max(0, posX);
				posX = (short) Math.min(posX, (MapCanvas.mapSize[0] * tileSize) - width);
				posY = (short) Math.max(0, posY);
			}
			// Returning here keeps the ground-movement path from reaching the climbing code below.
			return;
		}

		// Climbing: leave at the top or the bottom of the climbable column
		if (!game.stage.isClimbable(posX + (width / 2), posY + dy - 45)) {
			// No climbable tile 45 px above the new feet means the top was reached. The feet snap
			// to 38 px into that tile row and action 30 plays the climb-off.
			posY = (short) ((((posY + dy - 45) / MapCanvas.tileHeight) * MapCanvas.tileHeight) + 38);

			setState((byte) 30);
			// The frame is set now so that the next table load already uses the climb-off frame
			// 107.
			this.frame = 107;
		} else if (!game.stage.isClimbable(posX + (width / 2), posY + dy)) {
			// No climbable tile at the feet means the bottom was reached. The actor snaps onto the
			// floor and goes idle (8).
			posY = (short) ((((posY + dy) / tileSize) * tileSize) - 1);
			setState((byte) 8);
		} else {
			// Inside the column the step applies directly with no wall checks.
			posY += dy;
		}
	}

	/**
	 * Moves sideways and down while sliding, switching to state 48 at a slide edge tile.
	 */
	@Override
	public void slideBy(int dx, int dy) {
		MapCanvas map = game.stage;

		loadTableForMode(this.frame);

		// Facing right, the probe looks 10 px past the right edge. For example, dx 7 and width 21
		// give side 37; facing left it is just dx.
		int side = dx + (facingLeft ? 0 : (width - 1 + 10));

		// The test against action 48 stops the edge action from restarting while it is playing,
		// because action 48 itself calls slideBy.
		if (map.isSlideEdge(posX + side, posY) && (action != 48)) {
			if (facingLeft) {
				posX = (short) ((((posX + side) / tileSize) * tileSize) + tileSize);
			} else {
				// The snap leaves the right edge 10 px past the tile start, matching the 10 px
				// look-ahead used for the probe.
				posX = (short) ((((posX + side) / tileSize) * tileSize) - width + 10);
			}

			setState((byte) 48);
		} else if (map.isFreeForEntity(posX + side, posY)) {
			// A blocked probe just stops the horizontal step, without the snapping that moveBy
			// does.
			posX += dx;
		}

		// Same floor test as moveBy, but with no platform check. A missing floor starts action 6
		// rather than 15, except during 48.
		if (dy >= 0) {
			if (map.isClearAt(posX, posY + dy) && map.isClearAt(posX + width - 1, posY + dy)) {
				posY += dy;

				if (action != 15 && action != 6 && action != 7 && action != 48) {
					setState((byte) 6);
				}
			} else {
				settleOnGround();
				posY = (short) ((((posY + dy) / tileSize) * tileSize) - 1);
			}
		} else if (dy < 0) {
			// Upward moves are not checked against a ceiling here.
			posY += dy;
		}
	}

	/**
	 * Draws the current actor sprite and, for hurt enemies, the health bar.
	 */
	@Override
	public void draw() {
		// Loads the per-frame offsets (speedX, speedY) and the size before anything is drawn.
		loadTableForMode(this.frame);

		// The bar is shown only for non-player actors while the invulnerability timer from a hit
		// runs. It sits at a fixed offset from the camera origin, not next to the actor.
		if ((phase > 0) && (state != 0)) {
			drawHealthBar(MapCanvas.cameraX + 240 - 40, MapCanvas.cameraY + 320 - 40);
		}

		switch (state) {
		case 0:
		case 5:
			// Action 46 draws nothing for the player or type 5; update also skips all logic for
			// the player in that action.
			if (action == 46) {
				return;
			}

			// Frames 0..99 come from the hero set, and 100..199 from the second set with 100
			// subtracted. For example, 107 draws second-set frame 7. Frames of 200 or more draw
			// nothing.
			if (this.frame < 100) {
				Effects.drawSprite((byte) 80, spawnX, spawnY, facingLeft, Combat.heroClips, Combat.heroFrames[this.frame],
						this.frame, 20);
			} else if (this.frame < 200) {
				Effects.drawSprite((byte) 81, spawnX, spawnY, facingLeft, Combat.role2Clips,
						Combat.role2Frames[this.frame - 100], this.frame - 100, 20);
			}
			break;
		case 1:
			// For enemies, draw adds the world position to the per-frame offset that the animate
			// methods reset to 0 each frame. The table offset comes from speedY when facing left
			// and speedX otherwise. Enemy sprites are passed !facingLeft, the opposite flag from
			// hero sprites.
			spawnX += posX + (facingLeft ? -speedY : -speedX);
			spawnY += posY + groundOffset;

			// Action 47, reached after a death animation, leaves the actor invisible.
			if (action == 47) {
				return;
			}
			Effects.drawSprite((byte) 38, spawnX, spawnY, !facingLeft, Combat.enemy0Clips, Combat.enemy0Frames[this.frame],
					this.frame, 20);
			break;
		case 2:
		case 7:
			spawnX += posX + (facingLeft ? -speedY : -speedX);
			// Types 2 and 7 are drawn 2 px higher than types 1 and 3.
			spawnY += posY + groundOffset - 2;

			if (action == 47) {
				return;
			}
			Effects.drawSprite((byte) 40, spawnX, spawnY, !facingLeft, Combat.enemy1Clips, Combat.enemy1Frames[this.frame],
					this.frame, 20);
			break;
		case 3:
			spawnX += posX + (facingLeft ? -speedY : -speedX);
			spawnY += posY + groundOffset;

			if (action == 47) {
				return;
			}
			Effects.drawSprite((byte) 39, spawnX, spawnY, !facingLeft, Combat.enemy0Clips, Combat.enemy0Frames[this.frame],
					this.frame, 20);
			break;
		case 4:
			spawnX += posX + (facingLeft ? -speedY : -speedX);
			spawnY += posY + groundOffset - 2;

			if (action == 47) {
				return;
			}
			Effects.drawSprite((byte) 41, spawnX, spawnY, !facingLeft, Combat.enemy1Clips, Combat.enemy1Frames[this.frame],
					this.frame, 20);
			break;
		case 6:
			// Type 6 clears the offsets first, so only its position, table offset and a 5 px lift
			// decide where it is drawn.
			spawnX = 0;
			spawnY = 0;
			spawnX += posX + (facingLeft ? -speedY : -speedX);
			spawnY += posY + groundOffset - 5;

			if (action == 47) {
				return;
			}

			Effects.drawSprite((byte) 13, spawnX, spawnY, !facingLeft, Combat.bossClips, Combat.bossFrames[this.frame],
					this.frame, 20);
			break;
		}
	}

	/**
	 * Advances the state machine of this actor type for the current frame.
	 */
	@Override
	public void update() {
		// The actor type picks the per-frame logic: the player and type 5 also add the world
		// position here, while the other types get it in draw.
		switch (state) {
		case STATE_STAND:
			// Action 46 freezes the player completely: no input, no movement, and no position
			// added for drawing.
			if (action == 46) {
				return;
			}
			// The frame is chosen before the table is loaded, so the offsets added below belong to
			// the frame that will be drawn.
			stepStateMachine();

			loadTableForMode(this.frame);

			// spawnX and spawnY already hold the per-action offset set during the step; the world
			// position and the table offset for the facing are added to them.
			spawnX += posX + (facingLeft ? -speedY : -speedX);
			spawnY += posY + groundOffset;
			break;
		case STATE_RUN:
		case STATE_FALL:
			animateActive();
			break;
		case STATE_JUMP:
		case STATE_CLIMB:
			animateRecoil();
			break;
		case STATE_SHOOT:
			if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE && action != 7) {
				if (hitPoints > 0) {
					// Die by falling below the map
					if (posY > (MapCanvas.mapSize[1] * 16) - 10) {
						// The map is mapSize[1] rows of 16 px. For example, 40 rows give 640, so
						// posY above 630 kills.
						hitPoints = 0;
						setState((byte) 7);
					}
				} else {
					hitPoints = 0;
					setState((byte) 7);
				}
			}

			animateScripted();

			loadTableForMode(this.frame);

			spawnX += posX + (facingLeft ? -speedY : -speedX);
			spawnY += posY + groundOffset;
			break;
		case STATE_SLIDE:
			animateAttack();
			break;
		case STATE_DEAD:
			animateCharge();
			break;
		}
	}

	/** Advances scripted animation and movement frames. */
	public void animateScripted() {
		// A change requested by setState takes effect here, one call later, with tick restarted at
		// 0.
		if (pendingAction != action) {
			tick = 0; // Reset action counter
			action = pendingAction;
		}

		spawnX = spawnY = 0;

		if (phase > 0) {
			--phase; // Run down timer
		}

		switch (action) {
		case 5: {
			// Type-5 jump: three ticks, each made of two slides of 5 px across and 14 px up, so 10
			// px across and 28 up per tick. After that it falls (6).
			frameSequence = new int[] { 139, 140, 140 };

			this.frame = frameSequence[tick];
			byte[] rise = new byte[] { -28, -28, -28 };

			slideBy((facingLeft ? -5 : 5), rise[tick] / 2);
			slideBy((facingLeft ? -5 : 5), rise[tick] / 2);

			if (++tick >= frameSequence.length) {
				setState((byte) 6);
			}
			break;
		}
		case 6:
			// The fall arc moves 7 px across and 7 down on the first tick, then 7 across and 10
			// down each tick, until ground calls settleOnGround.
			if (tick == 0) {
				this.frame = 141;
				if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
					slideBy((facingLeft ? -7 : 7), 7);
				}
			} else if (tick == 1) {
				this.frame = 39;
				if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
					slideBy((facingLeft ? -7 : 7), 10);
				}
			} else {
				this.frame = 40;
				if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
					slideBy((facingLeft ? -7 : 7), 10);
				}
			}

			if (GameCanvas.screenState == GameCanvas.SCREEN_CAR_ESCAPE) {
				// On the car escape screen the slide is skipped and the actor moves straight 10
				// right and 9 down, returning to running 21 after its third tick.
				posX += 10;
				posY += 9;

				if (tick == 2) {
					setState((byte) 21);
				}
			}

			++fallFrames;
			++tick;
			break;
		case 7:
			// Action 7 for this type switches to the transition screen on every call that reaches
			// it.
			GameCanvas.setScreen(GameCanvas.SCREEN_TRANSITION);
			break;
		case 8:
			frameSequence = new int[] { 0, 0, 1, 1, 2, 2 };
			// The modulo loops the idle frames for as long as the action lasts.
			this.frame = frameSequence[(tick % frameSequence.length)];
			++tick;
			break;
		case 15:
			this.frame = 40;
			// This fall always slides 6 px right, whatever the facing.
			slideBy(6, 10);
			++fallFrames;
			break;
		case 21:
			frameSequence = new int[] { 11, 11, 12, 12, 13, 13, 14, 14, 15, 15 };
			this.frame = frameSequence[tick];

			// Running moves 10 px per tick in the facing direction, and the frame list loops
			// without end.
			slideBy(facingLeft ? -10 : 10, 10);
			++tick;

			if (tick >= frameSequence.length) {
				tick = 0;
			}
			break;
		case 29:
			frameSequence = new int[] { 30, 31 };
			this.frame = frameSequence[tick];

			// The landing plays two frames and then running (21) resumes.
			moveBy(0, 5);
			++tick;
			if (tick >= frameSequence.length) {
				setState((byte) 21);
			}
			break;
		case 32:
			frameSequence = new int[] { 21, 21, 22, 22, 23, 23, 24, 24, 25, 25 };

			if (tick == 1) {
				// The shot is spawned only on tick 1 and goes into the player shot list.
				game.addShot(posX + (facingLeft ? -22 : width + 19), posY - 32 - 10, 86, facingLeft, (facingLeft ? -20 : 20), 12, 3,
						0, 0, Combat.playerShots);
			}

			this.frame = frameSequence[tick];

			slideBy(facingLeft ? -6 : 6, 10);
			++tick;
			if (tick >= frameSequence.length) {
				setState((byte) 21);
			}
			break;
		case 48:
			frameSequence = new int[] { 43, 44, 45, 46 };

			this.frame = frameSequence[tick];

			offsetY = new byte[] { 0, -15, -20, -30 };
			offsetX = new byte[] { 0, 20, 20, 20 };

			// The 15 px is added to the per-tick lift, which raises the drawn sprite on top of the
			// slide.
			spawnY = offsetY[tick] + 15;

			// Over the four ticks the actor slides 0, 20, 20 and 20 px, 60 px in all. Since the
			// action is 48, slideBy does not restart it at another edge.
			slideBy(facingLeft ? -offsetX[tick] : offsetX[tick], 0);
			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 21);
			}
			break;
		}
	}

	/**
	 * Clears offsets and applies a pending state change.
	 */
	public void resetMotion() {
		// Only clears offsets, applies a pending action and runs down the invulnerability timer;
		// the action switch has no cases.
		offsetX = offsetY = null;
		spawnX = spawnY = 0;

		if (pendingAction != action) {
			tick = 0; // Reset action counter
			action = pendingAction;
		}

		if (phase > 0) {
			--phase; // Run down timer
		}

		switch (action) {
		default:
			return;
		}
	}

	/** Animates actor types 1 and 3 to the next frame. */
	public void animateActive() {
		// When verifyKey2 returns true the whole frame is skipped, including the health check and
		// the AI.
		if (MapCanvas.verifyKey2()) {
			return;
		}

		if (pendingAction != action) {
			tick = 0; // Reset action counter
			action = pendingAction;
		}

		spawnX = spawnY = 0;

		if (phase > 0) {
			--phase; // Run down timer
		}

		// Out of health
		if (hitPoints <= 0 && action != 47 && action != 7) {
			// setState(7) on a non-player also adds 20 to the score. Action 7 and the hidden
			// action 47 are excluded, so this fires once.
			hitPoints = 0;
			setState((byte) 7);
		}

		// The patrol and attack AI runs only on the play screen; on other screens the actor just
		// plays its current action.
		if (GameCanvas.screenState == GameCanvas.SCREEN_PLAY) {
			checkEnemyNear(game.player);
		}

		switch (action) {
		case 4:
			this.frame = 12;
			break;
		case 7:
			// Death: a marker icon on tick 0, five frames, then action 47, which draw hides.
			frameSequence = new int[] { 16, 17, 18, 18, 18 };

			if (tick == 0) {
				Combat.drawIcon(posX + (width / 2) - 11, posY + groundOffset - height - 5, 16, 0);
			}

			this.frame = frameSequence[tick];
			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 47);
			}
			break;
		case 8:
			// stateTimer grows each idle frame, and checkEnemyNear starts a walk once it passes
			// 20.
			this.frame = 8;
			++stateTimer;
			++tick;
			break;
		case 17:
			frameSequence = new int[] { 16, 17, 18, 18, 18 };

			this.frame = frameSequence[tick];
			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 21);
			}
			break;
		case 21:
			frameSequence = new int[] { 0, 1, 2, 3, 4, 5, 6 };

			if (GameCanvas.screenState == GameCanvas.SCREEN_BLANK) {
				// walkSpeed is 4 from spawnAt, 8 for type 6. In screen state 21
				// walking ignores collision.
				posX += (facingLeft ? -walkSpeed : walkSpeed);
			} else {
				// moveWithCollision also turns the actor around at a ledge or a marked tile.
				moveWithCollision((facingLeft ? -walkSpeed : walkSpeed), 5);
			}

			this.frame = frameSequence[tick];
			++tick;

			if (tick >= frameSequence.length) {
				tick = 0;
			}
			break;
		case 35:
			// Attack animation over 16 ticks, with an effect image drawn on even ticks while the
			// frame is not 10, then back to walking.
			frameSequence = new int[] { 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 10, 10, 11, 11 };

			if (tick % 2 == 0 && this.frame != 10) {
				Effects.drawImage(0, posX + (width / 2), posY - height, 36, (byte) 0, 21);
			}

			this.frame = frameSequence[tick];
			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 21);
			}
			break;
		}
	}

	/**
	 * Animates actor type 6 to the next frame.
	 */
	public void animateAttack() {
		if (pendingAction != action) {
			tick = 0; // Reset action counter
			action = pendingAction;
		}

		spawnX = spawnY = 0;

		if (phase > 0) {
			--phase; // Run down timer
		}

		// Until flags[0] is set, type 6 only applies pending actions and counts down phase: no
		// health check, no AI and no animation.
		if (Combat.flags[0] == 0) {
			return;
		}

		// Out of health
		if (hitPoints <= 0 && action != 47 && action != 7) {
			hitPoints = 0;
			setState((byte) 7);
		}

		// Unlike the other enemy types, this AI runs on every screen, not just the play screen.
		checkEnemyContact(game.player);

		switch (action) {
		case 7:
			frameSequence = new int[] { 11, 11, 11, 12, 12 };

			if (tick == 0) {
				Combat.drawIcon(posX + (width / 2) - 11, posY + groundOffset - height - 5, 16, 0);
			}

			// flags[1] makes dialog 8 start only once, even across several type-6 actors.
			if (tick == 3 && Combat.flags[1] == 0) {
				game.startDialog(8);
				Combat.flags[1] = 1;
			}

			this.frame = frameSequence[tick];
			// The death slide moves 4 px per tick away from the facing direction.
			moveWithCollision((facingLeft ? 4 : -4), 5);

			if (++tick == frameSequence.length) {
				setState((byte) 47);
			}
			break;
		case 8:
			// The 8 is replaced at once by the looping sequence below.
			this.frame = 8;
			frameSequence = new int[] { 0, 0, 1, 1 };

			this.frame = frameSequence[(tick % frameSequence.length)];
			++stateTimer;
			++tick;

			// After 30 idle ticks type 6 starts its dash (35), whatever the player's position.
			if (tick == 30) {
				setState((byte) 35);
			}
			break;
		case 17:
			frameSequence = new int[] { 9, 9, 9, 9 };
			this.frame = frameSequence[tick];

			if (tick == 2) {
				// setState here resets tick to 0, so the ++tick below reaches only 1 and the 21
				// branch is not taken. On the next frame action 39 begins.
				setState((byte) 39);
			}

			if (++tick == frameSequence.length) {
				setState((byte) 21);
			}
			break;
		case 21:
			frameSequence = new int[] { 2, 3 };

			moveWithCollision((facingLeft ? -walkSpeed : walkSpeed), 5);

			this.frame = frameSequence[tick];
			++tick;

			if (tick >= frameSequence.length) {
				tick = 0;
			}
			break;
		case 32:
			frameSequence = new int[] { 10, 15, 16, 17, 17 };

			if (this.frame <= 2) {
				Effects.drawImage(0, posX + (width / 2), posY - height, 36, (byte) 0, 21);
			}

			if (tick == 3) {
				// The shot appears on tick 3 and goes into the enemy shot list, moving 15 px per
				// frame.
				Combat.drawIcon(posX + (facingLeft ? -42 : width + 19), posY - 32, 14, (facingLeft ? 1 : 0));
				game.addShot(posX + (facingLeft ? -22 : width + 19) + 5, posY - 32, 87, facingLeft, (facingLeft ? -15 : 15), 6, 6,
						0, 5, Combat.enemyShots);
			}

			this.frame = frameSequence[tick];
			++tick;

			if (tick >= frameSequence.length) {
				// (nextInt() >>> 1) is non-negative, so the value is 0..99. Values 41..99, 59 in
				// 100, go back to walking; the rest go to action 39.
				if (((Combat.random.nextInt() >>> 1) % 100) > 40) {
					setState((byte) 21);
					break;
				}
				setState((byte) 39);
			}
			break;
		case 35:
			frameSequence = new int[] { 10, 10, 4, 4, 4, 4, 4, 4, 4, 4 };

			// frame still holds the previous tick's value. Ticks 0 to 2 draw the effect, and the
			// seven ticks from 3 to 9 each move 10 px, 70 px in all, before idling.
			if (this.frame != 4) {
				Effects.drawImage(0, posX + (width / 2), posY - height, 36, (byte) 0, 21);
			} else {
				moveWithCollision((facingLeft ? -10 : 10), 5);
			}

			this.frame = frameSequence[tick];
			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 39:
			frameSequence = new int[] { 9, 9, 7, 7 };
			this.frame = frameSequence[tick];

			++tick;

			if (tick == frameSequence.length) {
				// After four frames the actor reappears next to the player and plays action 41.
				setState((byte) 41);

				// Reappear on a random side of the player
				if (((Combat.random.nextInt() >>> 1) % 100) < 60) {
					posX = game.player.posX + game.player.width + 4;
					break;
				}
				posX = game.player.posX - width - 4;
			}
			break;
		case 41:
			frameSequence = new int[] { 7, 7, 9, 9 };
			this.frame = frameSequence[tick];

			++tick;

			if (tick == frameSequence.length) {
				// Face the player
				if ((posX + (width / 2)) > (game.player.posX + (game.player.width / 2))) {
					facingLeft = true;
				} else {
					facingLeft = false;
				}

				setState((byte) 35);
			}
			break;
		}
	}

	/** Animates actor type 7 to the next frame. */
	public void animateCharge() {
		if (pendingAction != action) {
			tick = 0; // Reset action counter
			action = pendingAction;
		}

		spawnX = spawnY = 0;

		if (phase > 0) {
			--phase; // Run down timer
		}

		// Out of health
		if (hitPoints <= 0 && action != 47 && action != 7) {
			hitPoints = 0;
			setState((byte) 7);
		}

		switch (action) {
		case 7:
			// Death for type 7: five frames knocking it back 40 px against its facing with a hop
			// of up to 10 px, then hidden (47).
			frameSequence = new int[] { 15, 16, 16, 16, 17 };

			offsetY = new byte[] { 0, -8, -10, -8, 0 };

			if (!facingLeft) {
				offsetX = new byte[] { 0, -10, -20, -30, -40 };
			} else {
				offsetX = new byte[] { 0, 10, 20, 30, 40 };
			}

			this.frame = frameSequence[tick];

			if (tick == 0) {
				Combat.drawIcon(posX + (width / 2) - 11, posY + groundOffset - height - 5, 16, 0);
			}

			spawnY = offsetY[tick];
			spawnX = offsetX[tick];
			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 47);
			}
			break;
		case 8:
			this.frame = 8;

			++stateTimer;
			++tick;

			// Type 7 stays idle until Effects.checkHit reports a hit on its box, and then fires.
			if (Effects.checkHit(posX, posY, width, height, 36)) {
				setState((byte) 35);
			}
			break;
		case 35:
			frameSequence = new int[] { 8, 8, 8, 8, 8, 8, 8, 8, 9, 9 };

			if (tick == 1) {
				// One shot on tick 1 into the enemy shot list; after ten ticks it returns to idle
				// with stateTimer cleared.
				game.addShot(posX + (facingLeft ? -22 : width + 19), posY - 32 - 8 - 5 + 2, 86, facingLeft,
						(facingLeft ? -14 : 14), 12, 3, 0, 8, Combat.enemyShots);
			}

			this.frame = frameSequence[tick];
			++tick;

			if (tick == frameSequence.length) {
				stateTimer = 0;
				setState((byte) 8);
			}
			break;
		}
	}

	/** Animates actor types 2 and 4 to the next frame. */
	public void animateRecoil() {
		if (pendingAction != action) {
			tick = 0; // Reset action counter
			action = pendingAction;
		}

		spawnX = spawnY = 0;

		if (phase > 0) {
			--phase; // Run down timer
		}

		// Out of health
		if (hitPoints <= 0 && action != 47 && action != 7) {
			hitPoints = 0;
			setState((byte) 7);
		}

		if (GameCanvas.screenState == GameCanvas.SCREEN_PLAY) {
			// The AI only runs on the play screen, and it uses the longer 100 px range.
			checkEnemyRange(game.player);
		}

		switch (action) {
		case 7:
			frameSequence = new int[] { 15, 16, 16, 16, 17 };

			offsetY = new byte[] { 0, -8, -10, -8, 0 };

			if (!facingLeft) {
				offsetX = new byte[] { 0, -10, -20, -30, -40 };
			} else {
				offsetX = new byte[] { 0, 10, 20, 30, 40 };
			}

			this.frame = frameSequence[tick];

			if (tick == 0) {
				Combat.drawIcon(posX + (width / 2) - 11, posY + groundOffset - height - 5, 16, 0);
			}

			spawnY = offsetY[tick];
			spawnX = offsetX[tick];
			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 47);
			}
			break;
		case 8:
			this.frame = 8;
			++stateTimer;
			++tick;
			break;
		case 17:
			// Hurt hop: up to 10 px up over five frames, two still frames, then walking.
			frameSequence = new int[] { 15, 16, 16, 16, 17, 17, 17 };

			offsetY = new byte[] { 0, -8, -10, -8, 0, 0, 0 };

			this.frame = frameSequence[tick];
			spawnY = offsetY[tick];

			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 21);
			}
			break;
		case 21:
			frameSequence = new int[] { 0, 1, 2, 3, 4 };

			// In mode 0 walking ignores walls and ledges.
			if (game.mode == 0) {
				posX += (facingLeft ? -walkSpeed : walkSpeed);
			} else {
				moveWithCollision((facingLeft ? -walkSpeed : walkSpeed), 5);
			}

			// This count lets checkEnemyRange require more than 10 walking frames before an
			// attack.
			++stateTimer;
			this.frame = frameSequence[tick];
			++tick;

			if (tick >= frameSequence.length) {
				tick = 0;
			}
			break;
		case 35:
			frameSequence = new int[] { 8, 8, 8, 8, 8, 8, 8, 8, 9, 9 };

			if (tick % 2 == 0 && this.frame != 9) {
				Effects.drawImage(0, posX + (width / 2), posY - height, 36, (byte) 0, 21);
			}

			// The shot is fired on tick 7, moving 10 px per frame.
			if (tick == 7) {
				game.addShot(posX + (facingLeft ? -22 : width + 19), posY - 32 - 8 - 5, 86, facingLeft, (facingLeft ? -10 : 10),
						12, 3, 0, 8, Combat.enemyShots);
			}

			this.frame = frameSequence[tick];
			++tick;

			if (tick == frameSequence.length) {
				// Clearing stateTimer makes the next walk wait 11 frames again before attacking.
				stateTimer = 0;
				setState((byte) 21);
			}
			break;
		}
	}

	/** Advances the player's state machine for the current frame. */
	public void stepStateMachine() {
		// Offsets from the previous action are dropped; actions that need them build new arrays.
		offsetX = offsetY = null;

		sleepTimer = 100;

		// Input is read before the pending action is applied, so a walk requested by a held key
		// starts in this same call.
		handleIdleInput();

		// Death is checked before the switch. Falling below the map or running out of health
		// requests action 7, which applies on the next call.
		if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE && action != 7) {
			if (hitPoints > 0) {
				// Die by falling below the map
				if (posY > (MapCanvas.mapSize[1] * 16) - 10) {
					hitPoints = 0;
					setState((byte) 7);
				}
			} else {
				hitPoints = 0;
				setState((byte) 7);
			}
		}

		if (pendingAction != action) {
			tick = 0; // Reset action counter
			action = pendingAction;
		}

		spawnX = spawnY = 0;

		if (phase > 0) {
			--phase; // Run down timer
		}

		switch (action) {
		case 0:
			// The short animations 0 and 1 each play once and return to idle, with moveBy(0, 5)
			// keeping gravity on.
			frameSequence = new int[] { 61, 62, 63, 62 };

			this.frame = frameSequence[tick];
			moveBy(0, 5);
			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 1:
			frameSequence = new int[] { 69, 70, 71, 72, 73, 7 };

			this.frame = frameSequence[tick];
			moveBy(0, 5);
			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 4:
			// Crouch frame 31 makes loadLevelTable set height 35, so the hitbox shrinks while
			// crouching.
			this.frame = 31;
			moveBy(0, 5);
			break;
		case 5: {
			// Jump: two crouch frames, then three ticks each made of two moveBy calls of 10 across
			// and 14 up. That is 20 px and 28 px per tick, 60 and 84 in all, then the fall arc
			// (6).
			frameSequence = new int[] { 30, 31, 139, 140, 140 };

			this.frame = frameSequence[tick];

			byte[] rise = new byte[] { 0, 0, -28, -28, -28 };

			if (tick < 2) {
				if (tick == 1) {
					// Tick 1 only shifts the sprite by the facing, without moving the actor.
					spawnX = facingLeft ? -1 : 3;
				}
			} else if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
				moveBy((facingLeft ? -10 : 10), rise[tick] / 2);
				moveBy((facingLeft ? -10 : 10), rise[tick] / 2);
			} else {
				// On the car escape screen the jump moves 10 right and 10 up without collision.
				posX += 10;
				posY -= 10;
			}

			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 6);
			}
			break;
		}
		case 6:
			// The fall arc mirrors animateScripted but uses moveBy, so hitting ground calls
			// endFall through settleOnGround. fallFrames is not counted here, so only action 15
			// adds to fall length.
			if (tick == 0) {
				this.frame = 141;
				if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
					moveBy((facingLeft ? -7 : 7), 7);
				}
			} else if (tick == 1) {
				this.frame = 39;
				if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
					moveBy((facingLeft ? -7 : 7), 10);
				}
			} else {
				this.frame = 40;
				if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
					moveBy((facingLeft ? -7 : 7), 10);
				}
			}

			if (GameCanvas.screenState == GameCanvas.SCREEN_CAR_ESCAPE) {
				posX += 10;
				posY += 9;

				if (tick == 2) {
					setState((byte) 21);
				}
			}

			++tick;
			break;
		case 7:
			// Death: nine frames knocked back 10 px per frame against the facing, with a small
			// hop, then the transition screen. Only the first nine offsets are read.
			frameSequence = new int[] { 53, 54, 54, 54, 55, 55, 55, 55, 55 };

			offsetY = new byte[] { 0, -8, -10, -8, 0, 0, 0, 0, 0, 0, 0, 0 };

			this.frame = frameSequence[tick];

			moveBy(facingLeft ? 10 : -10, 5);

			spawnY = offsetY[tick];
			++tick;

			if (tick >= frameSequence.length) {
				GameCanvas.setScreen(GameCanvas.SCREEN_TRANSITION);
			}
			break;
		case 8:
			// Idle loop; moveBy(0, 5) makes the player fall when the ground is gone.
			frameSequence = new int[] { 0, 0, 1, 1, 2, 2 };
			this.frame = frameSequence[(tick % frameSequence.length)];

			if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
				moveBy(0, 5);
			}

			++tick;
			break;
		case 9:
			// The first six ticks play one sequence, then a 4-frame loop follows. For example,
			// tick 7 gives 7 % 4 = 3, which is frame 7.
			if (tick < 6) {
				frameSequence = new int[] { 5, 5, 3, 3, 4, 4 };
			} else {
				frameSequence = new int[] { 6, 6, 7, 7 };
			}
			this.frame = frameSequence[(tick % frameSequence.length)];

			if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
				moveBy(0, 5);
			}

			++tick;
			break;
		case 11:
			frameSequence = new int[] { 74, 74, 75, 75, 74, 74, 75, 75 };

			this.frame = frameSequence[tick];
			moveBy(0, 5);
			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 15:
			this.frame = 40;
			// Falls 10 px per frame and counts frames for endFall.
			moveBy(0, 10);
			++fallFrames;
			break;
		case 17:
			frameSequence = new int[] { 53, 54, 54, 54, 55 };

			offsetY = new byte[] { 0, -8, -10, -8, 0 };

			this.frame = frameSequence[tick];

			moveBy(facingLeft ? 10 : -10, 5);

			spawnY = offsetY[tick];
			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 18:
			// Climb onto a ledge
			frameSequence = new int[] { 36, 37, 38, 7 };
			// Climb onto a ledge: over four ticks the actor rises 33 px and moves 18 px forward,
			// directly and without collision checks.
			this.frame = frameSequence[tick];

			loadTableForMode(this.frame);

			offsetX = new byte[] { 0, 0, 18, 0 };
			offsetY = new byte[] { 0, -8, -25, 0 };

			posY += offsetY[tick];
			posX += facingLeft ? -offsetX[tick] : (int) offsetX[tick];

			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 19:
			// Drop onto a climbable column: 58 px down over five ticks (11 four times, then 14),
			// then climbing (20).
			frameSequence = new int[] { 42, 43, 44, 45, 46 };
			this.frame = frameSequence[tick];

			offsetY = new byte[] { 11, 11, 11, 11, 14 };

			loadTableForMode(this.frame);

			posY += offsetY[tick];

			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 20);

				// Holding down at the end starts the climb moving downward at once.
				if (GameCanvas.isKeyFlagSet(GameCanvas.KEY_DOWN_CODE) || GameCanvas.isKeyFlagSet(GameCanvas.KEY_8)) {
					jumpVelocity = 5;
				}
			}
			break;
		case 20:
			// Climbing; the frame only advances while moving
			frameSequence = new int[] { 103, 104, 105, 106 };
			// The frame index advances only when jumpVelocity is not zero, so the pose holds while
			// the actor hangs still on the column.
			this.frame = frameSequence[tick];

			// With action 20, moveBy takes its climbing branch. jumpVelocity is -5 up, 5 down
			// and 0 stopped; endAction sets 0 on key release.
			moveBy(0, jumpVelocity);

			if (jumpVelocity != 0) {
				++tick;
			}

			if (tick >= frameSequence.length) {
				tick = 0;
			}
			break;
		case 21:
			// Walking: tick 0 does not move, and each later tick makes two 3 px moves, 6 px per
			// tick. After ten ticks it becomes running (43).
			frameSequence = new int[] { 11, 11, 12, 12, 13, 13, 14, 14, 15, 15 };
			this.frame = frameSequence[(tick % frameSequence.length)];

			loadTableForMode(this.frame);

			if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
				if (tick != 0) {
					moveBy(facingLeft ? -3 : 3, 5);
					moveBy(facingLeft ? -3 : 3, 5);
				}
			} else {
				// On the car escape screen walking moves 10 px right without collision.
				posX += 10;
			}

			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 43);
			}
			break;
		case 25:
			// Four frames of grabbing, then hanging (26).
			frameSequence = new int[] { 42, 142, 142, 142 };

			if (!facingLeft) {
				offsetX = new byte[] { 1, 0, 0, 0 };
				offsetY = new byte[] { -1, 0, 0, 0 };
			}

			spawnX = facingLeft ? -2 : (offsetX[tick] + 5);
			spawnY = offsetY[tick];

			this.frame = frameSequence[tick];

			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 26);
			}
			break;
		case 26:
			// Hanging from a ledge
			if (facingLeft) {
				// Hanging has no moveBy call, so no gravity acts until a key chooses pull-up (27)
				// or drop (15).
				spawnX = 2;
				spawnY = 9;
			} else {
				spawnX = 11;
				spawnY = -1;
			}

			this.frame = 41;
			break;
		case 27:
			// Pull up from a ledge
			frameSequence = new int[] { 41, 42, 43, 44, 45, 46, 120, 121 };

			// Pull-up over eight ticks: 52 px forward (12+20+10+10) and 56 px up in net. Only
			// eight of the nine vertical offsets are read. It ends with the landing action 29.
			this.frame = frameSequence[tick];
			loadTableForMode(this.frame);

			if (facingLeft) {
				spawnX = -3;
				spawnY = 5;
			} else {
				spawnX = 7;
			}

			offsetX = new byte[] { 0, 0, 0, 0, 12, 20, 10, 10 };
			offsetY = new byte[] { 0, -9, -20, -25, 0, -17, 10, 5, 5 };

			posY += offsetY[tick];

			posX += facingLeft ? -offsetX[tick] : (int) offsetX[tick];

			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 29);
			}
			break;
		case 29:
			frameSequence = new int[] { 30, 31 };
			this.frame = frameSequence[tick];

			moveBy(0, 5);
			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 30:
			// Climbing off the top rises 47 px in net over four ticks, then idles.
			frameSequence = new int[] { 107, 107, 108, 30 };
			this.frame = frameSequence[tick];

			offsetY = new byte[] { -34, -15, -15, 17 };

			loadTableForMode(this.frame);

			posY += offsetY[tick];
			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 8);
				// pendingAction is not applied yet, so action is still 30, and this moveBy uses
				// the ground branch to settle the feet onto the floor.
				moveBy(0, 15);
			}
			break;
		case 32:
			frameSequence = new int[] { 8, 9, 10, 10, 10 };

			// attackPhase sets the shot count. 0 gives one speed-14 shot on tick 2, 1 one speed-15
			// shot with a flash icon, 2 shots on ticks 2 and 4, and 3 shots on ticks 2, 3 and 4.
			switch (attackPhase) {
			case 0:
				if (tick == 2) {
					game.addShot(posX + (facingLeft ? -22 : width + 19), posY - 32 - 10, 86, facingLeft, (facingLeft ? -14 : 14),
							12, 3, 0, 0, Combat.playerShots);
				}
				break;
			case 1:
				if (tick == 2) {
					Combat.drawIcon(posX + (facingLeft ? -42 : width + 19), posY - 32, 14, (facingLeft ? 1 : 0));
					game.addShot(posX + (facingLeft ? -22 : width + 19) + 5, posY - 32, 86, facingLeft, (facingLeft ? -15 : 15),
							6, 6, 0, 5, Combat.playerShots);
				}
				break;
			case 2:
				if (tick == 2 || tick == 4) {
					Combat.drawIcon(posX + (facingLeft ? -42 : width + 19), posY - 32, 14, (facingLeft ? 1 : 0));
					game.addShot(posX + (facingLeft ? -22 : width + 19) + 5, posY - 32, 86, facingLeft, (facingLeft ? -15 : 15),
							6, 6, 0, 5, Combat.playerShots);
				}
				break;
			case 3:
				if (tick == 2 || tick == 4 || tick == 3) {
					Combat.drawIcon(posX + (facingLeft ? -42 : width + 19), posY - 32, 14, (facingLeft ? 1 : 0));
					game.addShot(posX + (facingLeft ? -22 : width + 19) + 5, posY - 32, 86, facingLeft, (facingLeft ? -15 : 15),
							6, 6, 0, 5, Combat.playerShots);
				}
				break;
			}

			this.frame = frameSequence[tick];
			moveBy(0, 5);
			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 33:
			// Tick 0 moves 1 px down; each of the next five ticks makes two 8 px moves, 80 px in
			// all, ending crouched (4).
			frameSequence = new int[] { 120, 122, 122, 122, 122, 122 };

			if (tick == 0) {
				moveBy(0, 1);
			} else {
				moveBy((facingLeft ? -8 : 8), 1);
				moveBy((facingLeft ? -8 : 8), 1);
			}

			this.frame = frameSequence[tick];
			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 4);
			}
			break;
		case 35:
			// Reached from onKeyHeld when fire is pressed while game.isHitByEnemy() is true.
			frameSequence = new int[] { 51, 52, 52, 52 };

			this.frame = frameSequence[tick];
			moveBy(0, 5);
			++tick;

			if (tick >= frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 39:
			// Enter a portal
			frameSequence = new int[] { 10, 11, 12, 13, 14, 14, 14 };
			// Adding 100 selects second-set sprites in draw and rows 56 and up in loadLevelTable.
			// For example, frame 110 reads row 66.
			this.frame = frameSequence[tick] + 100;

			if (tick < 5) {
				// Rises 25 px over the first five ticks.
				posY -= 5;
			}

			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 42);
				// Column 2 of the portal entry is set to 0 for the portal just used, and the actor
				// moves to the target. Action 42 then waits for the camera.
				game.stage.portals[game.stage.activePortal][2] = 0;

				posX = game.stage.portalTargetX;
				posY = game.stage.portalTargetY;
			}
			break;
		case 40:
			frameSequence = new int[] { 10, 11, 12, 13, 14, 14, 14 };
			this.frame = frameSequence[tick] + 100;

			if (tick < 5) {
				posY -= 5;
			}

			++tick;

			if (tick == frameSequence.length) {
				GameCanvas.setScreen(GameCanvas.SCREEN_TRANSITION);
			}
			break;
		case 41:
			// Leave a portal
			frameSequence = new int[] { 15, 16, 17, 18, 19, 19, 19 };
			// Descends 15 px on ticks 1 to 3, then idles.
			this.frame = frameSequence[tick] + 100;

			if (tick > 0 && tick < 4) {
				posY += 5;
			}

			++tick;

			if (tick == frameSequence.length) {
				setState((byte) 8);
			}
			break;
		case 42:
			// Hidden until the camera has stopped
			spawnX = -1000;

			// Action 42 waits until the camera did not move between frames, while spawnX -1000
			// keeps the sprite off screen.
			if ((MapCanvas.cameraX == MapCanvas.prevCameraX) && (MapCanvas.cameraY == MapCanvas.prevCameraY)) {
				setState((byte) 41);

				// Open the paired portal
				if ((game.stage.activePortal % 2) == 0) {
					// Portals are paired by index: an even index i opens i+1 and an odd one opens
					// i-1, so for example 4 opens 5 and 5 opens 4.
					game.stage.portals[(game.stage.activePortal + 1)][2] = 1;
				} else {
					game.stage.portals[(game.stage.activePortal - 1)][2] = 1;
				}
			}
			break;
		case 43:
			// Running moves 12 px per tick as two 6 px steps. It loops until endAction returns the
			// actor to idle on key release.
			frameSequence = new int[] { 16, 16, 17, 17, 18, 18, 19, 19, 20, 20 };
			this.frame = frameSequence[tick];

			if (GameCanvas.screenState != GameCanvas.SCREEN_CAR_ESCAPE) {
				moveBy(facingLeft ? -6 : 6, 5);
				moveBy(facingLeft ? -6 : 6, 5);
			}

			++tick;

			if (tick >= frameSequence.length) {
				tick = 0;
			}
			break;
		case 44:
			// Scripted move: tick 0 holds still, then each tick adds stepX and stepY with no
			// collision checks. A marker icon appears on ticks 1, 5, 9 and so on. repeatCount must
			// be at least 1, because tick is compared after it is incremented.
			this.frame = 47;

			spawnY = 29;

			if (tick != 0) {
				posX += stepX;
				posY += stepY;
			}

			if (tick % 4 == 1) {
				Combat.drawIcon(posX, posY, 15, (facingLeft ? 0 : 1));
			}

			++tick;

			if (tick == repeatCount) {
				// The last step uses moveBy, so the end position is collision-checked before the
				// fall (15) begins.
				repeatCount = 0;
				moveBy(stepX, stepY);
				setState((byte) 15);
			}
			break;
		}
	}

	/**
	 * Snaps the actor onto a ledge and starts the climb-up animation.
	 */
	public void snapToLadder() {
		// Starts action 18, the climb onto a ledge, after snapping the feet into the ledge row.
		// For example, posY 100 gives (70/16)*16 + 32 = 96 with 16 px tiles.
		setState((byte) 18);

		posY = (short) (((posY - 30) / MapCanvas.tileHeight) * MapCanvas.tileHeight + 32);

		if (facingLeft) {
			// Facing left, the left edge sits one pixel right of the ledge tile 3 px behind;
			// facing right, the right edge sits one pixel before it.
			posX = (short) (((posX - 3) / MapCanvas.tileWidth) * MapCanvas.tileWidth + MapCanvas.tileWidth + 1);
		} else {
			posX = (short) (((posX + width + 3) / MapCanvas.tileWidth) * MapCanvas.tileWidth - width - 1);
		}
	}

	/**
	 * Centers the actor horizontally on the current tile.
	 */
	public void centerOnTile() {
		if (MapCanvas.verifyKey2()) {
			return;
		}

		// Tile variant 0 puts posX 2 px left of the tile centre; other variants centre the body 8
		// px further left. For example, width 21, tileWidth 16 and posX 40 give 54 or 38.
		if (MapCanvas.getTileVariant(MapCanvas.getLayerTile(posX + (width / 2), posY, 0)) == 0) {
			posX = (short) ((((posX + (width / 2)) / MapCanvas.tileWidth) * MapCanvas.tileWidth)
					+ (MapCanvas.tileWidth / 2) - 2);
		} else {
			posX = (short) ((((posX + (width / 2)) / MapCanvas.tileWidth) * MapCanvas.tileWidth)
					+ (MapCanvas.tileWidth / 2) - (width / 2) - 8);
		}
	}

	/**
	 * Snaps the vertical position to the bottom of the tile containing y and starts state 30.
	 */
	public void alignToFloor(int y) {
		// y 70 gives 80 if tileHeight is 16.
		posY = (short) (((y / MapCanvas.tileHeight) * MapCanvas.tileHeight) + MapCanvas.tileHeight);
		// Action 30 then plays the climb-off sequence from the snapped height.
		setState((byte) 30);
	}

	/**
	 * Routes a key to the handler of this actor type.
	 */
	public void dispatchKey(int key) {
		// Only type 5 uses onKeyDown; the player and every enemy type go through onKeyHeld.
		switch (state) {
		case 5:
			onKeyDown(key);
			break;
		default:
			onKeyHeld(key);
			break;
		}
	}

	/**
	 * Handles keys for actor type 5.
	 */
	public void onKeyDown(final int keyCode) {
		// Type 5 keys act only while running (21 or 43) or idle (8 or 9). Fire shoots, up jumps,
		// and a direction starts a run that way.
		if (frozen) {
			return;
		}

		// Each digit key is handled together with one navigation key, and both act alike.
		switch (keyCode) {
		case GameCanvas.KEY_5:
		case GameCanvas.KEY_FIRE_CODE:
			switch (action) {
			case 21:
			case 43:
				setState((byte) 32);
				break;
			}
			break;
		case GameCanvas.KEY_2:
		case GameCanvas.KEY_UP_CODE:
			switch (action) {
			case 21:
			case 43:
				setState((byte) 5);
				break;
			}
			break;
		case GameCanvas.KEY_4:
		case GameCanvas.KEY_LEFT_CODE:
			switch (action) {
			case 8:
			case 9:
				setState((byte) 21);
				facingLeft = true;
				break;
			}
			break;
		case GameCanvas.KEY_6:
		case GameCanvas.KEY_RIGHT_CODE:
			switch (action) {
			case 8:
			case 9:
				setState((byte) 21);
				facingLeft = false;
				break;
			}
			break;
		case GameCanvas.KEY_HASH:
			// Prints the current position and game.mode to standard output.
			System.out.println("{" + posX + "," + posY + ",}," + "gamerank" + game.mode);
			break;
		}
	}

	/**
	 * Handles keys for the player.
	 */
	public void onKeyHeld(final int keyCode) {
		if (frozen) {
			return;
		}

		switch (keyCode) {
		case GameCanvas.KEY_5:
		case GameCanvas.KEY_FIRE_CODE:
			// Set whatever the action; endAction clears it when the key is released.
			wantsAttack = true;

			// From idle or crouch, fire picks melee (35) when game.isHitByEnemy() is true, and a
			// shot (32) otherwise.
			if (action == 8 || action == 4) {
				if (game.isHitByEnemy()) {
					setState((byte) 35);
				} else {
					setState((byte) 32);
				}
			}
			break;

		case GameCanvas.KEY_2:
		case GameCanvas.KEY_UP_CODE:
			switch (action) {
			case 4:
				// Standing up from a crouch needs 40 px of passable space above both corners.
				if (game.stage.isPassable(posX, posY - 40) && game.stage.isPassable(posX + width - 1, posY - 40)) {
					setState((byte) 8);
				}
				break;
			case 5:
			case 6:
				// In mid-air, up grabs a climbable tile above the head. From mode 9 on it looks
				// one more body height higher.
				if (game.stage.isClimbable(posX + (width / 2), posY - height - ((game.mode < 9) ? 0 : height))) {
					setState((byte) 20);
					jumpVelocity = -5;
				}
				break;
			case 8:
			case 9:
			case 21:
			case 43:
				// Up from the ground tries, in order: a landing pad, a portal, a climbable tile
				// above, a ledge ahead. If none applies, the actor jumps.
				if (game.stage.tryLandingPad()) {
					setState((byte) 40);
				} else if (game.stage.tryUsePortal()) {
					setState((byte) 39);
				} else if (game.stage.isClimbable(posX + (width / 2), posY - height)) {
					// Center on the climbable tile and start climbing
					if (MapCanvas.getTileVariant(MapCanvas.getLayerTile(posX + (width / 2), posY - height, 0)) == 0) {
						posX = (short) ((((posX + (width / 2)) / MapCanvas.tileWidth) * MapCanvas.tileWidth)
								+ (MapCanvas.tileWidth / 2) - 2);
					} else {
						posX = (short) ((((posX + (width / 2)) / MapCanvas.tileWidth) * MapCanvas.tileWidth)
								+ (MapCanvas.tileWidth / 2) - (width / 2) - 8);
					}

					// Lifted 20 px so that the first climbing step starts inside the column.
					posY -= 20;
					setState((byte) 20);
					jumpVelocity = -5;
				} else if (game.stage.isLedgeForFacing(posX + (facingLeft ? -3 : width + 3), posY - 30)) {
					// The probe is 3 px beyond the facing edge at 30 px up, the same offsets
					// snapToLadder uses for its snap.
					snapToLadder();
				} else {
					setState((byte) 5);
				}
				break;
			case 20:
				jumpVelocity = -5;
				break;
			// Up while hanging pulls the actor onto the ledge.
			case 26:
				setState((byte) 27);
				break;
			}
			break;
		case GameCanvas.KEY_6:
		case GameCanvas.KEY_RIGHT_CODE:
			switch (action) {
			case 4:
			case 8:
			case 9:
				setState((byte) 21);
				facingLeft = false;
				break;
			case 20:
				// While climbing, pressing the direction already faced jumps off (5); pressing the
				// other direction only turns.
				if (!facingLeft) {
					setState((byte) 5);
				} else {
					facingLeft = false;
				}
				break;
			}
			break;
		case GameCanvas.KEY_4:
		case GameCanvas.KEY_LEFT_CODE:
			switch (action) {
			case 4:
			case 8:
			case 9:
				setState((byte) 21);
				facingLeft = true;
				break;
			case 20:
				if (facingLeft) {
					setState((byte) 5);
				} else {
					facingLeft = true;
				}
				break;
			}
			break;
		case GameCanvas.KEY_DOWN_CODE:
		case GameCanvas.KEY_8:
			switch (action) {
			case 4:
				// From a crouch, a climbable tile 8 px below the next tile row starts a downward
				// climb; otherwise the actor dives (33).
				if (game.stage.isClimbable(posX + (width / 2), posY + tileSize + 8)) {
					// Climb down onto the tile below
					if (MapCanvas.getTileVariant(MapCanvas.getLayerTile(posX + (width / 2), posY + tileSize + 8,
							0)) == 0) {
						posX = (short) ((((posX + (width / 2)) / MapCanvas.tileWidth) * MapCanvas.tileWidth)
								+ (MapCanvas.tileWidth / 2) - 2);
					} else {
						posX = (short) ((((posX + (width / 2)) / MapCanvas.tileWidth) * MapCanvas.tileWidth)
								+ (MapCanvas.tileWidth / 2) - (width / 2) - 8);
					}

					// posY 96 becomes 176 if tileHeight is 16.
					posY = (short) (((posY / MapCanvas.tileHeight) * MapCanvas.tileHeight) + 80);

					// Zero velocity makes the climb start at rest, waiting for up or down.
					jumpVelocity = 0;
					setState((byte) 20);
				} else {
					setState((byte) 33);
				}
				break;
			case 8:
			case 21:
				// Down while idle or walking crouches (4).
				setState((byte) 4);
				break;
			case 20:
				jumpVelocity = 5;
				break;
			case 26:
				// Down while hanging drops into a fall.
				setState((byte) 15);
				break;
			}
			break;
		case GameCanvas.KEY_HASH:
			System.out.println("{" + posX + "," + posY + ",}," + "gamerank" + game.mode);
			break;
		}
	}

	/**
	 * Switches to state 12 and marks the jump.
	 */
	public void startJumpAnim(int speed) {
		setState((byte) 12);
		// Only handleIdleInput reads this flag, clearing it when fire is held while idle.
		jumped = true;
	}

	/** Handles key release: stops walking and climbing. */
	public void endAction() {
		switch (state) {
		case 5:
			// Type 5 ignores key release, so it keeps running.
			break;
		default:
			// pendingAction is checked too, so a walk that is requested but not yet applied also stops.
			if (action == 21 || pendingAction == 21 || action == 43 || pendingAction == 43) {
				setState((byte) 8);
			}
			// Clearing the velocity stops a climbing actor in place; the frame then holds too.
			jumpVelocity = 0;
			wantsAttack = false;
			break;
		}
	}

	/** Loads the frame parameter table for this actor type. */
	public void loadTableForMode(int frame) {
		// Any other state value loads no table and keeps the size and offsets already set.
		switch (state) {
		case 5:
		case 0:
			loadLevelTable(frame);
			break;
		case 3:
		case 1:
			loadAltTable(frame);
			break;
		case 7:
		case 2:
		case 4:
			loadWideTable(frame);
			break;
		case 6:
			loadCompactTable(frame);
			break;
		}
	}

	/**
	 * Loads frame offsets and size for actor type 6.
	 */
	public void loadCompactTable(int frame) {
		// Rows are indexed by frame, so frames must be 0..17. Columns 0 and 1 give the draw
		// offsets used facing right and left; columns 2 and 3 are not read here.
		byte[][] tmpTable = {
				{ (byte) (0), (byte) (0), (byte) (0), (byte) (0) }, /* 0 */
				{ (byte) (0), (byte) (1), (byte) (0), (byte) (0) }, /* 1 */
				{ (byte) (0), (byte) (10), (byte) (0), (byte) (0) }, /* 2 */
				{ (byte) (0), (byte) (11), (byte) (0), (byte) (0) }, /* 3 */
				{ (byte) (0), (byte) (19), (byte) (0), (byte) (0) }, /* 4 */
				{ (byte) (0), (byte) (50), (byte) (0), (byte) (0) }, /* 5 */
				{ (byte) (0), (byte) (18), (byte) (0), (byte) (0) }, /* 6 */
				{ (byte) (0), (byte) (0), (byte) (0), (byte) (0) }, /* 7 */
				{ (byte) (0), (byte) (15), (byte) (0), (byte) (0) }, /* 8 */
				{ (byte) (0), (byte) (1), (byte) (0), (byte) (0) }, /* 9 */
				{ (byte) (0), (byte) (7), (byte) (0), (byte) (0) }, /* 10 */
				{ (byte) (24), (byte) (0), (byte) (0), (byte) (0) }, /* 11 */
				{ (byte) (29), (byte) (0), (byte) (0), (byte) (0) }, /* 12 */
				{ (byte) (14), (byte) (1), (byte) (0), (byte) (0) }, /* 13 */
				{ (byte) (11), (byte) (1), (byte) (0), (byte) (0) }, /* 14 */
				{ (byte) (1), (byte) (16), (byte) (0), (byte) (0) }, /* 15 */
				{ (byte) (1), (byte) (29), (byte) (0), (byte) (0) }, /* 16 */
				{ (byte) (1), (byte) (28), (byte) (0), (byte) (0) } /* 17 */
		};

		paramTable = tmpTable;

		// bounding dimensions
		width = 20;
		// Each call overwrites the size, replacing the values from configureStage or spawnAt.
		height = 44;

		// drawing offsets for this frame
		speedX = paramTable[frame][0];
		speedY = paramTable[frame][1];
	}

	/**
	 * Loads frame offsets and size for actor types 2, 4 and 7.
	 */
	public void loadWideTable(int frame) {
		// 18 rows, so frames must be 0..17. The first two columns become speedX and speedY, as in
		// the other tables.
		byte[][] tmpTable = {
				{ (byte) (0), (byte) (2), (byte) (5), (byte) (0) }, /* 0 */
				{ (byte) (-2), (byte) (-1), (byte) (7), (byte) (0) }, /* 1 */
				{ (byte) (-2), (byte) (-2), (byte) (6), (byte) (0) }, /* 2 */
				{ (byte) (0), (byte) (2), (byte) (5), (byte) (1) }, /* 3 */
				{ (byte) (-1), (byte) (2), (byte) (5), (byte) (0) }, /* 4 */
				{ (byte) (0), (byte) (19), (byte) (-11), (byte) (0) }, /* 5 */
				{ (byte) (0), (byte) (15), (byte) (-11), (byte) (0) }, /* 6 */
				{ (byte) (0), (byte) (8), (byte) (-24), (byte) (0) }, /* 7 */
				{ (byte) (0), (byte) (11), (byte) (6), (byte) (0) }, /* 8 */
				{ (byte) (0), (byte) (2), (byte) (10), (byte) (0) }, /* 9 */
				{ (byte) (-1), (byte) (0), (byte) (-20), (byte) (0) }, /* 10 */
				{ (byte) (-2), (byte) (-2), (byte) (-30), (byte) (0) }, /* 11 */
				{ (byte) (2), (byte) (0), (byte) (-24), (byte) (0) }, /* 12 */
				{ (byte) (0), (byte) (-2), (byte) (-20), (byte) (0) }, /* 13 */
				{ (byte) (5), (byte) (6), (byte) (-31), (byte) (0) }, /* 14 */
				{ (byte) (10), (byte) (0), (byte) (-1), (byte) (0) }, /* 15 */
				{ (byte) (17), (byte) (5), (byte) (-17), (byte) (-4) }, /* 16 */
				{ (byte) (20), (byte) (5), (byte) (-25), (byte) (0) } /* 17 */
		};

		paramTable = tmpTable;

		// bounding dimensions
		width = 21;
		height = 50;

		// drawing offsets for this frame
		speedX = paramTable[frame][0];
		speedY = paramTable[frame][1];
	}

	/**
	 * Loads frame offsets and size for actor types 1 and 3.
	 */
	public void loadAltTable(int frame) {
		// 19 rows, so frames must be 0..18.
		byte[][] tmpTable = {
				{ (byte) (3), (byte) (5), (byte) (5), (byte) (0) }, /* 0 */
				{ (byte) (4), (byte) (7), (byte) (5), (byte) (0) }, /* 1 */
				{ (byte) (11), (byte) (9), (byte) (5), (byte) (-1) }, /* 2 */
				{ (byte) (3), (byte) (12), (byte) (5), (byte) (0) }, /* 3 */
				{ (byte) (5), (byte) (18), (byte) (5), (byte) (1) }, /* 4 */
				{ (byte) (10), (byte) (14), (byte) (5), (byte) (1) }, /* 5 */
				{ (byte) (6), (byte) (12), (byte) (5), (byte) (1) }, /* 6 */
				{ (byte) (0), (byte) (7), (byte) (4), (byte) (0) }, /* 7 */
				{ (byte) (0), (byte) (7), (byte) (3), (byte) (0) }, /* 8 */
				{ (byte) (12), (byte) (6), (byte) (3), (byte) (0) }, /* 9 */
				{ (byte) (0), (byte) (26), (byte) (10), (byte) (1) }, /* 10 */
				{ (byte) (0), (byte) (28), (byte) (1), (byte) (1) }, /* 11 */
				{ (byte) (12), (byte) (8), (byte) (-8), (byte) (0) }, /* 12 */
				{ (byte) (6), (byte) (8), (byte) (-7), (byte) (0) }, /* 13 */
				{ (byte) (0), (byte) (23), (byte) (-13), (byte) (1) }, /* 14 */
				{ (byte) (4), (byte) (7), (byte) (-8), (byte) (0) }, /* 15 */
				{ (byte) (3), (byte) (12), (byte) (-1), (byte) (1) }, /* 16 */
				{ (byte) (5), (byte) (10), (byte) (-11), (byte) (1) }, /* 17 */
				{ (byte) (14), (byte) (29), (byte) (-34), (byte) (0) }, /* 18 */
		};

		paramTable = tmpTable;

		// bounding dimensions
		width = 21;
		height = 45;

		// drawing offsets for this frame
		speedX = paramTable[frame][0];
		speedY = paramTable[frame][1];
	}

	/**
	 * Loads frame offsets and size for the player and actor type 5.
	 */
	public void loadLevelTable(int frame) {

		// bounding dimensions
		width = 21;
		height = 51;

		// Crouching frames are lower
		if (frame == 30 || frame == 31 || frame == 120 || frame == 122 || frame == 121) {
			// The five crouch frames shorten the box, so the ceiling and stand-up checks use 35
			// px.
			height = 35;
		}

		// Frames 100.. follow frame 55 in the table
		if (frame > 99) {
			if (frame < 200) {
				// Frames 100..199 continue the table from row 56, for example 142 reads row 98.
				// Frames of 200 or more read from row 100, for example 205 reads row 105.
				frame = frame - 100 + 56;
			} else {
				frame = frame - 200 + 100;
			}
		}

		byte[][] tmpTable = {
				{ 6, 2, 2, 1 }, { 9, 2, 2, 1 }, { 11, 2, 2, 1 }, { 15, 2, 2, 1 }, { 7, 2, 2, 1 }, /* 0 */
				{ 15, 2, 2, 1 }, { 9, 2, 10, 1 }, { 11, 2, 9, 1 }, { 7, 2, 2, 1 }, { 3, 18, 2, 1 }, /* 5 */
				{ 3, 13, 2, 1 }, { 7, 9, -5, 2 }, { 6, 7, -4, 0 }, { 11, 7, -5, 1 }, { 5, 8, -5, 0 }, /* 10 */
				{ 8, 8, -5, 0 }, { 3, 4, 1, 0 }, { 4, 7, 1, 0 }, { 11, 9, 0, 1 }, { 2, 6, 0, 1 }, /* 15 */
				{ 10, 12, 1, 1 }, { 5, 21, 1, 0 }, { 0, 29, 0, 1 }, { -3, 29, 0, 1 }, { 12, 19, 0, 1 }, /* 20 */
				{ 12, 19, 0, 1 }, { 10, 1, -1, 1 }, { 6, 7, 0, 0 }, { 8, 5, -3, 0 }, { 5, 19, 2, 0 }, /* 25 */
				{ 9, -1, -13, 0 }, { 6, 0, -13, 0 }, { 16, 15, -13, 0 }, { 15, 10, -13, 0 }, { 15, 15, -13, 0 }, /* 30 */
				{ 16, 10, -13, 0 }, { 6, -2, -20, 0 }, { 6, 1, -18, 2 }, { 1, 7, -15, 1 }, { 13, 9, 13, 0 }, /* 35 */
				{ 14, 5, 10, 0 }, { 0, 2, 2, 5 }, { 13, 2, 2, -3 }, { 5, 4, -7, 0 }, { 14, 7, -21, 0 }, /* 40 */
				{ -5, 6, 10, 0 }, { 1, 28, 2, -21 }, { -7, 32, 2, -6 }, { -10, 32, 2, -6 }, { -13, 11, 2, 10 }, /* 45 */
				{ 16, -5, -1, 2 }, { 6, 31, -4, 0 }, { 6, 22, -4, 0 }, { 8, 4, 0, 1 }, { 15, 13, -14, 1 }, /* 50 */
				{ 16, 19, -31, 0 }, { 5, 5, -3, 0 }, { 6, 30, -13, 1 }, { 6, 30, -15, 1 }, { 0, 2, 4, 1 }, /* 55 */
				{ 1, 1, 2, 0 }, { 2, 0, 5, 0 }, { 2, 0, 1, 1 }, { 2, 5, 1, 2 }, { -1, 3, -3, 0 }, /* 60 */
				{ 2, 3, 1, 0 }, { 2, 2, 1, 0 }, { 1, 3, 1, 0 }, { 1, 4, 1, 0 }, { 1, 3, 1, 0 }, /* 65 */
				{ -2, 6, 2, 0 }, { 2, 1, 0, 0 }, { 1, 2, -1, 0 }, { 0, 3, -1, 0 }, { -1, 2, 0, 0 }, /* 70 */
				{ 3, 5, -1, 0 }, { 17, -1, -17, 0 }, { 17, -1, -17, 0 }, { 14, 11, -26, 2 }, { 7, 20, -8, 0 }, /* 75 */
				{ 7, 20, -8, 0 }, { 0, 29, -12, 2 }, { 14, 23, 1, 0 }, { 13, 24, 1, 0 }, { 19, 18, -1, 0 }, /* 80 */
				{ 16, 21, 1, 0 }, { 17, 20, 1, 0 }, { 3, 22, 0, 0 }, { 4, 23, 1, 0 }, { 11, 18, 1, 0 }, /* 85 */
				{ 4, 18, 1, 0 }, { 11, 18, 2, 0 }, { 2, 2, -26, 0 }, { 2, 2, -26, 0 }, { 8, 5, -22, 0 }, /* 90 */
				{ 10, -2, 0, 0 }, { 11, 7, -8, 0 }, { 16, 6, -9, 0 }, { 25, 3, 2, -1 }, { 7, 2, 1, 1 }, /* 95 */
				{ 0, 9, 2, 0 }, { 0, 11, 2, 0 }, { 0, 13, 2, 0 }, { 10, 5, 0, 0 }, { 12, 2, 0, 0 }, /* 100 */
				{ 11, 2, -1, 1 }, { 11, 7, 0, 0 }, { 4, 5, 0, 0 }, { 6, 2, -1, 0 }, { 10, 4, -2, 1 }, /* 105 */
				{ 6, 17, -1, 0 }, { 6, 15, 0, 0 }, { 12, 12, -2, 1 }, { 18, 7, -1, 0 }, { 14, 15, -3, 1 }, /* 110 */
				{ 23, 6, -1, 0 }, { 9, 19, 0, 0 }, { 11, 21, -1, 0 }, { 18, 17, -1, 0 }, { 14, 9, -1, 0 }, /* 115 */
				{ 15, 17, -1, 0 }, { 14, 23, -2, 0 }, { 17, 3, -1, 0 }, { 20, 4, 5, -4 }, { 29, 2, 2, -18 }, /* 120 */
				{ 26, 6, 6, -22 }, { 28, 2, 17, -18 }, { 13, 15, 14, -15 } /* 125 */
		};

		paramTable = tmpTable;

		// drawing offsets for this frame
		speedX = paramTable[frame][0];
		speedY = paramTable[frame][1];

		// Only this table sets scrollOffset, from column 3.
		scrollOffset = paramTable[frame][3];
	}

	/**
	 * Requests a new state; it takes effect on the next update. Killing an enemy adds to the score.
	 */
	@Override
	public void setState(byte newState) {
		// Any non-player actor that enters action 7 adds 20 to the shared score, capped at 9999.
		if (state != 0 && newState == 7) {
			Combat.score += 20;

			if (Combat.score > 9999) {
				Combat.score = 9999;
			}
		}

		// action is not changed here; the next step of the actor applies pendingAction to action
		// and restarts tick there.
		tick = 0;
		// Every caller relies on this one-call delay: the current action finishes its step, and
		// the next animate call switches over.
		this.pendingAction = newState;
		stateTimer = 0;
		// stateTimer restarts at 0 here, which resets the waits in the enemy AI after each change.
		airborne = false;
	}

	/**
	 * Applies damage unless still invulnerable from the last hit.
	 */
	@Override
	public void takeHit(int damage) {
		// Every animate step decrements phase once, so after a hit the actor is immune for 15
		// calls.
		if (phase == 0) {
			hitPoints -= damage;
			phase = 15; // Invulnerable for a while

			// Damage always applies, but the hurt action needs 40 px of headroom, action other
			// than 30 and a game.mode other than 7.
			if (game.stage.isPassable(posX, posY - 40) && game.stage.isPassable(posX + width, posY - 40)
					&& action != 30 && game.mode != 7) {
				setState((byte) 17);
			}
		}
	}

	/**
	 * Applies damage unless in a portal state or still invulnerable.
	 */
	public void takeDamage(int damage) {
		if (MapCanvas.verifyKey17()) {
			return;
		}

		// Portal enter (39) and exit (41) make the actor immune.
		if (action != 39 && action != 41) {
			if (phase == 0) {
				hitPoints -= damage;
				phase = 15; // Invulnerable for a while

				// Unlike takeHit, this always starts the hurt action 17, with no headroom or mode
				// check.
				setState((byte) 17);
			}
			return;
		}
	}

	/**
	 * Starts walking from the idle state while a direction key is held.
	 */
	public void handleIdleInput() {
		// Acts only when idle with nothing pending. Fire blocks walking, and left is tested before
		// right.
		if (action == 8 && pendingAction == 8) {
			if (GameCanvas.isKeyFlagSet(GameCanvas.KEY_5) || GameCanvas.isKeyFlagSet(GameCanvas.KEY_FIRE_CODE)) {
				if (jumped) {
					jumped = false;
				}
			} else if (GameCanvas.isKeyFlagSet(GameCanvas.KEY_4) || GameCanvas.isKeyFlagSet(GameCanvas.KEY_LEFT_CODE)) {
				facingLeft = true;
				setState((byte) 21);
			} else if (GameCanvas.isKeyFlagSet(GameCanvas.KEY_6) || GameCanvas.isKeyFlagSet(GameCanvas.KEY_RIGHT_CODE)) {
				facingLeft = false;
				setState((byte) 21);
			}
		}
	}

	/**
	 * Spawns the actor at a position as the given actor type.
	 */
	public void spawnAt(int startX, int startY, int state) {
		posX = startX;
		posY = startY;

		// The animate methods clear these offsets each frame, so this start value lasts only until
		// the first update.
		spawnX = startX;
		spawnY = startY;

		this.state = (byte) state;

		// On the blank screen enemies start walking at once (21); otherwise they start idle.
		if (GameCanvas.screenState == GameCanvas.SCREEN_BLANK) {
			action = 21;
		} else {
			action = 8;
		}

		this.pendingAction = action; // no pending state change
		walkSpeed = 4;

		switch (state) {
		case 2:
		case 1:
			// In mode 3, types 1 and 2 get 4 health and attackDamage 3; types 3 and 4 get 5 health and
			// attackDamage 5.
			maxHitPoints = (short) (1 + game.mode);
			// Integer division: modes 0..2 add 0, 3..5 add 1, and so on.
			attackDamage = 2 + (game.mode / 3);
			break;
		case 4:
		case 3:
			maxHitPoints = (short) (2 + game.mode);
			attackDamage = 4 + (game.mode / 3);
			break;
		case 7:
			// Type 7 dies from any single hit.
			maxHitPoints = 1;
			attackDamage = 7;
			facingLeft = true;
			break;
		case 6:
			// Type 6 has 100 health and walks at 8 px per step.
			maxHitPoints = 100;
			attackDamage = 6;
			walkSpeed = 8;
			facingLeft = true;
			break;
		}

		// Start with full health
		this.hitPoints = this.maxHitPoints;
	}

	/**
	 * Attacks the target when it is in range, otherwise patrols and turns at walls and ledges.
	 */
	public void checkEnemyContact(SpriteBase p) {
		// Centers of actor and target
		int x = posX + (width / 2);
		int u = p.posX + (p.width / 2);

		switch (action) {
		case 8:
			// Melee (35) starts when the target is within 50 px across and 30 px vertically, and
			// the actor faces it.
			if (Math.abs(x - u) < 50 && Math.abs(posY - p.posY) < 30 && ((x > u) && facingLeft || (x < u) && !facingLeft)) {
				setState((byte) 35);
				return;
			}
			// Otherwise, values 71..99 (29 in 100) fire a shot (32) when the actor is inside the
			// camera view, level with the target and facing it.
			if ((((Combat.random.nextInt() >>> 1) % 100) > 70) && (x > MapCanvas.cameraX)
					&& (x < (MapCanvas.cameraX + MapCanvas.viewWidth)) && (Math.abs(posY - p.posY) < 30)
					&& ((x > u) && facingLeft || (x < u) && !facingLeft)) {
				setState((byte) 32);
				return;
			}
			// An idle of more than 20 frames starts a walk.
			if (stateTimer > 20) {
				setState((byte) 21);
			}
			break;
		case 17:
			// On tick 1 of the hurt action the actor turns toward the target.
			if (tick == 1) {
				// Face the target
				if (x < u) {
					facingLeft = false;
					break;
				}
				facingLeft = true;
			}
			break;
		case 21: {
			if (Math.abs(x - u) < 50 && Math.abs(posY - p.posY) < 30 && ((x > u) && facingLeft || (x < u) && !facingLeft)) {
				setState((byte) 35);
				return;
			}
			if ((((Combat.random.nextInt() >>> 1) % 100) > 70) && (x > MapCanvas.cameraX)
					&& (x < (MapCanvas.cameraX + MapCanvas.viewWidth)) && (Math.abs(posY - p.posY) < 30)
					&& ((x > u) && facingLeft || (x < u) && !facingLeft)) {
				setState((byte) 32);
				return;
			}

			// Keep walking while there is floor ahead and no wall
			int ahead = facingLeft ? -walkSpeed : walkSpeed + width - 1;
			// The walk goes on only if the ground ahead is solid, there is no ledge 16 px ahead,
			// and the feet and head columns are free. For example, walkSpeed 8 and width 20 facing
			// right probe 27 px from posX.
			if (!game.stage.isClearAt(posX + ahead, posY + 5)
					&& !game.stage.isLedgeForFacing(posX + (facingLeft ? -16 : 16 + width - 1), posY + 5)
					&& game.stage.isFreeForEntity(posX + ahead, posY)
					&& game.stage.isFreeForEntity(posX + ahead, posY - height)) {
				break;
			}

			// Stop at the tile edge and turn around
			setState((byte) 8);

			if (facingLeft) {
				// The snap leaves the actor against the tile edge it was about to cross, then it
				// faces back.
				posX = (short) (((posX + ahead) / MapCanvas.tileWidth) * MapCanvas.tileWidth + MapCanvas.tileWidth);
			} else {
				posX = (short) (((posX + ahead) / MapCanvas.tileWidth) * MapCanvas.tileWidth - width);
			}

			facingLeft = !facingLeft;
			break;
		}
		}
	}

	/**
	 * Attacks the target when close, otherwise patrols and turns at walls and ledges.
	 */
	public void checkEnemyNear(SpriteBase p) {
		// Centers of actor and target
		int x = posX + (width / 2);
		int u = p.posX + (p.width / 2);

		switch (action) {
		case 8:
			// The melee rule is the same as in checkEnemyContact, but this AI has no ranged
			// attack.
			if (Math.abs(x - u) < 50 && Math.abs(posY - p.posY) < 30 && ((x > u) && facingLeft || (x < u) && !facingLeft)) {
				setState((byte) 35);
				break;
			}
			if (stateTimer > 20) {
				setState((byte) 21);
			}
			break;
		case 17:
			if (tick == 1) {
				// Face the target
				if (x < u) {
					facingLeft = false;
					break;
				}
				facingLeft = true;
			}
			break;
		case 21: {
			if (Math.abs(x - u) < 50 && Math.abs(posY - p.posY) < 30 && ((x > u) && facingLeft || (x < u) && !facingLeft)) {
				setState((byte) 35);
				break;
			}

			// Keep walking while there is floor ahead and no wall
			int ahead = facingLeft ? -walkSpeed : walkSpeed + width - 1;
			if (!game.stage.isClearAt(posX + ahead, posY + 5)
					&& !game.stage.isLedgeForFacing(posX + (facingLeft ? -16 : 16 + width - 1), posY + 5)
					&& game.stage.isFreeForEntity(posX + ahead, posY)
					&& game.stage.isFreeForEntity(posX + ahead, posY - height)) {
				break;
			}

			// Stop at the tile edge and turn around
			setState((byte) 8);

			if (facingLeft) {
				posX = (short) (((posX + ahead) / MapCanvas.tileWidth) * MapCanvas.tileWidth + MapCanvas.tileWidth);
			} else {
				posX = (short) (((posX + ahead) / MapCanvas.tileWidth) * MapCanvas.tileWidth - width);
			}

			facingLeft = !facingLeft;
			break;
		}
		}
	}

	/** Like {@link #checkEnemyNear} with a longer range; while walking it attacks only after 10 frames. */
	public void checkEnemyRange(SpriteBase p) {
		// Centers of actor and target
		int x = posX + (width / 2);
		int u = p.posX + (p.width / 2);

		switch (action) {
		case 8:
			// A 100 px range instead of 50.
			if (Math.abs(x - u) < 100 && Math.abs(posY - p.posY) < 30 && ((x > u) && facingLeft || (x < u) && !facingLeft)) {
				setState((byte) 35);
				break;
			}
			if (stateTimer > 20) {
				setState((byte) 21);
			}
			break;
		case 17:
			stateTimer = 20;

			if (tick == 1) {
				// Face the target
				if (x < u) {
					facingLeft = false;
					break;
				}
				facingLeft = true;
			}
			break;
		case 21: {
			if (Math.abs(x - u) < 100 && Math.abs(posY - p.posY) < 30 && ((x > u) && facingLeft || (x < u) && !facingLeft)
					&& stateTimer > 10) {
				setState((byte) 35);
				break;
			}

			// Keep walking while there is floor ahead and no wall
			int ahead = facingLeft ? -walkSpeed : walkSpeed + width - 1;
			if (!game.stage.isClearAt(posX + ahead, posY + 5)
					&& !game.stage.isLedgeForFacing(posX + (facingLeft ? -16 : 16 + width - 1), posY + 5)
					&& game.stage.isFreeForEntity(posX + ahead, posY)
					&& game.stage.isFreeForEntity(posX + ahead, posY - height)) {
				break;
			}

			// Stop at the tile edge and turn around
			setState((byte) 8);

			if (facingLeft) {
				posX = (short) (((posX + ahead) / MapCanvas.tileWidth) * MapCanvas.tileWidth + MapCanvas.tileWidth);
			} else {
				posX = (short) (((posX + ahead) / MapCanvas.tileWidth) * MapCanvas.tileWidth - width);
			}

			facingLeft = !facingLeft;
			break;
		}
		}
	}

	/**
	 * Moves an enemy horizontally with wall collision and turns it around at a ledge.
	 */
	public void moveWithCollision(int dx, int dy) {
		if (GameCanvas.screenState == GameCanvas.SCREEN_CAR_ESCAPE) {
			return;
		}
		if (GameCanvas.screenState == GameCanvas.SCREEN_BLANK) {
			return;
		}

		MapCanvas map = game.stage;
		loadTableForMode(this.frame);

		// Get the side of the actor based on direction
		int side = dx + (dx < 0 ? 0 : ((dx == 0) ? (facingLeft ? 0 : (width - 1)) : (width - 1)));

		// Only the feet and head are probed, not the two middle points that moveBy uses.
		boolean canWalk = map.isFreeForEntity(posX + side, posY);

		if (canWalk) {
			canWalk = map.isFreeForEntity(posX + side, posY - height);
		}
		if (canWalk) {
			posX += dx;
		} else if ((dx < 0) || ((dx == 0) && facingLeft)) {
			// Same snapping as moveBy: against the tile right of the block when moving left, and
			// before it when moving right.
			posX = (short) ((((posX + side) / tileSize) * tileSize) + tileSize);
		} else {
			posX = (short) ((((posX + side) / tileSize) * tileSize) - width);
		}

		// Turn around at a ledge
		if (dy >= 0 && (map.isClearAt(posX, posY + dy) || map.isClearAt(posX + width - 1, posY + dy)
				|| game.stage.isTileType10(posX + (width / 2), posY + 5) || game.stage.isTileType11(posX, posY + 5))) {
			// dy is only used for this probe and never moves the actor. A gap under either corner,
			// or tile type 10 or 11, flips the facing, and the next step goes the other way.
			facingLeft = !facingLeft;
		}

		// Keep inside the left, right and top map edges
		if (GameCanvas.screenState == GameCanvas.SCREEN_PLAY) {
			posX = (short) Math.max(0, posX);
			posX = (short) Math.min(posX, (MapCanvas.mapSize[0] * tileSize) - width);
			// The top clamp is 10 px here, not 0 as in moveBy.
			posY = (short) Math.max(10, posY);
		}
	}

	/**
	 * Draws the health bar: a full-width background and the remaining health on top.
	 */
	public void drawHealthBar(int x, int y) {
		// The background is always 40 px wide; the second shape uses the same origin, so it covers
		// the background from the left.
		Effects.drawShape((byte) 1, x, y, 40, 5, true, 20, 15076904, 1000);
		// Multiplying before dividing keeps precision: 3 of 4 health gives 30 px. maxHitPoints must
		// not be 0.
		Effects.drawShape((byte) 1, x, y, 40 * hitPoints / maxHitPoints, 5, true, 20, 16247048, 1001);
	}

}
