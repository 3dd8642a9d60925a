/*
 * Checks MapCanvas against the stages GameDriver loads: map sizes, tile lookups and flags, mines,
 * camera clamping, portal pairing and landing pads. A @BeforeClass hook returns to the menu once.
 * Most tests then run their asserts inside GameDriver.inStage, which takes a stage number and a
 * Runnable. Static MapCanvas fields such as mapSize, tileLayers and cameraX are read directly, so
 * they always reflect the stage loaded last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tile, monster, camera, portal and pad rules of MapCanvas, on the shipped maps. */
public class MapCanvasTest {

	@BeforeClass
	public static void menu() {
		GameDriver.toMenu();
	}

	/**
	 * Gives the MapCanvas of the running game, so asserts reach instance members of whatever stage
	 * is current.
	 */
	static MapCanvas stage() {
		return GameDriver.game().stage;
	}

	@Test
	public void loadMapReadsEveryShippedStage() {
		// Each row is stage number, width in tiles, height in tiles; stages 2, 5 and 6 are not
		// listed.
		final int[][] sizes = {{0, 180, 32}, {1, 200, 48}, {3, 70, 20}, {4, 70, 20}, {7, 240, 20}, {8, 30, 20},
				{9, 55, 50}, {10, 50, 34}, {11, 56, 38}, {12, 50, 40}, {13, 30, 22}, {14, 48, 36},
				{15, 150, 30}, {16, 135, 32}, {17, 132, 26}, {18, 30, 22}};
		for (int i = 0; i < sizes.length; i++) {
			final int[] size = sizes[i];
			// Loads each listed stage in turn; size is final so the anonymous Runnable can capture
			// it.
			GameDriver.inStage(size[0], new Runnable() {
				public void run() {
					assertEquals(size[1], MapCanvas.mapSize[0]);
					assertEquals(size[2], MapCanvas.mapSize[1]);
					// The first tile layer holds one entry per tile, e.g. 180 * 32 = 5760 for
					// stage 0.
					assertEquals(size[1] * size[2], MapCanvas.tileLayers[0].length);
					assertEquals(16, MapCanvas.tileWidth);
					assertEquals(4, stage().tileTypes.length);
					assertEquals(4, stage().mapStrings[0].length);
				}
			});
		}
	}

	@Test
	public void tileLookupsOffTheMapAreEmpty() {
		GameDriver.inStage(13, new Runnable() {
			public void run() {
				// Stage 13 is 30 tiles wide, so x = 30 * 16 + 5 = 485 lies past the right edge,
				// and -1 marks that as no tile.
				assertEquals(-1, MapCanvas.getLayerTile(-20, 100, 0));
				assertEquals(-1, MapCanvas.getLayerTile(30 * 16 + 5, 100, 0));
				// Off-map points count as clear and passable but never climbable.
				assertTrue(stage().isClearAt(-20, 290));
				assertTrue(stage().isPassable(30 * 16 + 5, 290));
				assertFalse(stage().isClimbable(-20, 290));
			}
		});
	}

	@Test
	public void packedTileBits() {
		// 0xc5 is 1100 0101, so the low bits give index 5 and the top two bits give variant 3.
		assertEquals(5, MapCanvas.getTileIndex((byte) 0xc5));
		assertEquals(3, MapCanvas.getTileVariant((byte) 0xc5));
		// 0x45 has bit 6 set and yields flip 1, while 0x05 lacks it and yields 0.
		assertEquals(1, MapCanvas.getTileFlip(0x45));
		assertEquals(0, MapCanvas.getTileFlip(0x05));
		// The byte -56 is 0xC8, read back as 200.
		assertEquals(200, MapCanvas.toUnsigned((byte) -56));
	}

	@Test
	public void tileFlagsDecideWhatPasses() {
		GameDriver.inStage(0, new Runnable() {
			public void run() {
				MapCanvas map = stage();
				// Two pixels into tile row 29 of stage 0 the tile is not clear, yet entities may
				// stand in it; one row lower blocks both checks.
				int floorY = 29 * 16 + 2;
				assertFalse(map.isClearAt(100, floorY));
				assertTrue(map.isFreeForEntity(100, floorY));
				assertTrue(map.isPassable(100, floorY));
				assertFalse(map.isFreeForEntity(100, floorY + 16));
				assertFalse(map.isPassable(100, floorY + 16));
				assertTrue(map.isClearAt(100, floorY - 32));
				assertTrue(map.isClimbable(20 * 16 + 5, 25 * 16));
				assertTrue(map.isClearAt(20 * 16 + 5, 25 * 16));
				// The ledge check depends on facing, so the player is turned right before testing
				// column 40.
				GameDriver.player().facingLeft = false;
				assertTrue(map.isLedgeForFacing(40 * 16 + 2, 23 * 16 + 2));
				assertFalse(map.isLedgeForFacing(40 * 16 + 2, 24 * 16 + 2));
				assertFalse(map.isFreeForEntity(40 * 16 + 2, 23 * 16 + 2));
			}
		});
	}

	@Test
	public void minesSetOffABlastTenFramesAfterContact() {
		GameDriver.inStage(3, new Runnable() {
			public void run() {
				PlatformerActor player = GameDriver.player();
				player.posX = 95;
				player.posY = 287;
				// Ten updates with the player on the mine leave no effect, and the eleventh adds
				// exactly one blast.
				for (int i = 0; i < 10; i++) {
					stage().updateMines();
				}
				assertEquals(0, Combat.effects.size());
				stage().updateMines();
				assertEquals(1, Combat.effects.size());
				int[] blast = (int[]) Combat.effects.elementAt(0);
				assertEquals(104 - 15, blast[0]);
				assertEquals(13, blast[3]);
				// Clears the shared effects vector so later tests start with none.
				Combat.effects.removeAllElements();
			}
		});
	}

	@Test
	public void computeStepHalvesTheGapOrStepsTen() {
		// Gaps of 100 and 40 divided by 2 give 50 and 20, while the small gap of 3 and 1 over 4
		// yields 10 on each axis.
		assertArrayEquals(new int[] {50, 20}, MapCanvas.computeStep(100, 100, 200, 140, 2));
		assertArrayEquals(new int[] {10, 10}, MapCanvas.computeStep(0, 0, 3, 1, 4));
	}

	@Test
	public void cameraClampsToTheMap() {
		GameDriver.inStage(0, new Runnable() {
			public void run() {
				MapCanvas map = stage();
				map.centerCamera(10, 10, false);
				assertEquals(0, MapCanvas.cameraX);
				assertEquals(0, MapCanvas.cameraY);
				// Stage 0 is 2880 by 512 pixels, so the camera clamps at 2880 - 240 = 2640 and 512
				// - 320 = 192.
				map.centerCamera(5000, 5000, true);
				assertEquals(180 * 16 - 240, MapCanvas.cameraX);
				assertEquals(32 * 16 - 320, MapCanvas.cameraY);
				MapCanvas.setCameraOrigin(0, 0);
				// From origin 0 a far target moves the camera 20 pixels; a following nearer target
				// pulls it back to 15.
				map.followTarget(1000, 160, true);
				assertEquals(20, MapCanvas.cameraX);
				map.followTarget(185, 160, true);
				assertEquals(15, MapCanvas.cameraX);
			}
		});
		GameDriver.inStage(7, new Runnable() {
			public void run() {
				MapCanvas.setCameraOrigin(0, 0);
				stage().followTarget(100, 0, true);
				// Stage 7 is exactly 320 pixels high, so the clamp pins cameraY at 0.
				assertEquals(20 * 16 - 320, MapCanvas.cameraY);
			}
		});
	}

	@Test
	public void portalsPairEvenWithNextAndOddWithPrevious() {
		GameDriver.inStage(11, new Runnable() {
			public void run() {
				MapCanvas map = stage();
				PlatformerActor player = GameDriver.player();
				// The player is in action 8 for the portal checks; the last check uses action 5
				// and is refused.
				player.action = 8;
				player.posX = 265;
				player.posY = 520;
				// The portal at (265, 520) becomes portal 0 and sends the player to (76, 176); an
				// immediate second try is refused.
				assertTrue(map.tryUsePortal());
				assertEquals(0, map.activePortal);
				assertEquals(69 + 7, map.portalTargetX);
				assertEquals(176, map.portalTargetY);
				assertFalse(map.tryUsePortal());
				player.posX = 70;
				player.posY = 170;
				// Standing at the paired portal sends the player back to x 268.
				assertTrue(map.tryUsePortal());
				assertEquals(261 + 7, map.portalTargetX);
				player.action = 5;
				map.portals[0][2] = 0;
				player.posX = 265;
				player.posY = 520;
				assertFalse(map.tryUsePortal());
			}
		});
	}

	@Test
	public void padsInModeEighteenWaitForTheBoss() {
		GameDriver.inStage(18, new Runnable() {
			public void run() {
				MapCanvas map = stage();
				PlatformerActor player = GameDriver.player();
				player.posX = 390;
				player.posY = 287;
				player.facingLeft = false;
				// On stage 18 the pad is refused until enemy 0 reaches action 47, after which the
				// player snaps to x 396.
				assertFalse(map.tryLandingPad());
				GameDriver.game().enemies[0].action = 47;
				assertTrue(map.tryLandingPad());
				assertEquals(389 + 7, player.posX);
			}
		});
	}
}
