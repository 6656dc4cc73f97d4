import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * renderFrame drives transitions, frame pacing and key dispatch before calling render.
 */
public abstract class Screen {

	/**
	 * These are computed once, when the class initializes. If fonts 0 and 1 are not loaded by
	 * then, they come out as 0 and 3.
	 */
	public static final int fontHeight = FontRenderer.getFontHeight(0);
	public static final int footerHeight = FontRenderer.getFontHeight(1) + 3;

	private long lastUpdate = System.currentTimeMillis();
	private long now;
	// Limits frame redraw rate (generally for use with animations or limiting
	// button bursting).
	public long frameDelay = 10L; // The delay used in rendering.
	/**
	 * This is copied once, at class initialization, and stays null if no GameCanvas was built
	 * before then.
	 */
	public static final MainMidlet main = GameCanvas.main;

	public boolean busy = false;

	/** Transitional states during loading screen and other transitions. */
	public static int transitionState = 0;

	/** Keeps the screen that will show after the current screen transitions. */
	public static Screen nextScreen = null;

	/** Text ids of the left and right soft keys, drawn at the bottom corners; -1 draws nothing. */
	public static int leftSoftKeyText = -1;
	public static int rightSoftKeyText = -1;

	private static final Random random = new Random();
	/** Draw clip rect. */
	public static final int[] fullClip = {0, 0, 208, 208};
	public static final int[] menuTexts = {0, 1, 2, 3, 4, 5};
	public static final int[] softKeyTexts = {6, 7, 8, 9};
	public static final int[] aboutTexts = {10, 11, 12, 13, 14, 15};
	public static final int[][] optionTexts = {{16, 17, 18}, {19, 20}, {21, 22, 23}};
	public static final int[] gameTypeTexts = {26, 32, 34};
	public static final int[] playMenuTexts = {38, 39};
	public static final int[] setupMenuTexts = {40, 41, 42};
	public static final int[] playerTexts = {43, 44};
	public static final int[] playerTypeTexts = {45, 46};
	public static final int[] skillTexts = {49, 50, 51};
	public static final int[] ruleTexts = {61, 62, 63};
	public static final int[] emptyNameTexts = {66, 67};

	/**
	 * A transition takes three steps. State 0 records the target, renderFrame shows the loading
	 * bar and moves to 2, and the call in state 2 swaps. Calls made while in state 1 are ignored.
	 */
	public final void changeScreen(Screen s) {
		if (transitionState == 0) {
			transitionState = 1;
			nextScreen = s;
		} else if (transitionState == 1) {
			return;
		} else {
			// Cleared first: serviceRepaints may already draw a frame of the new screen, which would
			// otherwise swap again and mark the new screen busy.
			transitionState = 0;
			// The old screen is marked busy before it leaves, so any later renderFrame on it draws
			// nothing.
			s.busy = false;
			this.busy = true;
			s.onEnter();
			GameCanvas.setCurrentScreen(s);
			GameCanvas.instance.serviceRepaints();
			this.onExit();
		}
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void onKeyHeld(int keyCode) {
	}

	private void dispatchKey(int keyCode) {
		// The digit keys and the negative codes go to the same handlers. Other codes reach only
		// onKeyPressed.
		switch (keyCode) {
			case Canvas.KEY_NUM2 :
			case -1 : // up arrow
				onUp();
				break;
			case Canvas.KEY_NUM4 :
			case -3 : // left arrow
				onLeft();
				break;
			case Canvas.KEY_NUM6 :
			case -4 : // right arrow
				onRight();
				break;
			case Canvas.KEY_NUM8 :
			case -2 : // down arrow
				onDown();
				break;
			case Canvas.KEY_NUM5 :
			case -5 : // select key
				onFire();
				break;
			case -6 : // left soft key
				onSoftLeft();
				break;
			case -7 : // right soft key
				onSoftRight();
				break;

		}
	}

	public void onLeft() {
	}

	public void onRight() {
	}

	public void onUp() {
	}

	public void onDown() {
	}

	public void onSoftRight() {
	}

	public void onSoftLeft() {
	}
	
	public void onFire() {
	}

	public final void renderFrame(Graphics g) {
		if (busy) {
			return;
		}
		// During a transition, only the loading bar is drawn and keys are not polled, so presses
		// wait in the queue.
		if (transitionState >= 1) {
			drawLoadingBar(g);
			if (transitionState == 2) {
				changeScreen(nextScreen);
			} else {
				transitionState++;
			}
			return;
		}
		now = System.currentTimeMillis();
		// Input is paced with drawing, so a long frameDelay also slows key handling. At most one
		// press and one release are handled per frame.
		if (now - lastUpdate < frameDelay) {
			return;
		}
		
		// A newly pressed key goes to onKeyPressed and to the matching
		// direction, fire or soft key handler.
		if (GameCanvas.hasPressedKeys()) {
			int p = pollPressedKey();
			onKeyPressed(p);
			dispatchKey(p);
		}
		// Gather information about any keys that may have been released.
		if (GameCanvas.hasReleasedKeys()) {
			int r = pollReleasedKey();
			onKeyReleased(r);
		}
		// Act on held keys according to their specific implementations
		// (if any).
		for (int k = 0; k < GameCanvas.keysDown.size(); k++) {
			int s = ((Integer) GameCanvas.keysDown.elementAt(k))
					.intValue();
			onKeyHeld(s);
		}
		// The timer advances only when a frame was actually handled.
		lastUpdate = now;
		render(g);
	}

	public abstract void render(Graphics g);

	private static int pollPressedKey() {
		return GameCanvas.popPressedKey();
	}

	private static int pollReleasedKey() {
		return GameCanvas.popReleasedKey();
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	public final static void drawSoftKeys(int newLeftText, int newRightText,
			Graphics g) {
		if (leftSoftKeyText != newLeftText) {
			leftSoftKeyText = newLeftText;
		}
		if (rightSoftKeyText != newRightText) {
			rightSoftKeyText = newRightText;
		}
		// The ids persist in the statics. A negative id draws nothing.
		if (leftSoftKeyText >= 0) {
			drawText(leftSoftKeyText, 1, 208, Graphics.BOTTOM | Graphics.LEFT, 0, g);
		}
		if (rightSoftKeyText >= 0) {
			drawText(rightSoftKeyText, 207, 208, Graphics.BOTTOM | Graphics.RIGHT, 0,
					g);
		}
	}

	public static int randomBelow(int to) {
		// A value of 0 for to throws ArithmeticException.
		return Math.abs(random.nextInt() % to);
	}

	/**
	 * Display a loading bar at the center of the screen.
	 */
	public static final void drawLoadingBar(Graphics g) {
		// The 60×20 box is centred on (104, 104), the middle of the 208-pixel screen, so it spans
		// x 74 to 134 and y 94 to 114.
		int w = 60;
		int h = 20;
		resetClip(g);
		drawBox(104 - w / 2, 104 - h / 2, w, h, 0x444444, 0xFFFFFF, g);
		drawText(58, 104, 104, Graphics.HCENTER | Graphics.VCENTER, g);
	}

	/**
	 * Here clip is {x, y, width, height} of a region inside img, unlike the corner form used for
	 * text.
	 */
	public static final void drawImageInClip(Image img, int x, int y,
			int[] clip, Graphics g) {
		if (!setClipRect(x, y, clip[2], clip[3], g)) {
			return;
		}
		g.drawImage(img, x - clip[0], y - clip[1], Graphics.TOP
				| Graphics.LEFT);
	}

	public static final void drawImageAnchored(Image img, int ix, int iy,
			int[] clip, int anchor, Graphics g) {
		// The anchor uses the region size, and RIGHT wins over HCENTER. For example, width 20 with
		// HCENTER moves ix back by 10.
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			ix -= clip[2];
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			ix -= (clip[2]) >> 1;
		}
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			iy -= clip[3];
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			iy -= (clip[3]) >> 1;
		}
		if (!setClipRect(ix, iy, clip[2], clip[3], g)) {
			return;
		}
		g.drawImage(img, ix - clip[0], iy - clip[1], Graphics.TOP
				| Graphics.LEFT);
	}

	public static final void drawBox(int boxX, int boxY, int boxW, int boxH,
			int fillColor, int lineColor, Graphics g) {
		g.setColor(fillColor);
		g.fillRect(boxX, boxY, boxW, boxH);
		g.setColor(lineColor);
		g.drawRect(boxX, boxY, boxW, boxH);
	}

	public static final boolean setClipRect(int clipX, int clipY, int clipW,
			int clipH, Graphics g) {
		return FontRenderer.clipToRect(clipX, clipY, clipW, clipH, g);
	}

	/**
	 * This only resets the clip to the whole 208×208 screen; it draws nothing.
	 */
	public static final void resetClip(Graphics g) {
		setClipRect(0, 0, 208, 208, g);
	}

	public final static void drawText(int textIndex, int xPos, int yPos,
			int anchor, Graphics g) {
		FontRenderer.drawString(g, 0, textIndex, xPos, yPos, anchor, fullClip);
	}

	public final static void drawText(int textIndex, int xPos, int yPos,
			int anchor, int font, Graphics g) {
		FontRenderer.drawString(g, font, textIndex, xPos, yPos, anchor,
				fullClip);
	}

	/**
	 * v holds {start, length} lines from wrapText. At most lineCount lines are drawn from
	 * firstLine, clamped to v.size().
	 */
	public final static void drawTextList(int text, int x, int y,
			int anchor, int font, Graphics g, Vector v, int firstLine,
			int lineCount) {
		int yPosn = y;
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			// Vertical anchoring counts every line in v, not only the drawn ones. For example, 6
			// lines of height 10 with BOTTOM start 60 above y.
			yPosn -= v.size() * FontRenderer.getFontHeight(font);
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			yPosn -= v.size() * FontRenderer.getFontHeight(font) / 2;
		}
		int[] elementRect;

		int nl = firstLine + lineCount;
		if (nl > v.size()) {
			nl = v.size();
		}

		for (int i = firstLine; i < nl; i++) {
			elementRect = (int[]) v.elementAt(i);

			drawTextPart(text, elementRect[0], elementRect[1], x, yPosn,
					anchor, font, g);

			yPosn += FontRenderer.getFontHeight(font);
		}

	}

	public final static void drawTextPart(int text, int offset, int length,
			int xPos, int yPos, int anchor, int font, Graphics g) {
		FontRenderer.drawStringPart(g, font, text, offset, length, xPos, yPos,
				anchor, fullClip);
	}

	public static void drawNumber(int number, int xPos, int yPos, int anchor,
			int font, Graphics g) {
		if (number < 0) {
			number = 0;
		}
		// Negative numbers draw as 0. Each digit cell is 6 px wide in font 0 and 5 in the others.
		int[] placeValues = new int[]{1000000, 100000, 10000, 1000, 100, 10, 1,};
		int[] num = new int[placeValues.length];
		int charWidth = font == 0 ? 6 : 5;
		int numLength = 0;
		for (int j = 0; j < placeValues.length; j++) {
			if (number >= placeValues[j]) {
				num[j] = number / placeValues[j];
				number %= placeValues[j];
				// The length is fixed at the first nonzero digit, and later zero digits still draw
				// because num defaults to 0. For example, 305 gives 3 digits, 18 px wide in font 0.
				if (numLength == 0) {
					numLength = placeValues.length - j;
				}
			}
		}
		// The value 0 has no nonzero digit, so it draws as a single digit.
		if (numLength == 0) {
			numLength = 1;
		}
		int numWidth = numLength * charWidth;
		int vAlign = 0;
		int hAlign = 0;
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			hAlign = Graphics.RIGHT;
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			hAlign = Graphics.HCENTER;
		}
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			vAlign = Graphics.BOTTOM;
		} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			vAlign = Graphics.VCENTER;
		}

		if (hAlign == Graphics.HCENTER) {
			xPos -= numWidth / 2;
		} else if (hAlign == Graphics.RIGHT) {
			xPos -= numWidth;
		}
		for (int i = 0; i < numLength; i++) {
			// string 48 holds the digits, indexed by digit value
			drawTextPart(48, num[(i + placeValues.length - numLength)], 1, xPos
					+ i
					* charWidth, yPos, vAlign | Graphics.LEFT, font,
					g);
		}
	}

}
