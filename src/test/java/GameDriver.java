import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet once in MicroEmulator's headless mode, past the splash the way a
 * user's run goes, and drives it with GameCanvas's key codes on the display's event thread.
 */
public class GameDriver {

	static boolean started;

	/** The screens seen while the game started, in order. */
	static Vector startScreens = new Vector();

	interface Condition {
		boolean holds();
	}

	static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
		long end = System.currentTimeMillis() + 60000;
		recordScreensUntil(0, end);
		key('1');
		recordScreensUntil(2, end);
	}

	/** Records each screen shown until the given one, which is recorded last. */
	static void recordScreensUntil(int screen, long end) {
		int last = startScreens.isEmpty() ? 99 : ((Integer) startScreens.lastElement()).intValue();
		while (GameCanvas.instance == null || GameCanvas.screenState != screen) {
			if (GameCanvas.instance != null && GameCanvas.screenState != last) {
				last = GameCanvas.screenState;
				startScreens.addElement(new Integer(last));
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("screen " + screen + " did not show");
			}
			sleep(2);
		}
		if (last != screen) {
			startScreens.addElement(new Integer(screen));
		}
	}

	static void waitFor(String what, Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (screen " + GameCanvas.screenState + ")");
			}
			sleep(2);
		}
	}

	static void waitForScreen(final int screen, long millis) {
		waitFor("screen " + screen, new Condition() {
			public boolean holds() {
				return GameCanvas.screenState == screen;
			}
		}, millis);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the task on the display's event thread, where paint and the keys run, and waits. */
	static void onGameThread(final Runnable task) {
		final boolean[] done = {false};
		final Throwable[] failure = {null};
		Display.getDisplay(GameMIDlet.instance).callSerially(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 10000;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					done.wait(100);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
	}

	/** Waits until the game loop has run n more frames. */
	static void frames(int n) {
		final int target = GameMIDlet.frameCount + n;
		waitFor(n + " frames", new Condition() {
			public boolean holds() {
				return GameMIDlet.frameCount >= target;
			}
		}, 200L * n + 5000);
	}

	static void key(final int code) {
		onGameThread(new Runnable() {
			public void run() {
				GameCanvas.instance.keyPressed(code);
			}
		});
	}

	static void release(final int code) {
		onGameThread(new Runnable() {
			public void run() {
				GameCanvas.instance.keyReleased(code);
			}
		});
	}

	static void press(int code) {
		key(code);
		frames(1);
		release(code);
		frames(1);
	}

	static void hold(int code, int n) {
		key(code);
		frames(n);
		release(code);
	}

	static Combat game() {
		return GameCanvas.instance.game;
	}

	static PlatformerActor player() {
		return game().player;
	}

	/** From any screen to the main menu with the choice settled. */
	static void toMenu() {
		start();
		if (GameCanvas.screenState != 2) {
			onGameThread(new Runnable() {
				public void run() {
					GameCanvas.keyFlags = 0;
					GameCanvas.setScreen((byte) 2);
				}
			});
		}
		waitFor("the settled menu", new Condition() {
			public boolean holds() {
				return GameCanvas.screenState == 2 && GameCanvas.introPhase == 2;
			}
		}, 20000);
	}

	/** Chooses a main menu item with -2 and opens it with -5. */
	static void choose(int item) {
		toMenu();
		while (GameCanvas.menuIndex != item) {
			press(-2);
			settleMenu();
		}
		press(-5);
	}

	/** Waits until the newly chosen menu button has slid in and keys are taken again. */
	static void settleMenu() {
		waitFor("the menu to settle", new Condition() {
			public boolean holds() {
				return GameCanvas.introPhase == 2;
			}
		}, 5000);
	}

	/** Loads a stage the way the shop does (mode, then the loading screen) and waits for play. */
	static void playStage(final int mode) {
		toMenu();
		onGameThread(new Runnable() {
			public void run() {
				Combat.score = 0;
				game().mode = (byte) mode;
				GameCanvas.setScreen((byte) 1);
			}
		});
		waitFor("play in mode " + mode, new Condition() {
			public boolean holds() {
				return GameCanvas.screenState == 7 || GameCanvas.screenState == 10;
			}
		}, 30000);
		skipDialogs();
	}

	static void skipDialogs() {
		while (GameCanvas.screenState == 10 || GameCanvas.screenState == 12) {
			press(-5);
		}
	}

	/** Loads a stage's map, player and enemies as the loading screen does, checks it, and leaves mode 0. */
	static void inStage(final int mode, final Runnable check) {
		onGameThread(new Runnable() {
			public void run() {
				game().mode = (byte) mode;
				game().loadStep(4);
				game().loadStep(6);
				game().loadStep(8);
				try {
					check.run();
				} finally {
					Combat.playerShots.removeAllElements();
					Combat.enemyShots.removeAllElements();
					game().mode = 0;
				}
			}
		});
	}

	/** Holds a direction until the player stands within 12 px of x. */
	static void walkTo(int x) {
		int code = player().posX < x ? -4 : -3;
		key(code);
		for (int i = 0; i < 400 && Math.abs(player().posX - x) > 12 && GameCanvas.screenState == 7; i++) {
			frames(1);
		}
		release(code);
		frames(2);
	}

	static void writeSave(int story, int mode, int score) throws Exception {
		clearStore();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(story);
		out.writeByte(mode);
		out.writeInt(score);
		RecordStore store = RecordStore.openRecordStore("COMBAT", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
	}

	static byte[] readSave() throws Exception {
		RecordStore store = RecordStore.openRecordStore("COMBAT", true);
		try {
			return store.getNumRecords() < 1 ? null : store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}
	}

	static void clearStore() {
		try {
			RecordStore.deleteRecordStore("COMBAT");
		} catch (Exception e) {
		}
	}
}
