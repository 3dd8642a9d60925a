/*
 * From the menu one -1 press lands on entry 4, and -5 selects it. The MIDlet stops running, and
 * frameCount stays fixed for half a second.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuitTest {

	@Test
	public void quitEndsTheMidlet() {
		GameDriver.toMenu();
		GameDriver.press(-1);
		GameDriver.settleMenu();
		assertEquals(4, GameCanvas.menuIndex);
		GameDriver.key(-5);
		GameDriver.waitFor("the MIDlet to end", new GameDriver.Condition() {
			public boolean holds() {
				return !GameMIDlet.instance.running;
			}
		}, 5000);
		int frames = GameMIDlet.frameCount;
		GameDriver.sleep(500);
		assertEquals(frames, GameMIDlet.frameCount);
	}
}
