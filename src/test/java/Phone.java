import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts MainMidlet the way the host does, inside MicroEmulator without a window, and presses keys
 * through the canvas the program created.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet once per test JVM and waits for the splash to hand over to the menu. */
	static synchronized void start() throws Exception {
		if (GameCanvas.instance == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainMidlet"});
		}
		waitFor(() -> shown() == MainMidlet.menuScreen);
	}

	static Object shown() throws Exception {
		return get(GameCanvas.class, "currentScreen");
	}

	static int menuScreen() throws Exception {
		return ((Integer) get(DartsScreen.class, "currentScreen")).intValue();
	}

	static Object get(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Presses and releases a key, then lets the frames that handle it and any slide or transition run. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			GameCanvas.instance.keyPressed(key);
			GameCanvas.instance.keyReleased(key);
			waitFor(() -> !GameCanvas.hasPressedKeys() && !GameCanvas.hasReleasedKeys());
			Thread.sleep(250);
		}
	}

	static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + shown() + ", busy " + ((Screen) shown()).busy
						+ ", game state " + ShootingGame.screenState);
			}
			Thread.sleep(20);
		}
	}

	/** The record "Darts" as the program saved it. */
	static byte[] savedRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("Darts", false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}
}
