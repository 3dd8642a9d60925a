import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the host starts. The first startApp shows the splash canvas (MapCanvas); when its
 * splash ends it calls prepareStart and completeStart, which build GameCanvas and run the game
 * loop.
 */
public class GameMIDlet extends MIDlet implements Runnable {

	/** Frames run by the game loop; MapCanvas, GameCanvas and Combat pace effects with it. */
	static int frameCount;

	static GameMIDlet instance;

	static final int FRAME_TIME = 64;

	GameCanvas canvas;

	boolean started;

	boolean running;

	public GameMIDlet() {
		instance = this;
	}

	protected void startApp() {
		if (!started) {
			started = true;
			final MapCanvas splash = new MapCanvas(this, 0, 0, 0);
			// The splash loop waits for isShown, so it starts once the display has shown it.
			Display.getDisplay(this).callSerially(new Runnable() {
				public void run() {
					splash.startThread();
				}
			});
		} else if (canvas != null) {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void prepareStart() {
		canvas = new GameCanvas();
	}

	public void completeStart() {
		Display.getDisplay(this).setCurrent(canvas);
		running = true;
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			frameCount++;
			canvas.repaint();
			canvas.serviceRepaints();
			long took = System.currentTimeMillis() - start;
			if (took < FRAME_TIME) {
				try {
					Thread.sleep(FRAME_TIME - took);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
