/*
 * Drives the darts game's menu screens from key events, paints whichever one is active, and stores
 * and restores the whole game state in a record store. openScreen moves between menu screens. It
 * swaps listIndex in and out of savedSelections, so that array keeps each list's last position,
 * and later screens read those positions as choices: game type at 6, chosen player at 7, player
 * types at 8 and 9, skills at 10 and 11, rules topic at 14. Key handlers switch on currentScreen
 * and change static cursor fields, and render dispatches on the same value to a paint method.
 * saveGame and loadGame write and read one record in a fixed field order, including ShootingGame's
 * fields, so both must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class DartsScreen extends Screen
{
	public static Image menuImage;
	public static Image backgroundImage = FontRenderer.loadImage("/-/2.png");

	public static int menuMode = 0;
	/**
	 * menuIndex is the main-menu entry shown. lastMenuIndex keeps the entry being slid out, so
	 * paintMainMenu can draw both labels during a slide.
	 */
	public static int menuIndex = 1, lastMenuIndex = 1;
	/**
	 * Selected row on the settings screen (screen 3); the Up and Down handlers never leave it at
	 * 1.
	 */
	public static int settingRow = 0;
	/**
	 * These three are indices into optionTexts[1], optionTexts[1] and optionTexts[2]; the settings
	 * handlers wrap them within those lengths, and they are saved with the game.
	 */
	public static int soundOption = 1;
	public static int optionValue1 = 1;
	public static int gaugeOption = 1;
	/**
	 * Highlighted row on list screens; openScreen swaps it with savedSelections on every screen
	 * change.
	 */
	public static int listIndex = 0;
	/**
	 * Cell 0..27 of the symbol grid: column is gridCursor % 7 and row is gridCursor / 7.
	 */
	public static int gridCursor = 0;

	/**
	 * While true, left and right on the main menu skip entry 0; the value is stored in and
	 * restored from the save.
	 */
	public static boolean noOpenGame = true;
	public static boolean stateFlag = false;

	/**
	 * Holds -1 until the first openScreen call, which treats it as 0 and plays no sound.
	 */
	private static int currentScreen = -1;
	/**
	 * slideFrame is 0 when the menu label is still and 1 to 5 while it slides; it advances once
	 * per paint.
	 */
	private static int slideFrame = 0, slideFrameCount = 6;

	/**
	 * Text ids listed by paintItemScroll; their count bounds listIndex in onDown.
	 */
	public static int[] currentItems;
	public static int headerIndex = 0;
	/**
	 * returnScreens[i] is the screen Back leads to from screen i. savedSelections[i] is the
	 * listIndex last left on screen i.
	 */
	public static final int[] returnScreens = new int[20], savedSelections = new int[20];
	/**
	 * Picks the soft-key labels in paintItemScroll, from 0 to 3.
	 */
	public static int itemMode = 0;
	public static boolean needsRedraw = true;
	/**
	 * Each player's entered name as Integer grid-cell indices, at most 6 each.
	 */
	public static final Vector[] playerNames = { new Vector(), new Vector() };
	public static Vector textLines = null;
	/**
	 * Text lines that fit the scroll area; for example, a font height of 14 gives 161 / 14 = 11
	 * rows.
	 */
	public static int visibleRows = 161 / fontHeight;
	/**
	 * First wrapped line shown on the text screens 1 and 15.
	 */
	public static int listOffset = 0;
	public static byte[] recordBytes = new byte[512];
	public static RecordStore recordStore;

	/**
	 * Loads the save first, so the stored noOpenGame decides whether menu entry 0 starts selected.
	 */
	public DartsScreen() {
		loadGame();
		menuIndex = noOpenGame ? 1 : 0;
	}

	/**
	 * Loads the menu image on first use only; onEnter calls it before any paint.
	 */
	public static void loadMenuImage() {
		if(menuImage == null)
			menuImage = FontRenderer.loadImage("/-/MENU.png");
	}

	/**
	 * Switches to screen index. It stores the current list position, restores the one last used
	 * there, prepares that screen's items or wrapped text, and records where Back leads.
	 */
	public static void openScreen(int index)
	{
		if (currentScreen != -1) {
			SoundPlayer.playSound(4);
		}
		else {
			currentScreen = 0;
		}

		needsRedraw = true;
		// This must run before the switch: cases 1, 8 and 9 read savedSelections[14] and [7],
		// which this line has just filled with the choice made on the screen being left.
		savedSelections[currentScreen] = listIndex;
		listIndex = savedSelections[index];

		switch (index) 
		{
			// Every return to the main menu writes the save.
			case 0:
				saveGame(); 
				break;
			case 1:
				// Wraps the rules text for the game type picked on screen 14 to a width of 198 px.
				textLines = FontRenderer.wrapText(ruleTexts[savedSelections[14]], 198, 0);
				break;
			case 4:
				itemMode = 0;
				currentItems = playMenuTexts;
				headerIndex = menuTexts[1];
				break;
			case 5:
				itemMode = 0;
				currentItems = setupMenuTexts;
				headerIndex = playMenuTexts[1];
				break;
			case 6:
				itemMode = 1;
				currentItems = gameTypeTexts;
				headerIndex = setupMenuTexts[1];
				break;
			case 7:
				itemMode = 0;
				currentItems = playerTexts;
				headerIndex = setupMenuTexts[2];
				break;
			case 8:
			case 9:
				itemMode = 1;
				currentItems = playerTypeTexts;
				headerIndex = playerTexts[savedSelections[7]];
				break;
			case 10:
			case 11:
				itemMode = 1;
				currentItems = skillTexts;
				if (index == 10)
					headerIndex = playerTexts[0];
				else
					headerIndex = playerTexts[1];
				break;
			case 15:
				textLines = FontRenderer.wrapText(65, 198, 0);
				break;
			case 14:
				itemMode = 3;
				currentItems = gameTypeTexts;
				headerIndex = menuTexts[menuIndex];
				break;
		}

		// The Back target is set only while the slot still holds 0, so later arrivals from other
		// screens leave it unchanged; the slots are also restored by loadGame.
		if (returnScreens[index] == 0) {
			returnScreens[index] = currentScreen;
		}

		currentScreen = index;
		// Text screens always open at their top line.
		listOffset = 0;
	}

	public final void onEnter() {
		loadMenuImage();
		needsRedraw = true;
	}

	public final void onExit() {
	}

	public void onLeft()
	{
		if (currentScreen == 0)
		{
			// Key presses are ignored mid-slide, so lastMenuIndex stays the label being drawn out.
			if (slideFrame != 0) {
				return;
			}
			lastMenuIndex = menuIndex;
			// Wraps left through the menu. While noOpenGame is true, entry 0 is skipped. For example,
			// with 6 entries, going left from 1 lands on 5.
			menuIndex = (menuIndex - 1 + menuTexts.length) % menuTexts.length;
			if (menuIndex == 0 && noOpenGame) {
				menuIndex = menuTexts.length - 1;
			}
			slideFrame = 1;
		}
		else if (currentScreen == 3)
		{
			switch (settingRow)
			{
				case 0:
					// At 0 this subtracts 1 - length, which adds length - 1; with length 3, 0
					// becomes 2. Any other value is decremented.
					soundOption -= ((soundOption == 0) ? 1 - optionTexts[1].length : 1);
					break;
				case 1:
					optionValue1 -= ((optionValue1 == 0) ? 1 - optionTexts[1].length : 1);
					break;
				case 2:
					gaugeOption -= ((gaugeOption == 0) ? 1 - optionTexts[2].length : 1);
					break;
			}
		}
		else if (currentScreen == 12) {
			// The cursor crosses row ends, so 7 goes to 6; only from cell 0 does adding 7 wrap to
			// cell 6.
			gridCursor--;
			if (gridCursor < 0) {
				gridCursor += 7;
			}
		}
	}

	public void onRight() 
	{
		if (currentScreen == 0)
		{
			if (slideFrame != 0) {
				return;
			}
			lastMenuIndex = menuIndex;
			// Wraps right; while noOpenGame is true, stepping from the last entry lands on 1
			// instead of 0.
			menuIndex = (menuIndex + 1) % menuTexts.length;
			if (menuIndex == 0 && noOpenGame) {
				menuIndex = 1;
			}
			slideFrame = 1;
		}
		else if (currentScreen == 3)
		{
			switch (settingRow)
			{
				case 0:
					// At the last value this adds 1 - length, so with length 3, value 2 returns to
					// 0.
					soundOption += ((soundOption == optionTexts[1].length - 1) ? 1 - optionTexts[1].length : 1);
					break;
				case 1:
					optionValue1 += ((optionValue1 == optionTexts[1].length - 1) ? 1 - optionTexts[1].length : 1);
					break;
				case 2:
					gaugeOption += ((gaugeOption == optionTexts[2].length - 1) ? 1 - optionTexts[2].length : 1);
					break;
			}
		}
		else if (currentScreen == 12)
		{
			gridCursor++;
			// The cursor stops at the last cell, 27, rather than wrapping.
			if (gridCursor >= 28) {
				gridCursor = 27;
			}
		}
	}

	public void onUp() {
		switch (currentScreen)
		{
			case 3:
				// Stops at row 0 and jumps over row 1, which paintSettings never draws.
				settingRow -= ((settingRow == 0) ? 0 : 1);
				if (settingRow == 1) {
					settingRow = 0;
				}
				break;
			case 1:
			case 15:
				listOffset -= ((listOffset == 0) ? 0 : 1);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 14:
				listIndex -= ((listIndex == 0) ? 0 : 1);
				break;
			case 12:
				// Moves the cursor up a row; from row 0, adding the 7 back leaves it where it was.
				gridCursor -= 7;
				if (gridCursor < 0) {
					gridCursor += 7;
				}
				break;
		}
	}

	public void onDown() {
		switch (currentScreen)
		{
			case 3:
				// Stops at the last row and jumps from row 0 straight to row 2.
				settingRow += ((settingRow == optionTexts[0].length - 1) ? 0 : 1);
				if (settingRow == 1) {
					settingRow = 2;
				}
				break;
			case 1:
			case 15:
				// Stops scrolling once the last line is visible. This keeps listOffset at or below
				// size - visibleRows, the max passed to paintScrollMarks.
				listOffset += (listOffset + visibleRows >= textLines.size()) ? 0 : 1;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 14:
				listIndex += ((listIndex == currentItems.length - 1) ? 0 : 1);
				break;
			case 12:
				// A step below row 3 is undone; for example, 24 goes to 31, which is row 4, and
				// returns to 24.
				gridCursor += 7;
				if (gridCursor / 7 >= 4) {
					gridCursor -= 7;
				}
				if (gridCursor >= 28) {
					gridCursor = 27;
				}
				break;
		}
	}

	public void onFire()
	{
		if (currentScreen == 0 && slideFrame != 0) {
			return;
		}
		switch (currentScreen)
		{
			case 0:
				// Entry 0 resumes play, entries 1 to 4 open the play, settings, rules and about
				// screens, and entry 5 quits.
				switch (menuIndex)
				{
					case 0:
						changeScreen(main.playScreen);
						break;
					case 1:
						openScreen(4);
						break;
					case 2:
						openScreen(3);
						break;
					case 3:
						openScreen(14);
						break;
					case 4:
						openScreen(2);
						break;
					case 5:
						saveGame();
						// The game is saved before the canvas stop flag is set, so the state
						// survives the exit.
						GameCanvas.stopped = true;
						break;
				}
				break;
			case 14:
				openScreen(1);
				break;
			case 4:
				switch (listIndex)
				{
					case 0:
						// The first play-menu item starts a game with the argument 100 at once;
						// the second opens setup.
						ShootingGame.startGame(100);
						changeScreen(main.playScreen);
						break;
					case 1:
						openScreen(5);
						break;
				}
				break;
			case 5:
				switch (listIndex)
				{
					case 0:
						openScreen(13);
						break;
					case 1:
						openScreen(6);
						break;
					case 2:
						openScreen(7);
						break;
				}
				break;
			case 6:
				// Picking a game type returns to setup; openScreen then stores the pick in
				// savedSelections[6].
				openScreen(5);
				break;
			case 7:
				switch (listIndex)
				{
					case 0:
						openScreen(8);
						break;
					case 1:
						openScreen(9);
						break;
				}
				break;
			case 8:
			case 9:
				switch (listIndex)
				{
					case 0:
						// Item 0 opens the name grid, and item 1 opens the skill list for the same
						// player: screen 10 from screen 8, screen 11 from screen 9.
						openScreen(12);
						break;
					case 1:
						if (currentScreen == 8) {
							openScreen(10);
						}
						else {
							openScreen(11);
						}
						break;
				}
				break;
			case 10:
			case 11:
				openScreen(7);
				break;
			case 12:
				// The last grid cell removes the most recent entry; the others append one (up to 6).
				int player = savedSelections[7];
				if (gridCursor < 27 && playerNames[player].size() < 6) {
					playerNames[player].addElement(new Integer(gridCursor));
				}
				else if (gridCursor == 27 && playerNames[player].size() > 0) {
					playerNames[player].removeElementAt(playerNames[player].size() - 1);
				}
				break;
			case 3:
				// Fire on the settings screen cycles the selected option forward.
				onRight();
				break;
		}
	}

	public void onSoftRight()
	{
		switch (currentScreen)
		{
			case 13:
				// Starts the match with the game type chosen on screen 6.
				ShootingGame.startGame(savedSelections[6]);
				changeScreen(main.playScreen);
				break;
			case 14:
				openScreen(15);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				// On these screens the right soft key acts as Fire.
				onFire();
				break;
		}

	}

	/**
	 * Back key: the rules text screens go to the rules list, the top-level screens go to the main
	 * menu, and the rest go to a fixed parent or to their stored returnScreens entry.
	 */
	public void onSoftLeft()
	{
		switch (currentScreen)
		{
			case 1:
			case 15:
				openScreen(14);
				break;
			case 4:
			case 14:
			case 2:
			case 3:
				openScreen(0);
				break;
			case 13:
				openScreen(5);
				break;
			case 12:
				openScreen(7);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				openScreen(returnScreens[currentScreen]);
				break;
		}
	}

	/**
	 * Any key marks the screen for repaint, which paintGrid needs in order to redraw.
	 */
	public void onKeyPressed(int key) {
		needsRedraw = true;
	}

	public final void render(Graphics g)
	{
		switch (currentScreen)
		{
			case 0:
				paintMainMenu(g);
				break;
			case 1:
			case 15:
				paintTextLines(g);
				break;
			case 2:
				paintAbout(g);
				break;
			case 3:
				paintSettings(g);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 14:
				paintItemScroll(g);
				break;
			case 12:
				paintGrid(g);
				break;
			case 13:
				paintMatch(g);
				break;
		}

		// Cleared after each paint; paintGrid only repaints while the flag is set or when
		// randomBelow(4) returns 0.
		needsRedraw = false;
	}

	public static void paintMainMenu(Graphics g)
	{
		resetClip(g);
		g.drawImage(menuImage, 0, 0, 0);

		if (slideFrame != 0)
		{
			int dir = 0;
			// Picks the slide direction: 1 moves the labels right and -1 moves them left. The
			// first two tests catch leaving entry 0 or 1 for the last entry, and the third catches
			// leaving the last entry for 0 or 1. Otherwise the index difference decides, so going
			// from 3 to 2 gives 1.
			if ((lastMenuIndex == 0 && menuIndex != 1) || (lastMenuIndex == 1 && (menuIndex != 2 && menuIndex != 0))) {
				dir = 1;
			}
			else if (lastMenuIndex == menuTexts.length - 1 && menuIndex != menuTexts.length - 2) {
				dir = -1;
			}
			else {
				dir = lastMenuIndex - menuIndex;
			}

			// The old label moves up to 104 px over 6 frames. The new label follows 104 px behind
			// it on the side it enters from, so each frame moves both by the same step.
			drawText(menuTexts[lastMenuIndex], 104 + dir * (slideFrame * 104) / slideFrameCount, 200, Graphics.BOTTOM | Graphics.HCENTER, g);
			drawText(menuTexts[menuIndex], 104 + dir * (slideFrame * 104) / slideFrameCount - dir * 104, 200, Graphics.BOTTOM | Graphics.HCENTER, g);
			// Repaints the menu image over both side strips of the lower half, hiding any label
			// parts outside the middle window from x 55 to 153.
			g.setClip(0, 104, 55, 104);
			g.drawImage(menuImage, 0, 0, 0);
			g.setClip(153, 104, 55, 104);
			g.drawImage(menuImage, 0, 0, 0);
			// Only frames 1 to 5 are drawn, with offsets of 17, 34, 52, 69 and 86 px; for example,
			// frame 3 gives 3 * 104 / 6 = 52. Frame 6 resets to 0.
			slideFrame++;
			if (slideFrame == slideFrameCount) {
				slideFrame = 0;
			}
		}
		else {
			drawText(menuTexts[menuIndex], 104, 200, Graphics.BOTTOM | Graphics.HCENTER, g);
		}
	}

	public static void paintTextLines(Graphics g)
	{
		paintBackground(g);
		drawSoftKeys(-1, softKeyTexts[1], g);
		int text = 0;
		if (currentScreen == 1)
		{
			// The rules text and title follow the game type chosen on screen 14.
			text = ruleTexts[savedSelections[14]];
			paintTitle(gameTypeTexts[savedSelections[14]], g);
		}
		if (currentScreen == 15)
		{
			text = 65;
			paintTitle(64, g);
		}
		drawTextList(text, 104, 28, Graphics.TOP | Graphics.HCENTER, 0, g, textLines, listOffset, visibleRows);
		// The max is the number of lines beyond one screen; with 20 lines and 11 rows the offset
		// runs 0..9.
		paintScrollMarks(104, 200, g, listOffset, textLines.size() - visibleRows);
	}

	public static void paintAbout(Graphics g)
	{
		paintBackground(g);
		paintTitle(menuTexts[menuIndex], g);
		drawSoftKeys(-1, softKeyTexts[0], g);
		// Centres the block vertically in 208 px; for example, 5 lines of 14 px start at (208 -
		// 70) / 2 = 69.
		int y = (208 - FontRenderer.getFontHeight(0) * aboutTexts.length) / 2;
		for (int i = 0; i < aboutTexts.length; i++)
			drawText(aboutTexts[i], 104, i * FontRenderer.getFontHeight(0) + y, Graphics.TOP | Graphics.HCENTER, 0, g);
	}

	public static void paintSettings(Graphics g)
	{
		paintBackground(g);
		paintTitle(menuTexts[menuIndex], g);
		drawSoftKeys(-1, softKeyTexts[0], g);
		// Rows start 40 px down and sit 50 px apart; row 1 is skipped before y advances, so row 2
		// is drawn at 50.
		g.translate(0, 40);
		int y = 0;
		for (int row = 0; row < optionTexts[0].length; row++)
		{
			if (row == 1) {
				continue;
			}
			drawText(optionTexts[0][row], 104, y, Graphics.TOP | Graphics.HCENTER, g);

			resetClip(g);
			// The selected row's box swaps the two colours.
			if (row != settingRow) {
				drawBox(64, y + fontHeight + 2, 80, fontHeight + 2, 0x888888, 0x444444, g);
			}
			else {
				drawBox(64, y + fontHeight + 2, 80, fontHeight + 2, 0x444444, 0xFFFFFF, g);
			}
			drawText(24, 56, y + fontHeight + 2, Graphics.TOP | Graphics.HCENTER, g);
			drawText(25, 152, y + fontHeight + 2, Graphics.TOP | Graphics.HCENTER, g);
			drawText((row == 0) ? optionTexts[1][soundOption] : ((row == 1) ? optionTexts[1][optionValue1] : optionTexts[2][gaugeOption]), 104, y + fontHeight + 2, Graphics.TOP | Graphics.HCENTER, g);
			y += 50;
		}
		// Undoes the translation so later painting starts from the origin.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	public static void paintBackground(Graphics g)
	{	
		resetClip(g);	
		g.setColor(0);
		// Fills the area below the background image black before drawing the image.
		g.fillRect(0, backgroundImage.getHeight(), 208, 208);	
		g.drawImage(backgroundImage, 0, 0, 0);
	}	

	public static void paintTitle(int text, Graphics g) {
		drawText(text, 204, 4, Graphics.TOP | Graphics.RIGHT, g);
	}	

	public static void paintItemScroll(Graphics g)
	{
		paintBackground(g);
		paintTitle(headerIndex, g);

		if (itemMode == 0) 
			drawSoftKeys(-1, softKeyTexts[1], g);
		else if (itemMode == 1)
			drawSoftKeys(softKeyTexts[2], softKeyTexts[1], g);
		else if (itemMode == 2)
			drawSoftKeys(softKeyTexts[2], softKeyTexts[0], g);
		else if (itemMode == 3)
			drawSoftKeys(softKeyTexts[3], softKeyTexts[0], g);
		
		// With a font height of 14, y is 115, the highlight box spans 99 to 117 and its centre is
		// 108.
		int y = 124 - fontHeight / 2 - 2;

		int sideRows = 3;

		resetClip(g);
		drawBox(54, y - fontHeight - 2, 100, fontHeight + 4, 0x444444, 0xFFFFFF, g);

		for (int i = 0; i < 7; i++)
		{
			// Seven rows are drawn with listIndex in the middle (i = 3) and three on each side;
			// rows outside the list stay blank. At i = 3, centerY equals the box centre: 115 - 7 =
			// 108 with a font height of 14.
			int row = listIndex - sideRows + i;
			if (row >= 0 && row < currentItems.length)
			{
				resetClip(g);
				int centerY = y - (fontHeight + 4) * (sideRows - i) - fontHeight / 2;
				drawText(currentItems[row], 104, centerY, Graphics.HCENTER | Graphics.VCENTER, g);
			}
		}
	}

	public static void paintGrid(Graphics g)
	{
		if (randomBelow(4) == 0) needsRedraw = true;
		if (!needsRedraw) return;

		int player = savedSelections[7];
		paintBackground(g);
		paintTitle(playerTexts[player], g);
		g.translate(0, 15);

		resetClip(g);
		drawBox(20, 22, 168, 14, 0x444444, 0xFFFFFF, g);
		// Passing 100 as idxIfEmpty stops paintName from drawing a placeholder while the name is
		// empty.
		paintName(playerNames[player], 30, 24, Graphics.TOP | Graphics.LEFT, g, 100);

		g.setColor(0);
		int curCol = gridCursor % 7;
		int curRow = gridCursor / 7;

		// 7 x 4 grid of symbols, the cursor cell is boxed
		for (int r = 0; r < 4; r++)
		{
			for (int c = 0; c < 7 && r * 7 + c < 28; c++)
			{
				// After the 15 px translate, cells are 27 px apart across and 37 px apart down.
				int x = 15 + c * 27;
				int y = 45 + r * 37;

				if (c == curCol && r == curRow)
				{
					resetClip(g);
					drawBox(x - 6, y - 1, 12, 13, 0x444444, 0xFFFFFF, g);
				}

				drawTextPart(47, r * 7 + c, 1, x, y, Graphics.TOP | Graphics.HCENTER, 0, g);
			}
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		drawSoftKeys(softKeyTexts[2], softKeyTexts[0], g);
	}

	public static void paintMatch(Graphics g)
	{
		paintBackground(g);
		paintTitle(gameTypeTexts[savedSelections[6]], g);
		drawSoftKeys(52, 53, g);
		g.translate(10, 40);
		int y = 0;
		int lineH = fontHeight + 2;
		drawText(playerTexts[0], 2, y, 0, g);
		y += lineH;

		drawText(playerTypeTexts[savedSelections[8]], 12, y, 0, g);
		// Player type 1 shows the chosen skill from savedSelections[10]; any other type shows the
		// entered name, with placeholder 0 when it is empty.
		if (savedSelections[8] == 1)
		{
			y += lineH;
			drawText(skillTexts[savedSelections[10]], 12, y, 0, g);
		}
		else
		{
			y += lineH;
			paintName(playerNames[0], 15, y, Graphics.TOP | Graphics.LEFT, g, 0);
		}

		// Three more line steps leave a gap before the second player's block.
		y += lineH;
		y += lineH;
		y += lineH;

		drawText(playerTexts[1], 2, y, 0, g);
		y += lineH;

		drawText(playerTypeTexts[savedSelections[9]], 12, y, 0, g);
		// The second player uses savedSelections[9] and [11] and placeholder 1.
		if (savedSelections[9] == 1) {
			drawText(skillTexts[savedSelections[11]], 12, y + lineH, 0, g);
		}
		else {
			paintName(playerNames[1], 15, y + lineH, Graphics.TOP | Graphics.LEFT, g, 1);
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	public static void paintName(Vector name, int x, int y, int anchor, Graphics g, int idxIfEmpty)
	{
		// An empty name draws emptyNameTexts[idxIfEmpty] only when the index is 0 or 1; larger
		// values draw nothing.
		if (name.size() == 0 && idxIfEmpty < 2)
		{
			drawText(emptyNameTexts[idxIfEmpty], x, y, anchor, g);
			return;
		}

		// With HCENTER the run of 9-px symbols is shifted left by half its width. For example, 4
		// symbols shift it 18 px.
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x -= 9 * name.size() / 2;
		}

		for (int i = 0; i < name.size(); i++)
		{
			// Each stored cell index picks the matching symbol from text 47, placed 9 px apart.
			drawTextPart(47, ((Integer)name.elementAt(i)).intValue(), 1, x + i * 9, y, anchor, 0, g);
		}
	}

	public static void paintScrollMarks(int x, int y, Graphics g, int value, int max)
	{
		// Draws nothing when all the text fits, that is when max is 0 or less.
		if (max <= 0) return;
		resetClip(g);
		g.setColor(0xFFFFFF);

		int height = 8;
		// Grey levels run 0..255 for value in 0..max. For example, value 4 and max 4 gives cBlack
		// = 1020/4 = 255 and cWhite = 0/4 = 0.
		int cBlack = (value << 8) - value;
		cBlack /= max;
		int cWhite = ((max - value) << 8) - (max - value);
		cWhite /= max;

		// Four rows form two triangles 7 px wide. Left of x, one narrows downward in cWhite and is
		// brightest at the top of the text; right of x, one widens downward in cBlack and is
		// brightest at the end.
		for (int i = 0; i < height / 2; i++)
		{
			g.setColor(cWhite, cWhite, cWhite);
			g.drawLine(x - height + i, y + i, x - height + i - 1 + height - 1 - 2 * i, y + i);
			g.setColor(cBlack, cBlack, cBlack);
			g.drawLine(x + 2 - i, y + i, x + 2 - i + 2 * i, y + i);
		}
	}

	/**
	 * Serialises menu choices, names and ShootingGame's state into one byte array, then replaces
	 * the whole store with a single record. The field order must match loadGame, which reads by
	 * position.
	 */
	public static void saveGame()
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);

		try {
			// A marker that loadGame checks before reading the rest.
			out.writeInt(234);

			for (int i = 0; i < returnScreens.length; i++) {
				out.writeInt(returnScreens[i]);
			}
			for (int i = 0; i < savedSelections.length; i++) {
				out.writeInt(savedSelections[i]);
			}

			// Each name is padded to 6 ints with -1, which loadGame drops, so the name slots
			// always take 12 ints.
			for (int i = 0; i < 6; i++)
			{
				if (playerNames[0].size() <= i) {
					out.writeInt(-1);
				}
				else {
					out.writeInt(((Integer)playerNames[0].elementAt(i)).intValue());
				}
			}
			for (int i = 0; i < 6; i++)
			{
				if (playerNames[1].size() <= i) {
					out.writeInt(-1);
				}
				else {
					out.writeInt(((Integer)playerNames[1].elementAt(i)).intValue());
				}
			}
			out.writeInt(ShootingGame.screenState);
			out.writeInt(ShootingGame.gameMode);
			out.writeInt(ShootingGame.currentPlayer);
			out.writeInt(ShootingGame.playerTypes[0]);
			out.writeInt(ShootingGame.playerTypes[1]);

			for (int i = 0; i < ShootingGame.shotScores[0].length; i++) {
				out.writeInt(ShootingGame.shotScores[0][i]);
			}
			for (int i = 0; i < ShootingGame.shotScores[1].length; i++) {
				out.writeInt(ShootingGame.shotScores[1][i]);
			}
			out.writeInt(ShootingGame.playerScores[0]);
			out.writeInt(ShootingGame.playerScores[1]);
			out.writeInt(ShootingGame.playerShots[0]);
			out.writeInt(ShootingGame.playerShots[1]);
			out.writeInt(ShootingGame.shotIndex);
			out.writeInt(ShootingGame.lastShot);
			out.writeInt(soundOption);
			out.writeInt(optionValue1);
			out.writeInt(gaugeOption);
			out.writeBoolean(noOpenGame);
			System.out.println("G " + noOpenGame);
			for (int r = 0; r < ShootingGame.positions.length; r++) {
				for (int c = 0; c < ShootingGame.positions[r].length; c++) {
					out.writeInt(ShootingGame.positions[r][c]);
				}
			}
			for (int r = 0; r < ShootingGame.scaledPositions.length; r++) {
				for (int c = 0; c < ShootingGame.scaledPositions[r].length; c++) {
					out.writeInt(ShootingGame.scaledPositions[r][c]);
				}
			}
			for (int i = 0; i < ShootingGame.previousPositions.length; i++) out.writeInt(ShootingGame.previousPositions[i]);
			
			for (int i = 0; i < ShootingGame.hitMarks.length; i++) {
				for (int j = 0; j < ShootingGame.hitMarks[i].length; j++) 
					out.writeInt(ShootingGame.hitMarks[i][j]);
			}
			out.writeInt(ShootingGame.frame);
			out.writeInt(ShootingGame.dartX);
			out.writeInt(ShootingGame.dartY);
			out.writeInt(ShootingGame.launchX);
			out.writeInt(ShootingGame.launchY);
			out.writeInt(ShootingGame.hitX);
			out.writeInt(ShootingGame.hitY);
			out.writeInt(ShootingGame.resultSound);
			try {
				// Deleting first makes the new record the store's first one, record id 1, which
				// loadGame reads. A failure here, such as no store existing before the first save,
				// is only printed.
				RecordStore.deleteRecordStore("Darts");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			recordStore = RecordStore.openRecordStore("Darts",true);
			try {
				recordStore.addRecord(buffer.toByteArray(), 0, buffer.size());
			} finally {
				// The store is closed even when addRecord throws.
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores what saveGame wrote, reading the fields in the same order.
	 */
	public static void loadGame()
	{
		try
		{

			// With create set to false, a missing store throws and is caught below, leaving every
			// field at its default.
			recordStore = RecordStore.openRecordStore("Darts",false);
			try {
				recordBytes = recordStore.getRecord(1);
			} finally {
				recordStore.closeRecordStore();
			}
			ByteArrayInputStream buffer = new ByteArrayInputStream(recordBytes);
			DataInputStream input = new DataInputStream(buffer);
			int marker = input.readInt();
			// With the wrong marker, this returns before any state is changed.
			if(marker!=234) return;
			for (int i = 0; i < returnScreens.length; i++) {
				returnScreens[i] = input.readInt();
			}
			for (int i = 0; i < savedSelections.length; i++) {
				savedSelections[i] = input.readInt();
			}
			// Names are rebuilt from scratch, and the -1 padding slots are skipped, so a 3-symbol
			// name comes back with size 3.
			playerNames[0].removeAllElements();
			playerNames[1].removeAllElements();
			for (int i = 0; i < 6; i++) {
				int a = input.readInt();
				if (a < 0) {
					continue;
				}
				playerNames[0].addElement(new Integer(a));
			}
			for (int i = 0; i < 6; i++) {
				int b = input.readInt();
				if (b < 0) {
					continue;
				}
				playerNames[1].addElement(new Integer(b));
			}
			// The ShootingGame loops use the current array lengths, which must equal those at save
			// time for later fields to line up.
			ShootingGame.screenState = input.readInt();
			ShootingGame.gameMode =  input.readInt();
			ShootingGame.currentPlayer = input.readInt();
			ShootingGame.playerTypes[0] = input.readInt();
			ShootingGame.playerTypes[1] = input.readInt();
			for (int i = 0; i < ShootingGame.shotScores[0].length; i++) {
				ShootingGame.shotScores[0][i] = input.readInt();
			}
			for (int i = 0; i < ShootingGame.shotScores[1].length; i++) {
				ShootingGame.shotScores[1][i] = input.readInt();
			}
			ShootingGame.playerScores[0] = input.readInt();
			ShootingGame.playerScores[1] = input.readInt();
			ShootingGame.playerShots[0] = input.readInt();
			ShootingGame.playerShots[1] = input.readInt();
			ShootingGame.shotIndex = input.readInt();
			ShootingGame.lastShot = input.readInt();
			soundOption = input.readInt();
			optionValue1 = input.readInt();
			gaugeOption = input.readInt();
			// The restored value decides whether the constructor selects menu entry 0.
			noOpenGame = input.readBoolean();
			System.out.println("G " + noOpenGame);
			for (int r = 0; r < ShootingGame.positions.length; r++) {
				for (int c = 0; c < ShootingGame.positions[r].length; c++) {
					ShootingGame.positions[r][c] = input.readInt();
				}
			}
			for (int r = 0; r < ShootingGame.scaledPositions.length; r++) {
				for (int c = 0; c < ShootingGame.scaledPositions[r].length; c++) {
					ShootingGame.scaledPositions[r][c] = input.readInt();
				}
			}
			for (int i = 0; i < ShootingGame.previousPositions.length; i++) ShootingGame.previousPositions[i] = input.readInt();
			
			for (int i = 0; i < ShootingGame.hitMarks.length; i++) {
				for (int j = 0; j < ShootingGame.hitMarks[i].length; j++) 
					ShootingGame.hitMarks[i][j] = input.readInt();
			}
			ShootingGame.frame = input.readInt();
			ShootingGame.dartX = input.readInt();
			ShootingGame.dartY = input.readInt();
			ShootingGame.launchX = input.readInt();
			ShootingGame.launchY = input.readInt();
			ShootingGame.hitX = input.readInt();
			ShootingGame.hitY = input.readInt();
			ShootingGame.resultSound = input.readInt();
			
			System.out.println("LoadGame "+recordBytes.length);
			System.out.println("GamaType "+ShootingGame.gameMode);
			System.out.println("PlayerType "+ShootingGame.playerTypes[0]+" "+ShootingGame.playerTypes[1]);
			System.out.println("Score "+ShootingGame.playerScores[0]+" "+ShootingGame.playerScores[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
