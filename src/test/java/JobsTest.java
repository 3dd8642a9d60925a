/*
 * Plays each job of the game end to end through the real GameMIDlet in the headless emulator,
 * pressing keys through GameDriver and waiting on screen states, dialogs, modes and the save
 * record. The numbered names let NAME_ASCENDING run the jobs in order. All jobs share one
 * emulator, record store and set of statics, so most jobs end back at the settled menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test for each job of the game, run through GameMIDlet as the host starts it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	@Test
	public void job01StartGoesThroughSplashTitleAndLoadingToTheMenu() {
		GameDriver.start();
		String seen = GameDriver.startScreens.toString();
		// The start goes through screens -3, -2, 0 and 20 first and ends on the menu, screen 2.
		assertTrue(seen, seen.startsWith("[-3, -2, 0, 20"));
		assertTrue(seen, seen.endsWith("2]"));
		assertFalse(MapCanvas.verifyKey17());
		assertNotNull(Combat.heroFrames);
		assertNotNull(Combat.bossFrames);
	}

	@Test
	public void job02MenuChoiceMovesAndWraps() {
		GameDriver.toMenu();
		assertEquals(0, GameCanvas.menuIndex);
		GameDriver.choose(1);
		GameDriver.toMenu();
		int[] keys = {-2, '8', -1, '2', -1};
		// -2 and '8' move down, while -1 and '2' move up. From 0, the cursor goes to 1, 2, 1 and
		// 0, and -1 from 0 wraps to the last item, 4.
		int[] expected = {1, 2, 1, 0, 4};
		for (int i = 0; i < keys.length; i++) {
			GameDriver.press(keys[i]);
			assertEquals(expected[i], GameCanvas.menuIndex);
			GameDriver.settleMenu();
		}
	}

	@Test
	public void job03HelpPagesAndReturns() {
		GameDriver.choose(2);
		GameDriver.waitForScreen(5, 5000);
		GameDriver.press(-4);
		GameDriver.press(-4);
		assertEquals(2, GameCanvas.screenFrame);
		// Paging stops at the last page instead of wrapping: a third -4 keeps page 2, and -3 goes
		// back to 1.
		GameDriver.press(-4);
		assertEquals(2, GameCanvas.screenFrame);
		GameDriver.press(-3);
		assertEquals(1, GameCanvas.screenFrame);
		GameDriver.press(-7);
		assertEquals(2, GameCanvas.screenState);
	}

	@Test
	public void job04AboutReturns() {
		GameDriver.choose(3);
		GameDriver.waitForScreen(6, 5000);
		GameDriver.press(-6);
		assertEquals(2, GameCanvas.screenState);
	}

	@Test
	public void job06ChaseScoresPickUpsAndEndsWhenTheBossIsBeaten() throws Exception {
		GameDriver.clearStore();
		GameDriver.choose(0);
		GameDriver.waitForScreen(10, 20000);
		assertEquals(2, GameDriver.game().mode);
		GameDriver.skipDialogs();
		GameDriver.waitFor("a pick-up", new GameDriver.Condition() {
			public boolean holds() {
				return Combat.score >= 5;
			}
		}, 30000);
		// Pick-ups are expected to add score in steps of 5.
		assertEquals(0, Combat.score % 5);
		// Near the track's end, one hit left before the boss is beaten.
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				// Moving the camera and car to 9600 with no boss lives left brings up dialog 1
				// before the boss fight.
				MapCanvas.cameraX = 9600;
				GameDriver.game().car.posX = 9600;
				MapCanvas.bossLives = 0;
			}
		});
		GameDriver.waitForScreen(10, 30000);
		assertEquals(1, GameCanvas.dialogIndex);
		GameDriver.skipDialogs();
		final short[] boss = GameDriver.game().stage.sprites[GameDriver.game().stage.sprites.length - 1];
		GameDriver.key(-4);
		GameDriver.waitFor("the boss beaten", new GameDriver.Condition() {
			public boolean holds() {
				GameState car = GameDriver.game().car;
				// Each frame steers by the boss's row: -1 when boss[1] is more than 4 below the
				// car's posY, -2 when more than 4 above it, and otherwise -4.
				int steer = boss[1] < car.posY - 4 ? -1 : boss[1] > car.posY + 4 ? -2 : -4;
				GameDriver.key(steer);
				GameDriver.frames(1);
				return GameCanvas.screenState != 7;
			}
		}, 60000);
		GameDriver.release(-4);
		assertEquals(2, GameCanvas.dialogIndex);
		GameDriver.skipDialogs();
		GameDriver.waitForScreen(1, 20000);
		GameDriver.frames(2);
		assertEquals(0, GameDriver.game().mode);
		// Beating the boss leads through dialog 2 to the loading screen with mode 0 and story flag
		// 1, and the save holds story 1 and mode 0.
		assertEquals(1, GameCanvas.storyFlag);
		byte[] save = GameDriver.readSave();
		assertEquals(1, save[0]);
		assertEquals(0, save[1]);
		GameDriver.toMenu();
	}

	@Test
	public void job07PlatformStageWalkJumpFireAndScore() {
		GameDriver.playStage(3);
		PlatformerActor player = GameDriver.player();
		int x = player.posX;
		GameDriver.hold(-4, 4);
		// Four frames of -4 move the player right.
		assertTrue(player.posX > x);
		GameDriver.frames(3);
		final int y = player.posY;
		GameDriver.press(-1);
		GameDriver.waitFor("the jump", new GameDriver.Condition() {
			public boolean holds() {
				// A jump rises over 40 px and lands back on the same y with action 8, the idle
				// action the later jobs wait for.
				return GameDriver.player().posY < y - 40;
			}
		}, 3000);
		GameDriver.waitFor("the landing", new GameDriver.Condition() {
			public boolean holds() {
				return GameDriver.player().posY == y && GameDriver.player().action == 8;
			}
		}, 5000);
		final PlatformerActor enemy = GameDriver.game().enemies[0];
		assertEquals(4, enemy.hitPoints);
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				// The player is turned toward enemy 0, which has 4 hit points, so a single -5
				// beats it for 20 points.
				GameDriver.player().facingLeft = enemy.posX < GameDriver.player().posX;
			}
		});
		GameDriver.press(-5);
		GameDriver.waitFor("the enemy beaten", new GameDriver.Condition() {
			public boolean holds() {
				return enemy.hitPoints <= 0;
			}
		}, 5000);
		GameDriver.frames(2);
		assertEquals(20, Combat.score);
		GameDriver.toMenu();
	}

	@Test
	public void job08DialogRevealsRowsAndLinesThenPlays() {
		GameDriver.toMenu();
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				GameDriver.game().mode = 0;
				GameCanvas.setScreen((byte) 1);
			}
		});
		GameDriver.waitForScreen(12, 20000);
		GameDriver.waitForScreen(10, 5000);
		assertEquals(0, GameCanvas.dialogIndex);
		GameDriver.frames(2);
		assertTrue(GameCanvas.lineEnd > 0);
		GameDriver.press(-5);
		int rowEnd = GameCanvas.lineEnd;
		// While a row is still being revealed, -5 completes it, so lineEnd jumps to the row width,
		// the shorter of charsPerLine and the line's length; the next -5 starts the following row
		// there.
		assertEquals(Math.min(GameCanvas.charsPerLine, GameCanvas.currentLine.length()), rowEnd);
		GameDriver.press(-5);
		assertEquals(rowEnd, GameCanvas.lineStart);
		int lines = GameCanvas.dialogLines[0].length;
		for (int i = 0; i < 200 && GameCanvas.screenState == 10; i++) {
			GameDriver.press(-5);
		}
		// Pressing on through every line ends on the last one and hands over to play, screen 7.
		assertEquals(lines - 1, GameCanvas.dialogLine);
		assertEquals(7, GameCanvas.screenState);
		GameDriver.toMenu();
	}

	@Test
	public void job09PauseMenuPauseScreenAndHiding() {
		GameDriver.playStage(3);
		GameDriver.press(-7);
		// -7 opens screen 3, and -5 returns to play.
		assertEquals(3, GameCanvas.screenState);
		GameDriver.press(-5);
		GameDriver.waitForScreen(7, 2000);
		GameDriver.press(-6);
		assertEquals(9, GameCanvas.screenState);
		GameDriver.press(-6);
		assertEquals(7, GameCanvas.screenState);
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				// Calling hideNotify during play brings up the same pause screen, 9, that -6
				// toggles.
				GameCanvas.instance.hideNotify();
			}
		});
		assertEquals(9, GameCanvas.screenState);
		GameDriver.press(-6);
		GameDriver.press(-7);
		GameDriver.press(-2);
		GameDriver.press(-2);
		// From screen 3, two presses of -2 reach the third item, which leads back to the menu.
		GameDriver.press(-5);
		GameDriver.waitForScreen(2, 2000);
	}

	@Test
	public void job10StageEndShopAndNextStage() throws Exception {
		GameDriver.clearStore();
		GameDriver.playStage(3);
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				GameDriver.player().posX = 1000;
				Combat.score = 1000;
			}
		});
		GameDriver.key(-4);
		GameDriver.waitForScreen(15, 5000);
		GameDriver.release(-4);
		GameDriver.waitForScreen(23, 10000);
		// The countdown's last frame leaves the cursor on the second upgrade.
		assertEquals(1, GameCanvas.screenFrame);
		GameDriver.press(-5);
		assertEquals(2, PlatformerActor.attackPhase);
		// Buying the upgrade at the cursor takes 499 from 1000 and sets attackPhase to 2. A second
		// purchase takes 499 again, leaving 2, and the item below stays unaffordable.
		assertEquals(501, Combat.score);
		GameDriver.press(-5);
		assertEquals(2, Combat.score);
		GameDriver.press('8');
		GameDriver.press('5');
		assertEquals(2, Combat.score);
		GameDriver.press(-1);
		GameDriver.press(-1);
		assertEquals(0, GameCanvas.screenFrame);
		GameDriver.press(-7);
		assertEquals(1, GameCanvas.screenState);
		// -7 leaves the shop for loading with the next mode, 4, already saved; save[5] is the
		// score's low byte, 2.
		assertEquals(4, GameDriver.game().mode);
		byte[] save = GameDriver.readSave();
		assertEquals(4, save[1]);
		assertEquals(2, save[5]);
		GameDriver.waitForScreen(7, 20000);
		assertEquals(4, GameDriver.game().mode);
		GameDriver.toMenu();
	}

	@Test
	public void job11DeathContinuesOrReturnsToTheMenu() {
		GameDriver.playStage(3);
		GameDriver.player().hitPoints = 0;
		GameDriver.waitForScreen(15, 5000);
		GameDriver.waitForScreen(8, 10000);
		GameDriver.press(-5);
		GameDriver.waitForScreen(7, 20000);
		// Continuing after death reloads stage 3 with 36 hit points; a second death answered with
		// -7 returns to the menu.
		assertEquals(36, GameDriver.player().hitPoints);
		assertEquals(3, GameDriver.game().mode);
		GameDriver.player().hitPoints = 0;
		GameDriver.waitForScreen(8, 15000);
		GameDriver.press(-7);
		assertEquals(2, GameCanvas.screenState);
	}

	@Test
	public void job12ContinueLoadsTheSave() throws Exception {
		GameDriver.writeSave(1, 9, 123);
		GameDriver.choose(1);
		assertEquals(1, GameCanvas.screenState);
		// Continue sets mode, score and story flag from the save before stage 9 loads, and stage
		// 9's first landing pad then holds 736.
		assertEquals(9, GameDriver.game().mode);
		assertEquals(123, Combat.score);
		assertEquals(1, GameCanvas.storyFlag);
		GameDriver.waitForScreen(7, 20000);
		assertEquals(736, GameDriver.game().stage.landingPads[0][1]);
		GameDriver.toMenu();
	}

	@Test
	public void job13aCarEscapeEndsStageOne() {
		GameDriver.playStage(1);
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				GameDriver.player().posX = 2480;
				GameDriver.player().posY = 703;
			}
		});
		GameDriver.waitForScreen(10, 5000);
		// Reaching (2480, 703) shows dialog 3, after which stageFlags[2] is 1; the flag is cleared
		// at the end for the later jobs.
		assertEquals(3, GameCanvas.dialogIndex);
		GameDriver.skipDialogs();
		assertEquals(1, Combat.stageFlags[2]);
		GameDriver.waitForScreen(15, 20000);
		GameDriver.waitForScreen(23, 10000);
		Combat.stageFlags[2] = 0;
		GameDriver.toMenu();
	}

	@Test
	public void job13bAutoRunnerReachesTheEnd() {
		GameDriver.playStage(7);
		// Stage 7 starts the player in state 5, moving right without keys, and enemy 0 in state 7.
		assertEquals(5, GameDriver.player().state);
		assertEquals(7, GameDriver.game().enemies[0].state);
		int x = GameDriver.player().posX;
		GameDriver.frames(5);
		assertTrue(GameDriver.player().posX > x);
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				GameDriver.player().posX = 3700;
			}
		});
		GameDriver.waitForScreen(15, 10000);
		GameDriver.waitForScreen(23, 10000);
		// Reaching x 3700 ends the stage, and mode is already 8 at the shop.
		assertEquals(8, GameDriver.game().mode);
		GameDriver.toMenu();
	}

	@Test
	public void job13cRoomsEndOnTheirPads() {
		GameDriver.Condition idle = new GameDriver.Condition() {
			public boolean holds() {
				return GameDriver.player().action == 8 && GameDriver.player().pendingAction == 8;
			}
		};
		// Each route starts with a mode. A positive number is an x to walk to, and -1 is a jump
		// made once the player is idle, with action and pendingAction both 8.
		int[][] routes = {
			{9, 780}, {10, 60}, {11, 270, -1, 270}, {12, 200, -1, 600, 380, 190}, {13, 395},
			{14, 300, 700, 75}, {15, 2330}, {16, 250, -1, -1, 75}, {17, 1640, -1, 1760, -1, 1880, -1, 1940, -1, 1995}
		};
		for (int i = 0; i < routes.length; i++) {
			GameDriver.playStage(routes[i][0]);
			// The enemies are beaten first, so none knocks the player off the route or the pad.
			final PlatformerActor[] enemies = GameDriver.game().enemies;
			for (int j = 0; enemies != null && j < enemies.length; j++) {
				enemies[j].hitPoints = 0;
			}
			GameDriver.frames(8);
			for (int j = 1; j < routes[i].length; j++) {
				if (routes[i][j] < 0) {
					GameDriver.waitFor("idle", idle, 5000);
					GameDriver.press(-1);
					GameDriver.frames(4);
					GameDriver.waitFor("the landing", idle, 5000);
				} else {
					GameDriver.walkTo(routes[i][j]);
				}
			}
			GameDriver.press(-1);
			// The final -1, on the pad, must set pendingAction to 40, which ends the stage without
			// changing mode.
			assertEquals(routes[i][0] + " at " + GameDriver.player().posX + "," + GameDriver.player().posY, 40, GameDriver.player().pendingAction);
			GameDriver.waitForScreen(15, 5000);
			assertEquals(routes[i][0], GameDriver.game().mode);
			GameDriver.waitForScreen(23, 10000);
		}
		GameDriver.press(-7);
		// Leaving the last shop moves on to mode 18.
		assertEquals(18, GameDriver.game().mode);
		GameDriver.toMenu();
	}

	@Test
	public void job13dFinalBossDialogsEndingAndMenu() {
		GameDriver.playStage(18);
		GameDriver.walkTo(210);
		GameDriver.waitForScreen(10, 5000);
		assertEquals(7, GameCanvas.dialogIndex);
		GameDriver.skipDialogs();
		final PlatformerActor boss = GameDriver.game().enemies[0];
		// The final boss is in state 6 after dialog 7.
		assertEquals(6, boss.state);
		GameDriver.walkTo(395);
		GameDriver.press(-1);
		// A jump at 395 while the boss still lives keeps play going.
		assertEquals(7, GameCanvas.screenState);
		boss.hitPoints = 0;
		GameDriver.waitForScreen(10, 5000);
		assertEquals(8, GameCanvas.dialogIndex);
		GameDriver.skipDialogs();
		GameDriver.waitFor("the boss gone", new GameDriver.Condition() {
			public boolean holds() {
				// After dialog 8 the boss reaches action 47, and only then does the jump at 395
				// end the stage.
				return boss.action == 47;
			}
		}, 5000);
		GameDriver.walkTo(395);
		GameDriver.press(-1);
		GameDriver.waitForScreen(15, 5000);
		GameDriver.waitForScreen(18, 10000);
		GameDriver.frames(5);
		GameDriver.press(-5);
		// Screen 18 follows the stage end, and -5 there returns to the menu.
		assertEquals(2, GameCanvas.screenState);
	}
}
