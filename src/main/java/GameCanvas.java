import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable,
		CommandListener {
	private static Screen currentScreen;

	public static GameCanvas instance;

	public static final Vector pressedKeys = new Vector();
	private static final Vector heldKeys = new Vector();
	private static final Vector releasedKeys = new Vector();
	public static MainMidlet main;

	public static boolean stopped = true;
	private static long frameDeadline = System.currentTimeMillis();
	private static long pauseStart = 0L;
	private static long resumeTime = 0L;
	private static long lastTick = 0L;
	private final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	private static long lastPaintTime;
	
	public static long lastInputTime = 0;
	public static boolean paused = false;
	
	public static Command[] commands = new Command[11];
	
	public GameCanvas(MainMidlet main) {
		this.main = main;
		instance = this;
	}

	public void showNotify() {
	}

	public void hideNotify() {
		SoundPlayer.stopSound();
	}

	/**
	 * heldKeys queues presses not yet dispatched, and pressedKeys holds keys that are still down.
	 * A key already in either is ignored, so holding it yields one press.
	 */
	public final void keyPressed(int k) {
		lastInputTime = System.currentTimeMillis();
		if (!pressedKeys.contains(new Integer(k))
				&& !heldKeys.contains(new Integer(k))) {
			pressedKeys.addElement(new Integer(k));
			heldKeys.addElement(new Integer(k));
			// More than 10 undelivered presses drops the whole queue instead of letting it grow.
			if (heldKeys.size() > 10)
				heldKeys.removeAllElements();
		}
	}

	public final void keyReleased(int keyCode) {
		pressedKeys.removeElement(new Integer(keyCode));
		releasedKeys.addElement(new Integer(keyCode));
		if (releasedKeys.size() > 10)
			releasedKeys.removeAllElements();
	}

	/**
	 * Repeats only count as activity; they never queue another press.
	 */
	public final void keyRepeated(int keyCode) {
		lastInputTime = System.currentTimeMillis();
		return;
	}

	public static void setCurrentScreen(Screen screen) {
		currentScreen = screen;
	}

	/**
	 * This draws a screen frame at most every 40 ms, then always requests the next repaint, which
	 * keeps the loop running. Once stopped, it destroys the app instead.
	 */
	public final void paint(Graphics gr) {
		if (paused)
			return;
		try {
			if (stopped)
				return;
			if ((System.currentTimeMillis() - frameDeadline) >= 0L) {
				delayNextPaint(40L);

				if (currentScreen != null) {
					currentScreen.renderFrame(gr);
				}
			}
			gr.setColor(0xffffff);
			gr.setFont(font);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		lastPaintTime = System.currentTimeMillis();
		if (!stopped)
			repaint();
		 else
			main.destroyApp(true);
	}

	public static void stop() {
		stopped = true;
	}

	public void run() {
		try {
			while (!stopped) {
				synchronized (this) {
					this.repaint();
					this.serviceRepaints();
					Thread.yield();
					Thread.currentThread().sleep(20L);
				}
			}
		} catch (Exception e) {
			this.start();
		}
		main.destroyApp(true);
	}

	/**
	 * Clearing the flag and asking for one repaint starts the loop, because paint requests each
	 * following repaint itself.
	 */
	public void start() {
		stopped = false;
		this.repaint();
	}

	/**
	 * This checks the queue of undelivered presses, not the keys currently down.
	 */
	public static boolean hasPressedKeys() {
		return heldKeys.size() > 0;
	}

	public static boolean hasReleasedKeys() {
		return releasedKeys.size() > 0;
	}

	/**
	 * Presses come off newest first. Vector.lastElement throws on an empty queue, so check
	 * hasPressedKeys first.
	 */
	public static int popPressedKey() {
		int key = ((Integer) heldKeys.lastElement()).intValue();
		// removeElement drops the first equal entry, which is this last one, because keyPressed
		// never queues a key twice.
		heldKeys.removeElement(heldKeys.lastElement());
		heldKeys.trimToSize();
		return key;
	}

	public static int popReleasedKey() {
		int k = ((Integer) releasedKeys.lastElement()).intValue();
		releasedKeys.removeElement(releasedKeys.lastElement());
		return k;
	}

	public static void delayNextPaint(long delay) {
		frameDeadline = System.currentTimeMillis() + delay;
	}

	public static void prepare() {
	}

	public static void clearKeys() {
		pressedKeys.removeAllElements();
		heldKeys.removeAllElements();
		releasedKeys.removeAllElements();
	}

	public void commandAction(Command c, Displayable d) {
		// Priority 0 maps to the left soft key; any other priority maps to the right one.
		if (c.getPriority() == 0)
			currentScreen.onSoftLeft();
		else
			currentScreen.onSoftRight();
	}

}
