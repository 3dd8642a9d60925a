/*
 * Checks GameCanvas's text splitting, color tags and key bits directly. It then checks the help
 * and shop screens by setting their state on the display's event thread and pressing keys through
 * GameDriver, going back to the menu afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules GameCanvas's screens rest on. */
public class GameCanvasTest {

	@BeforeClass
	public static void menu() {
		GameDriver.toMenu();
	}

	@Test
	public void splitStringDropsBlankLinesAndCarriageReturns() {
		// Blank lines and carriage returns vanish, each line is trimmed, as the padded x shows,
		// and empty input gives no lines.
		assertArrayEquals(new String[] {"a", "b"}, GameCanvas.splitString("a\r\n\r\nb", "\n"));
		assertArrayEquals(new String[] {"x"}, GameCanvas.splitString(" x \n", "\n"));
		assertArrayEquals(new String[0], GameCanvas.splitString("", "\n"));
	}

	@Test
	public void parseColorTagsStripsTagsAndKeepsTheirPlaces() {
		GameCanvas.textLines = null;
		// Each tag is cut out and records the index of the line after it with its color: #R gives
		// red at 2, #B gives 0xffff00 at 3, and #X gives white at 4.
		GameCanvas.parseColorTags("ab#Rc#Bd#Xe");
		assertArrayEquals(new String[] {"a", "b", "c", "d", "e"}, GameCanvas.textLines);
		assertArrayEquals(new int[] {2, 0xff0000}, GameCanvas.colorTags[0]);
		assertArrayEquals(new int[] {3, 0xffff00}, GameCanvas.colorTags[1]);
		assertArrayEquals(new int[] {4, 0xffffff}, GameCanvas.colorTags[2]);
	}

	@Test
	public void keyFlagsGiveEachMappedKeyItsOwnBit() {
		int[] codes = {-1, -2, -3, -4, -5, -6, -7, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
		int seen = 0;
		for (int i = 0; i < codes.length; i++) {
			int bit = GameCanvas.keyToBit(codes[i]);
			// Each mapped code needs a nonzero bit that no earlier code has taken; unmapped ones
			// such as '*' and '#' get none.
			assertTrue(bit != 0 && (seen & bit) == 0);
			seen |= bit;
		}
		assertEquals(0, GameCanvas.keyToBit('*'));
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				GameCanvas.keyFlags = 0;
				GameCanvas.setKeyFlag(-4);
				GameCanvas.setKeyFlag('#');
				assertTrue(GameCanvas.isKeyFlagSet(-4));
				assertFalse(GameCanvas.isKeyFlagSet('#'));
				GameCanvas.clearKeyFlag(-4);
				assertEquals(0, GameCanvas.keyFlags);
			}
		});
	}

	@Test
	public void helpWrapsAPageOutOfRange() {
		GameDriver.choose(2);
		GameDriver.waitForScreen(5, 5000);
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				// Help pages run 0 to 2: within two frames, -1 wraps to 2 and 3 wraps to 0.
				GameCanvas.screenFrame = -1;
			}
		});
		GameDriver.frames(2);
		assertEquals(2, GameCanvas.screenFrame);
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				GameCanvas.screenFrame = 3;
			}
		});
		GameDriver.frames(2);
		assertEquals(0, GameCanvas.screenFrame);
		GameDriver.toMenu();
	}

	@Test
	public void shopSellsOnlyWhatTheScoreCovers() {
		int[] prices = {299, 499, 799};
		for (int i = 0; i < prices.length; i++) {
			final int cursor = i;
			final int score = prices[i] - 1;
			GameDriver.onGameThread(new Runnable() {
				public void run() {
					GameCanvas.setScreen((byte) 23);
					GameCanvas.screenFrame = cursor;
					PlatformerActor.attackPhase = 0;
					Combat.score = score;
				}
			});
			// With the score one short of the price at the cursor, fire buys nothing; at the exact
			// price, '5' buys, raising attackPhase to the item's number and spending all of the
			// score.
			GameDriver.press(-5);
			assertEquals(0, PlatformerActor.attackPhase);
			Combat.score = prices[i];
			GameDriver.press('5');
			assertEquals(i + 1, PlatformerActor.attackPhase);
			assertEquals(0, Combat.score);
		}
		GameDriver.toMenu();
	}
}
