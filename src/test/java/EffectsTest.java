/*
 * Checks the Effects draw queue by rendering it into a 40 x 40 off-screen image through
 * GameCanvas's private drawOverlay. It then checks the box, point, bit and view tests. Queue and
 * camera work runs on the display's event thread through GameDriver.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The draw queue and the geometry helpers every screen draws and collides through. */
public class EffectsTest {

	@BeforeClass
	public static void menu() {
		GameDriver.toMenu();
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masks off alpha so colors compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void queueDrawsLowerLayersFirstAndPlacesByAnchor() {
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				try {
					Image image = Image.createImage(40, 40);
					Method overlay = GameCanvas.class.getDeclaredMethod("drawOverlay", new Class[] {Graphics.class});
					overlay.setAccessible(true);
					Effects.queueSize = 0;
					Effects.drawShape((byte) 1, 0, 0, 20, 20, true, Graphics.TOP | Graphics.LEFT, 0x0000ff, 5);
					// Blue on layer 5 is queued before red on layer 1, yet blue shows at (10, 10)
					// because lower layers draw first; the overlay also empties the queue.
					Effects.drawShape((byte) 1, 0, 0, 20, 20, true, Graphics.TOP | Graphics.LEFT, 0xff0000, 1);
					// BOTTOM | RIGHT at (40, 40) covers 30 to 39 each way, so (35, 35) is green
					// and (29, 29) stays white.
					Effects.drawShape((byte) 1, 40, 40, 10, 10, true, Graphics.BOTTOM | Graphics.RIGHT, 0x00ff00, 2);
					// Centred at (20, 30), the 10 x 4 box spans x 15 to 24 and y 28 to 31, so (16,
					// 29) is yellow and (14, 29) white.
					Effects.drawShape((byte) 1, 20, 30, 10, 4, true, Graphics.VCENTER | Graphics.HCENTER, 0xffff00, 2);
					overlay.invoke(GameCanvas.instance, new Object[] {image.getGraphics()});
					assertEquals(0, Effects.queueSize);
					assertEquals(0x0000ff, pixel(image, 10, 10));
					assertEquals(0x00ff00, pixel(image, 35, 35));
					assertEquals(0xffffff, pixel(image, 29, 29));
					assertEquals(0xffff00, pixel(image, 16, 29));
					assertEquals(0xffffff, pixel(image, 14, 29));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Test
	public void boxesStandOnTheirY() {
		assertTrue(Effects.intersects(0, 10, 10, 10, 5, 15, 10, 10));
		assertFalse(Effects.intersects(0, 10, 10, 10, 10, 10, 10, 10));
		assertFalse(Effects.intersects(0, 10, 10, 10, 0, 30, 10, 10));
		// Boxes run from y - h to y, so 9 to 19 overlaps 0 to 10; edges that only touch, as at x
		// 10 above, do not count.
		assertTrue(Effects.intersects(0, 10, 10, 10, 0, 19, 10, 10));
		assertTrue(Effects.containsPoint(5, 5, 0, 10, 10, 10));
		assertFalse(Effects.containsPoint(5, 10, 0, 10, 10, 10));
	}

	@Test
	public void hasFlagTestsOneBitOfATileType() {
		// 0xa000 has bits 15 and 13 set, not bit 14.
		assertTrue(Effects.hasFlag((short) 0xa000, (byte) 15));
		assertTrue(Effects.hasFlag((short) 0xa000, (byte) 13));
		assertFalse(Effects.hasFlag((short) 0xa000, (byte) 14));
	}

	@Test
	public void checkHitTellsWhetherABoxIsInTheView() {
		GameDriver.onGameThread(new Runnable() {
			public void run() {
				MapCanvas.setCameraOrigin(100, 50);
				// Anchor 36 is BOTTOM | LEFT. With the camera at (100, 50), a box whose bottom is
				// at y 50 only touches the view's top and misses, while at y 51 it overlaps one
				// row.
				assertTrue(Effects.checkHit(200, 200, 20, 50, 36));
				assertTrue(Effects.checkHit(95, 200, 20, 50, 36));
				assertFalse(Effects.checkHit(400, 200, 20, 50, 36));
				assertFalse(Effects.checkHit(200, 50, 20, 50, 36));
				assertTrue(Effects.checkHit(200, 51, 20, 50, 36));
				MapCanvas.setCameraOrigin(0, 0);
			}
		});
	}
}
