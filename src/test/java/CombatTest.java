/*
 * Checks Combat's rules on the running game's own Combat, reached through GameDriver once the menu
 * setup has started the game. Stage checks run inside GameDriver.inStage, which loads that stage
 * on the display's event thread, then empties both shot vectors and sets mode to 0. Tests here
 * also write shared statics such as Combat.score and MapCanvas.cameraX.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Combat's rules: random ranges, lobs, triggers, platforms, painting, shots, saves and the sprite
 * data readers.
 */
public class CombatTest {

	@BeforeClass
	public static void menu() {
		GameDriver.toMenu();
	}

	static Combat game() {
		return GameDriver.game();
	}

	@Test
	public void randomRangeBranches() {
		// (1, 7) is expected to give 1, and when the second argument is not above the first, as in
		// (3, 1) and (5, 3), the second argument comes back.
		assertEquals(1, game().randomRange(1, 7));
		assertEquals(1, game().randomRange(3, 1));
		assertEquals(3, game().randomRange(5, 3));
		for (int i = 0; i < 200; i++) {
			int r = game().randomRange(3, 7);
			assertTrue(r >= 3 && r < 7);
		}
	}

	@Test
	public void lobVelocities() {
		// The sign follows the direction of travel: 100 to 250 gives 12, and the reverse gives
		// -12.
		assertEquals(12, game().computeVelocityX(100, 250, 10));
		assertEquals(-12, game().computeVelocityX(250, 100, 10));
		assertEquals(5, game().computeVelocityX(100, 150, 10));
		assertEquals(7, game().computeVelocityY(200, 180, 10));
		assertEquals(11, game().computeStep(0, 100));
		assertEquals(26, game().computeStep(0, 300));
	}

	@Test
	public void triggersFireOnce() {
		GameDriver.inStage(3, new Runnable() {
			public void run() {
				PlatformerActor player = game().player;
				player.posX = 120;
				player.posY = 500;
				// At (120, 500) in stage 3, trigger 0 fires; asked again from the same spot, it
				// gives -1.
				assertEquals(0, game().checkTrigger());
				assertEquals(-1, game().checkTrigger());
			}
		});
		GameDriver.inStage(0, new Runnable() {
			public void run() {
				assertEquals(-1, game().checkTrigger());
			}
		});
	}

	@Test
	public void platformsRefillHealthOnlyInTheirOwnStage() {
		GameDriver.inStage(0, new Runnable() {
			public void run() {
			}
		});
		// Stage 3 comes first, while stage 0's platform at (52, 191) is still unused.
		int[][] stagesAndHealth = {{3, 10}, {0, 36}};
		for (int i = 0; i < stagesAndHealth.length; i++) {
			final int health = stagesAndHealth[i][1];
			GameDriver.inStage(stagesAndHealth[i][0], new Runnable() {
				public void run() {
					PlatformerActor player = game().player;
					player.posX = 52;
					player.posY = 191;
					player.hitPoints = 10;
					// From 10 hit points, standing on stage 0's platform spot refills to 36 only
					// in stage 0; in stage 3 the same spot leaves 10.
					game().checkPlatforms();
					assertEquals(health, player.hitPoints);
				}
			});
		}
	}

	@Test
	public void modeTwentyPaintsTheCarSceneLikeModeTwo() {
		GameDriver.inStage(20, new Runnable() {
			public void run() {
				int tick = game().car.tick;
				// One paint must advance the car's tick by exactly one; the queue is then emptied
				// of whatever this paint left in it.
				game().paint(Image.createImage(240, 320).getGraphics(), true);
				Effects.queueSize = 0;
				assertEquals(tick + 1, game().car.tick);
			}
		});
	}

	@Test
	public void shotDamageDependsOnItsKind() {
		GameDriver.inStage(3, new Runnable() {
			public void run() {
				int[] kinds = {5, 0, 3};
				int[] damage = {10, 4, 0};
				for (int i = 0; i < kinds.length; i++) {
					// The same enemy is reset each round to mode 0's table, 50 hit points and
					// phase 0, and the shot starts 10 px above its posY.
					PlatformerActor enemy = game().enemies[0];
					enemy.loadTableForMode(0);
					enemy.hitPoints = 50;
					enemy.phase = 0;
					game().addShot(enemy.posX, enemy.posY - 10, 86, false, 14, 12, 3, 0, kinds[i], Combat.playerShots);
					game().collideShots(null);
					assertEquals(50 - damage[i], enemy.hitPoints);
					// Kinds 5, 0 and 3 cost 10, 4 and 0 hit points, and only kind 3 stays in
					// playerShots after the collision pass.
					assertEquals(kinds[i] == 3 ? 1 : 0, Combat.playerShots.size());
					Combat.playerShots.removeAllElements();
				}
				PlatformerActor player = game().player;
				player.phase = 0;
				int hp = player.hitPoints;
				game().addShot(player.posX, player.posY - 10, 86, false, 14, 12, 3, 0, 8, Combat.enemyShots);
				game().collideShots(null);
				// An enemy shot of kind 8 costs 2 + 3 / 4, which is 2 in int arithmetic, and is
				// removed.
				assertEquals(hp - (2 + 3 / 4), player.hitPoints);
				assertEquals(0, Combat.enemyShots.size());
			}
		});
	}

	@Test
	public void moveShotsDropsOffScreenShotsOfKindsZeroFiveAndEight() {
		GameDriver.inStage(3, new Runnable() {
			public void run() {
				MapCanvas.cameraX = 0;
				int[] kinds = {0, 5, 8, 3};
				for (int i = 0; i < kinds.length; i++) {
					game().addShot(230, 100, 86, false, 14, 12, 3, 0, kinds[i], Combat.playerShots);
				}
				game().addShot(100, 100, 86, false, 14, 12, 3, 0, 0, Combat.playerShots);
				game().moveShots(Combat.playerShots);
				// One move adds 14 to x. The four shots at 230 reach 244, where kinds 0, 5 and 8
				// are dropped and kind 3 stays; the shot at 100 reaches 114. Element 0 is x, and
				// element 8 is the kind.
				assertEquals(2, Combat.playerShots.size());
				assertEquals(244, ((int[]) Combat.playerShots.elementAt(0))[0]);
				assertEquals(3, ((int[]) Combat.playerShots.elementAt(0))[8]);
				assertEquals(114, ((int[]) Combat.playerShots.elementAt(1))[0]);
			}
		});
	}

	@Test
	public void saveAndLoadKeepStoryModeAndScore() throws Exception {
		GameDriver.clearStore();
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				game().mode = 5;
				// With the store just deleted, loadGame still returns true and leaves mode at 5.
				assertTrue(game().loadGame());
				assertEquals(5, game().mode);
				GameCanvas.storyFlag = 1;
				game().mode = 12;
				Combat.score = 300;
				game().saveGame();
				game().mode = 0;
				Combat.score = 0;
				GameCanvas.storyFlag = 0;
				assertTrue(game().loadGame());
				assertEquals(12, game().mode);
				assertEquals(300, Combat.score);
				assertEquals(1, GameCanvas.storyFlag);
				game().mode = 0;
			}
		});
		byte[] record = GameDriver.readSave();
		assertEquals(6, record.length);
		assertEquals(1, record[0]);
		assertEquals(12, record[1]);
		// The record is the story byte, the mode byte, then the score as a big-endian int. 300 is
		// 0x012C, so bytes 4 and 5 are 1 and 44, and (1 << 8) | 44 gives 300.
		assertEquals(300, (record[4] & 0xff) << 8 | record[5] & 0xff);
	}

	@Test
	public void spriteDataReadersOnTheShippedFiles() {
		byte[][] clips = game().readClipData("roleclip.dat");
		assertEquals(2, clips.length);
		assertEquals(51, clips[0][3]);
		assertEquals(76, game().readPixelData("roleframe.dat").length);
		assertEquals(43, game().readPixelData("role2frame.dat").length);
		byte[][] frames = game().readFrameData("enemy0frame.dat");
		assertEquals(19, frames.length);
		// The last of enemy0frame.dat's 19 frames holds one 5-byte record, the size drawSprite
		// reads per part.
		assertEquals(5, frames[18].length);
		assertEquals(18, game().readFrameData("bossframe.dat").length);
		assertEquals(8, game().readFrameData("enemy3frame.dat").length);
		assertNull(game().readClipData("missing.dat"));
	}
}
