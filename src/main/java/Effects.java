import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The draw queue, the images and the small geometry helpers. Every draw call only queues an item
 * with its layer; GameCanvas.drawOverlay sorts the queue by layer and renders it at the end of
 * paint. A lower layer is drawn first.
 */
public final class Effects {

	static final byte KIND_RECT = 1;
	static final byte KIND_ARC = 2;
	static final byte KIND_TEXT = 4;
	static final byte KIND_REGION = 5;

	/** Room for a full frame: the tile layer alone queues up to 17 x 22 regions. */
	static final int MAX_ITEMS = 2048;

	static int queueSize = 0;
	static int[] drawOrder = new int[MAX_ITEMS];
	static int[] layers = new int[MAX_ITEMS];

	static byte[] kinds = new byte[MAX_ITEMS];
	/** x, y, w, h, anchor, color or image id, start angle or source x, arc or source y, fill or transform. */
	static int[][] values = new int[MAX_ITEMS][9];
	static String[] texts = new String[MAX_ITEMS];

	/** Images loaded so far, by id. */
	static Hashtable images = new Hashtable();
	/** Resource names registered by loadImages, by id; other ids load from "id.png". */
	static Hashtable names = new Hashtable();

	static final String IMAGE_FOLDER = "/img/";

	/** The callers' transforms: 0 none, 1 mirrored, 2 upside down, 3 both. */
	static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

	private static int queue(byte kind, int layer, int x, int y, int w, int h, int anchor, int value, int a, int b, int c) {
		int item = queueSize;
		kinds[item] = kind;
		int[] v = values[item];
		v[0] = x;
		v[1] = y;
		v[2] = w;
		v[3] = h;
		v[4] = anchor;
		v[5] = value;
		v[6] = a;
		v[7] = b;
		v[8] = c;
		texts[item] = null;
		drawOrder[item] = item;
		layers[item] = layer;
		queueSize++;
		return item;
	}

	public static void drawShape(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int layer) {
		queue(kind, layer, x, y, w, h, anchor, color, 0, 0, fill ? 1 : 0);
	}

	public static void drawArc(byte kind, int x, int y, int w, int h, int startAngle, int arcAngle, boolean fill, int anchor, int color, int layer) {
		queue(kind, layer, x, y, w, h, anchor, color, startAngle, arcAngle, fill ? 1 : 0);
	}

	public static void drawText(byte kind, String text, int x, int y, int anchor, int color, int layer) {
		texts[queue(kind, layer, x, y, 0, 0, anchor, color, 0, 0, 0)] = text;
	}

	/** The text in outlineColor one pixel up, left, right and down, then in color on top. */
	public static void drawOutlinedText(byte kind, String text, int x, int y, int anchor, int outlineColor, int color, int layer) {
		drawText(kind, text, x, y - 1, anchor, outlineColor, layer);
		drawText(kind, text, x - 1, y, anchor, outlineColor, layer);
		drawText(kind, text, x + 1, y, anchor, outlineColor, layer);
		drawText(kind, text, x, y + 1, anchor, outlineColor, layer);
		drawText(kind, text, x, y, anchor, color, layer);
	}

	public static void drawImage(int id, int x, int y, int anchor, byte transform, int layer) {
		Image image = getImage(id);
		if (image != null) {
			drawRegion(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, layer);
		}
	}

	public static void drawRegion(int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, byte transform, int layer) {
		queue(KIND_REGION, layer, x, y, w, h, anchor, id, srcX, srcY, transform);
	}

	/** clip is {srcX, srcY, w, h} of the image. */
	public static void drawClip(int id, int x, int y, byte[] clip, int anchor, byte transform, int layer) {
		drawRegion(id, x, y, MapCanvas.toUnsigned(clip[0]), MapCanvas.toUnsigned(clip[1]), MapCanvas.toUnsigned(clip[2]), MapCanvas.toUnsigned(clip[3]), anchor, transform, layer);
	}

	public static void drawClip(int id, int x, int y, int[] clip, int anchor, byte transform, int layer) {
		drawRegion(id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, transform, layer);
	}

	/** A filled dark ellipse w x h standing on x, y (bottom-left). */
	public static void drawShadow(int x, int y, int w, int h, int layer) {
		drawArc(KIND_ARC, x, y, w, h, 0, 360, true, Graphics.BOTTOM | Graphics.LEFT, 0x202020, layer);
	}

	/**
	 * frame is one row of 5-byte records: clips[record[0]] of image id, offset by record[1] and
	 * record[2] from x, y, mirrored about x when flip is set.
	 */
	public static void drawSprite(byte id, int x, int y, boolean flip, byte[][] clips, byte[] frame, int frameIndex, int layer) {
		for (int i = 0; i + 4 < frame.length; i += 5) {
			byte[] clip = clips[frame[i]];
			if (flip) {
				drawClip(id, x - frame[i + 1], y + frame[i + 2], clip, Graphics.TOP | Graphics.RIGHT, (byte) 1, layer);
			} else {
				drawClip(id, x + frame[i + 1], y + frame[i + 2], clip, Graphics.TOP | Graphics.LEFT, (byte) 0, layer);
			}
		}
	}

	/** Moves x by the anchor: HCENTER takes half of w, RIGHT all of it. */
	static int placeX(int x, int w, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			return x - w / 2;
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			return x - w;
		}
		return x;
	}

	static int placeY(int y, int h, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			return y - h / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			return y - h;
		}
		return y;
	}

	public static void render(Graphics g, int item) {
		int[] v = values[item];
		int x = placeX(v[0], v[2], v[4]);
		int y = placeY(v[1], v[3], v[4]);
		switch (kinds[item]) {
		case KIND_RECT:
			g.setColor(v[5]);
			if (v[8] != 0) {
				g.fillRect(x, y, v[2], v[3]);
			} else {
				g.drawRect(x, y, v[2], v[3]);
			}
			break;
		case KIND_ARC:
			g.setColor(v[5]);
			if (v[8] != 0) {
				g.fillArc(x, y, v[2], v[3], v[6], v[7]);
			} else {
				g.drawArc(x, y, v[2], v[3], v[6], v[7]);
			}
			break;
		case KIND_TEXT:
			g.setColor(v[5]);
			g.drawString(texts[item], v[0], v[1], v[4]);
			break;
		case KIND_REGION:
			Image image = getImage(v[5]);
			if (image != null && v[2] > 0 && v[3] > 0) {
				g.drawRegion(image, v[6], v[7], v[2], v[3], TRANSFORMS[v[8]], v[0], v[1], v[4]);
			}
			break;
		}
	}

	/** The image, loaded on first use and kept until released; null when it cannot be read. */
	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image == null) {
			String name = (String) names.get(key);
			if (name == null) {
				name = id + ".png";
			}
			try {
				InputStream in = MapCanvas.openResource(Effects.class, IMAGE_FOLDER + name);
				image = Image.createImage(in);
				in.close();
				images.put(key, image);
			} catch (Exception e) {
				System.out.println("image " + name);
				return null;
			}
		}
		return image;
	}

	/** Registers the names of a map's table as images 100 * block + j. */
	public static void loadImages(String[] list, int block) {
		for (int j = 0; j < list.length; j++) {
			Integer key = new Integer(100 * block + j);
			names.put(key, list[j]);
			images.remove(key);
		}
	}

	public static void releaseImage(int id) {
		images.remove(new Integer(id));
	}

	public static void releaseAllImages() {
		images.clear();
	}

	/**
	 * Boxes stand on their y, as the actors and items are drawn (BOTTOM | LEFT): (x, y, w, h) covers
	 * x to x + w and y - h to y.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 - h1 < y2 && y2 - h2 < y1;
	}

	public static boolean containsPoint(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y - h && py < y;
	}

	public static boolean hasFlag(short value, byte bit) {
		return (value >> bit & 1) != 0;
	}

	/** The box placed by the anchor lies at least partly inside the camera's view. */
	public static boolean checkHit(int x, int y, int w, int h, int anchor) {
		return intersects(placeX(x, w, anchor), placeY(y, h, anchor) + h, w, h, MapCanvas.cameraX, MapCanvas.cameraY + MapCanvas.viewHeight, MapCanvas.viewWidth, MapCanvas.viewHeight);
	}
}
