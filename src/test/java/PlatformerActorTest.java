/*
 * Covers PlatformerActor scoring, the hit cooldown, damage ignored in some actions, stats by type,
 * fall damage by stage, and a ladder and ledge climb driven by keys. The actor helper spawns a
 * fresh actor of a given type at (100, 288) in the current game. Most tests run inside
 * GameDriver.inStage. The climb test instead plays stage 0 in real frames and waits on conditions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The actor rules the platform stages rest on. */
public class PlatformerActorTest {

	@BeforeClass
	public static void menu() {
		GameDriver.toMenu();
	}

	static PlatformerActor actor(int type) {
		PlatformerActor actor = new PlatformerActor(GameDriver.game());
		actor.spawnAt(100, 288, type);
		return actor;
	}

	@Test
	public void killScoreIsTwentyUpToNineThousandNineHundredNinetyNine() {
		GameDriver.inStage(3, new Runnable() {
			public void run() {
				// Score starts at 0 so the state-7 award of 20 reads exactly. The player entering
				// state 7 adds nothing. From 9990 the award stops at 9999, and the score is reset
				// afterwards.
				Combat.score = 0;
				actor(1).setState((byte) 7);
				assertEquals(20, Combat.score);
				GameDriver.player().setState((byte) 7);
				assertEquals(20, Combat.score);
				Combat.score = 9990;
				actor(2).setState((byte) 7);
				assertEquals(9999, Combat.score);
				Combat.score = 0;
			}
		});
	}

	@Test
	public void hitsWithinFifteenFramesAreIgnored() {
		GameDriver.inStage(3, new Runnable() {
			public void run() {
				PlatformerActor player = GameDriver.player();
				player.posX = 100;
				// The first hit takes 36 to 33, and the second, in the same frame, is ignored.
				player.takeHit(3);
				player.takeHit(3);
				assertEquals(33, player.hitPoints);
				// After 14 updates a hit is still ignored; only after the 15th update does the
				// next hit cost 3.
				for (int i = 0; i < 14; i++) {
					player.update();
				}
				player.takeHit(3);
				assertEquals(33, player.hitPoints);
				player.update();
				player.takeHit(3);
				assertEquals(30, player.hitPoints);
			}
		});
	}

	@Test
	public void portalActionsIgnoreDamage() {
		GameDriver.inStage(3, new Runnable() {
			public void run() {
				PlatformerActor enemy = actor(1);
				// Damage in actions 39 and 41 leaves 4 hit points. In action 8 it drops them to 2
				// and queues pending action 17.
				enemy.action = 39;
				enemy.takeDamage(2);
				enemy.action = 41;
				enemy.takeDamage(2);
				assertEquals(4, enemy.hitPoints);
				enemy.action = 8;
				enemy.takeDamage(2);
				assertEquals(2, enemy.hitPoints);
				assertEquals(17, enemy.pendingAction);
			}
		});
	}

	@Test
	public void enemyStatsByTypeAndMode() {
		GameDriver.inStage(9, new Runnable() {
			public void run() {
				// Rows are type, hit points, attack damage and walk speed on stage 9; type 6
				// stands out with 100 hit points and speed 8.
				int[][] expected = {{1, 10, 5, 4}, {2, 10, 5, 4}, {3, 11, 7, 4}, {4, 11, 7, 4}, {7, 1, 7, 4}, {6, 100, 6, 8}};
				for (int i = 0; i < expected.length; i++) {
					PlatformerActor enemy = actor(expected[i][0]);
					assertEquals(expected[i][1], enemy.hitPoints);
					assertEquals(expected[i][1], enemy.maxHitPoints);
					assertEquals(expected[i][2], enemy.attackDamage);
					assertEquals(expected[i][3], enemy.walkSpeed);
				}
			}
		});
	}

	@Test
	public void longFallsKillByMode() {
		// Rows are stage, fall frames and expected hit points: stage 3 kills from 26 frames, stage
		// 9 only from 36, and fallFrames always ends at 0.
		int[][] cases = {{3, 25, 36}, {3, 26, 0}, {9, 35, 36}, {9, 36, 0}};
		for (int i = 0; i < cases.length; i++) {
			final int[] c = cases[i];
			GameDriver.inStage(c[0], new Runnable() {
				public void run() {
					PlatformerActor player = GameDriver.player();
					player.fallFrames = c[1];
					player.endFall();
					assertEquals(c[2], player.hitPoints);
					assertEquals(0, player.fallFrames);
				}
			});
		}
	}

	@Test
	public void climbALadderAndPullUpFromALedge() {
		GameDriver.playStage(0);
		// Removing the enemies keeps anything from interrupting the climb.
		GameDriver.game().enemies = null;
		GameDriver.player().posX = 315;
		GameDriver.frames(2);
		GameDriver.key(-1);
		GameDriver.frames(2);
		// Two frames after key -1 the player is on the ladder in action 20.
		assertEquals(20, GameDriver.player().action);
		GameDriver.waitFor("the top of the ladder", new GameDriver.Condition() {
			public boolean holds() {
				// The top is action 8 with the feet on the last pixel of row 19, y = 319.
				return GameDriver.player().action == 8 && GameDriver.player().posY == 20 * 16 - 1;
			}
		}, 10000);
		GameDriver.release(-1);
		// Moves the player beside the stage 0 wall on the game thread, between frames.
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				GameDriver.player().posX = 612;
				GameDriver.player().posY = 463;
				GameDriver.player().facingLeft = false;
			}
		});
		GameDriver.frames(3);
		GameDriver.press(-1);
		GameDriver.waitFor("the hang", new GameDriver.Condition() {
			public boolean holds() {
				return GameDriver.player().action == 26;
			}
		}, 5000);
		GameDriver.press(-1);
		GameDriver.waitFor("the wall's top", new GameDriver.Condition() {
			public boolean holds() {
				return GameDriver.player().action == 8;
			}
		}, 5000);
		// The pull-up stands the player on row 23, y = 367, at x 630 or more; the test then
		// returns to the menu.
		assertEquals(23 * 16 - 1, GameDriver.player().posY);
		assertTrue(GameDriver.player().posX >= 40 * 16 - 10);
		GameDriver.toMenu();
	}
}
