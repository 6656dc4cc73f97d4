/*
 * A full-screen canvas that buffers key events for the current Screen and drives its frames.
 * keyPressed and keyReleased fill queues that Screen.renderFrame drains through hasPressedKeys,
 * popPressedKey and their release pair, while keysDown lists the keys still held. paint calls the
 * current screen's renderFrame at most once every 40 ms and keeps requesting repaints. run also
 * repaints every 20 ms until stop sets stopped, after which destroyApp is called.
 */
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

	public static final Vector keysDown = new Vector();
	private static final Vector pressQueue = new Vector();
	private static final Vector releaseQueue = new Vector();
	public static MainMidlet main;

	public static boolean stopped = true;
	/**
	 * paint renders a frame only once the clock reaches this deadline, and delayNextPaint pushes
	 * it ahead.
	 */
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
	 * pressQueue holds presses not yet dispatched, and keysDown holds keys that are still down.
	 * A key already in either is ignored, so holding it yields one press.
	 */
	public final void keyPressed(int k) {
		lastInputTime = System.currentTimeMillis();
		if (!keysDown.contains(new Integer(k))
				&& !pressQueue.contains(new Integer(k))) {
			keysDown.addElement(new Integer(k));
			pressQueue.addElement(new Integer(k));
			// Past 10 queued presses the whole queue is dropped, though keysDown still lists the
			// key.
			if (pressQueue.size() > 10)
				pressQueue.removeAllElements();
		}
	}

	public final void keyReleased(int keyCode) {
		keysDown.removeElement(new Integer(keyCode));
		releaseQueue.addElement(new Integer(keyCode));
		if (releaseQueue.size() > 10)
			releaseQueue.removeAllElements();
	}

	/**
	 * Repeats only refresh lastInputTime; held keys reach screens through keysDown instead.
	 */
	public final void keyRepeated(int keyCode) {
		lastInputTime = System.currentTimeMillis();
	}

	public static void setCurrentScreen(Screen screen) {
		currentScreen = screen;
	}

	public final void paint(Graphics gr) {
		if (paused)
			return;
		try {
			if (stopped)
				return;
			// Between frames paint still sets colour and font and requests another repaint, so it
			// keeps itself running.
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
					Thread.sleep(20L);
				}
			}
		} catch (Exception e) {
			this.start();
		}
		main.destroyApp(true);
	}

	public void start() {
		stopped = false;
		this.repaint();
	}

	public static boolean hasPressedKeys() {
		return pressQueue.size() > 0;
	}

	public static boolean hasReleasedKeys() {
		return releaseQueue.size() > 0;
	}

	public static int popPressedKey() {
		// The newest press comes out first: for presses 2 then 4, 4 is popped first. The queue
		// must not be empty, since lastElement throws on an empty Vector, so callers check
		// hasPressedKeys first.
		int key = ((Integer) pressQueue.lastElement()).intValue();
		pressQueue.removeElement(pressQueue.lastElement());
		pressQueue.trimToSize();
		return key;
	}

	public static int popReleasedKey() {
		int k = ((Integer) releaseQueue.lastElement()).intValue();
		releaseQueue.removeElement(releaseQueue.lastElement());
		return k;
	}

	public static void delayNextPaint(long delay) {
		frameDeadline = System.currentTimeMillis() + delay;
	}

	public static void prepare() {
	}

	public static void clearKeys() {
		// Drops pending presses, pending releases and held keys together.
		keysDown.removeAllElements();
		pressQueue.removeAllElements();
		releaseQueue.removeAllElements();
	}

	public void commandAction(Command c, Displayable d) {
		// Priority 0 maps to the left soft key and any other priority to the right one.
		if (c.getPriority() == 0)
			currentScreen.onSoftLeft();
		else
			currentScreen.onSoftRight();
	}

}
