/*
 * Drives the menu side of a bowling game on a MIDP canvas as a state machine keyed by the static
 * screen id in count. Key handlers (moveUp/Down/Left/Right, onFireKey, confirmSelection, onBack)
 * change cursors for the current screen and move between screens through changeScreen, which saves
 * and restores a cursor per screen and records back links. paint first steps through a countdown
 * in nextState that ends with a save and a return to the main menu, then draws the current screen.
 * saveGame and loadGame keep the settings, progress and score tables in one record store record,
 * writing and reading fields in the same fixed order. The score tables hold, per table, nine rows
 * of chosen pins and a score kept as decimal digits.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class BowlingGame extends BaseCanvas implements Runnable
{
	/**
	 * Id of the current screen; -1 means no screen has been shown yet, and changeScreen treats
	 * that first call differently.
	 */
	private static int count = -1;
	public static Image logoImage;
	public static Image upBoardImage = ImageLoader.loadImage("/--/upboard.png");
	public static Image arrowsImage = ImageLoader.loadImage("/--/arrows.png");
	public static Image avatarsImage;
	public static Image iconsImage;
	public static Image trophyImage;
	
	/**
	 * Six 40x40 cells as x, y, width, height in a sheet of three columns and two rows; a players[]
	 * value indexes this table, which is why the avatar cursor wraps within 0..5.
	 */
	public static final int[][] avatarRects = { { 00, 00, 40, 40 }, { 00, 40, 40, 40 }, { 40, 00, 40, 40 }, { 40, 40, 40, 40 }, { 80, 00, 40, 40 }, { 80, 40, 40, 40 } };
	
	public static int[][] arrowRects = { { 00, 00, 9, 14 }, { 9, 00, 9, 14 } };
	/**
	 * Five 35x35 frames in one strip, one per slot; slotStates and levelStates take their length
	 * from this table.
	 */
	public static int[][] ballRects = { { 00, 00, 35, 35 }, { 35, 00, 35, 35 }, { 70, 00, 35, 35 }, { 105, 00, 35, 35 }, { 140, 00, 35, 35 } };

	public static int menuIndex = 1;
	public static int prevMenuIndex = 1;
	public static int gameSettingsOrder = 0;
	public static int soundValueIndex = 1;
	public static int vibrationValueIndex = 1;
	public static int bonusValueIndex = 1;
	public static int buttonCursor = 0;
	public static int pinFrame = 0;
	public static int[] players = { 0, 1 };
	public static int currentIndex = 0;
	public static int ballIndex = 0;
	/**
	 * Per slot: 1 marks the current slot (blinking frame, picked by screen 21) and 2 draws a
	 * trophy over it. Starting a new game clears every slot and sets slot 0 to 1.
	 */
	public static int[] slotStates = new int[ballRects.length];
	public static int loadTicks = 0;
	public static int[] levelStates = new int[ballRects.length];
	public static int trophyType = 0;
	private static int animStep = 0;
	private static int speed = 6;
	public static boolean isReturn = true;
	public static boolean isQuit = false;
	/**
	 * Item ids listed by the current list screen, set in changeScreen; buttonCursor indexes it,
	 * and moveRight stops at its last entry.
	 */
	public static int[] currScreenHandler;
	public static int currScreenTitle = 0; 
	/**
	 * Per screen id, the screen it was first entered from, used by onBack. A stored 0 counts as
	 * unset, so such screens fall back to the main menu. With 30 slots here and in baseMenuIndex,
	 * screen ids must stay below 30.
	 */
	public static int[] baseScreenHandler = new int[30];
	/**
	 * Per screen id, the cursor last held on that screen. Other code reads it as the option picked
	 * there, e.g. baseMenuIndex[8] and [9] for each player's option and baseMenuIndex[14] for the
	 * chosen table.
	 */
	public static int[] baseMenuIndex = new int[30];
	public static int menuType = 0;
	public static boolean needsRedraw = true;
	public static final Vector[] selectedPins = { new Vector(), new Vector() };
	public static Vector gameSettingsHeaders = null;
	/**
	 * Number of rows of height lH that fit in 161 pixels; moveRight and drawScrollbar use it as
	 * the page size.
	 */
	public static int visibleCount = 161 / lH;
	public static int currentIndex2 = 0;
	public static BowlingGame pLink;
	/**
	 * Countdown for a delayed return to the main menu, stepped once per paint: 5 and 4 draw
	 * transition frames, 3 saves, and 2 calls changeScreen(0). The remaining 1 is cleared to 0 on
	 * the next paint.
	 */
	public static int nextState = 0;
	/**
	 * Three tables of nine rows. A pin row holds up to six pin ids with -1 for unused, or a
	 * negative marker in slot 0. The matching ball row holds the score as four digits, least
	 * significant first, padded with -1.
	 */
	public static int[][][] scorePins = new int[3][9][6];
	public static int[][][] scoreBalls = new int[3][9][4];
	public static int scoreIndex = 0;
	public static boolean needsBallSelect = false;
	public static boolean isNewGame = false;
	public static byte[] serializedState = new byte[512];
	public static RecordStore db;

	/**
	 * pLink is set first. The loops then reset every score row to no pins and score 0 (toBCD(0)
	 * gives 0,-1,-1,-1), and loadGame may overwrite all of that from storage. Afterwards the menu
	 * starts on item 1, or on item 0 when the loaded isReturn is false.
	 */
	public BowlingGame()
	{
		pLink = this;

		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 9; j++)
			{
				for (int k = 0; k < 6; k++)
					scorePins[i][j][k] = -1;
				scoreBalls[i][j] = toBCD(0);
			}
		loadGame();
		needsBallSelect = true;
		menuIndex = isReturn ? 1 : 0;
	}
	
	public static void loadImages()
	{
		// A null logoImage marks that none of the four images are loaded yet, so all four are
		// loaded together once.
		if (logoImage == null)
		{
			logoImage = ImageLoader.loadImage("/--/logo.png");
			iconsImage = ImageLoader.loadImage("/--/iconki.png");
			trophyImage = ImageLoader.loadImage("/--/kubok.png");		
			avatarsImage = ImageLoader.loadImage("/--/avatars.png");
		}
	}

	public static void newGame()
	{
	}

	/**
	 * Stores the cursor of the screen being left under its id, restores the cursor last used on
	 * the target, and then sets the target's list, title and layout. Entering screen 0 normally
	 * does not switch at once: it starts the nextState countdown and returns, leaving count
	 * unchanged. paint later calls this again with nextState 2, and that call goes through.
	 */
	public static void changeScreen(int newLogic)
	{
		// The first call (count -1), or any call made while the countdown runs, plays no sound and
		// treats the screen being left as screen 0.
		if ((count != -1) && (nextState == 0)) 
			SoundPlayer.play(4);
		else
			count = 0;
		needsRedraw = true;
		baseMenuIndex[count] = buttonCursor;
		buttonCursor = baseMenuIndex[newLogic];
		switch (newLogic)
		{
		case 0: // Основное меню
			// count != 0 keeps a repeated request from the menu itself from starting the
			// countdown.
			if (nextState == 0 && count != 0)
			{
				nextState = 5;
				return;
			}
			break;
		case 1:
			gameSettingsHeaders = ImageLoader.buildList(levelsCount[baseMenuIndex[14]], 188, 0);
			break;
		case 4:
			menuType = 0;
			currScreenHandler = settingsSubItems;
			currScreenTitle = settingTitles[1];
			break;
		case 5:
			menuType = 0;
			currScreenHandler = modGameOptions;
			currScreenTitle = settingsSubItems[0];
			break;
		case 7: // "Выбор игрока"
			menuType = 0;
			currScreenHandler = playerNames;
			currScreenTitle = modGameOptions[1];
			break;
		case 8:
		case 9:
			menuType = 1;
			currScreenHandler = playerOptions;
			currScreenTitle = playerNames[currentIndex];
			break;
		case 10:
		case 11:
			menuType = 1;
			currScreenHandler = levelHeaders;
			if (newLogic == 10)
				currScreenTitle = playerNames[0];
			else
				currScreenTitle = playerNames[1];
			break;
		case 12:
			menuType = 0;
			currScreenHandler = scoreActions;
			currScreenTitle = playerNames[currentIndex];
			break;
		case 13:
			// On the versus screen, a player whose option on screen 8 or 9 is index 1 gets an
			// avatar computed by nextLevelId from the other player's avatar.
			if (baseMenuIndex[8] == 1)
				players[0] = nextLevelId(players[1], 6);
			if (baseMenuIndex[9] == 1)
				players[1] = nextLevelId(players[0], 6);
			break;
		case 14:
			menuType = 0;
			currScreenHandler = answerActions;
			currScreenTitle = settingTitles[menuIndex];
			// This screen always opens with the cursor on item 1, replacing the restored cursor.
			buttonCursor = 1;
			break;
		case 15:
			gameSettingsHeaders = ImageLoader.buildList(60, 188, 0);
			break;
		case 18:
			menuType = 0;
			currScreenHandler = settingBottomLabels;
			currScreenTitle = settingsSubItems[1];
			break;
		case 19:
			menuType = 2;
			currScreenHandler = currentSettings[2];
			currScreenTitle = settingTitles[2];
			break;
		case 21: // первый слот с состоянием 1
			// Puts ballIndex on the first slot in state 1. If no slot is in state 1, ballIndex
			// keeps its old value.
			for (int q = 0; q < slotStates.length; q++)
				if (slotStates[q] == 1)
				{
					ballIndex = q;
					break;
				}
			break;
		case 22:
			menuType = 0;
			currScreenHandler = scoreActions;
			currScreenTitle = 33;
			break;
		}
		// Only the first entry sets the back link, so later visits from elsewhere do not change
		// where Back leads. confirmSelection overwrites screen 12's link on purpose.
		if (baseScreenHandler[newLogic] == 0)
			baseScreenHandler[newLogic] = count;
		count = newLogic;
		// The list scroll position is reset on every screen change.
		currentIndex2 = 0;
		AltCanvas.animationFrames += 4;
	}

	public final void onShow()
	{
		loadImages();
		needsRedraw = true;
	}

	public final void onPause()
	{
	}

	public void moveUp()
	{
		switch (count)
		{
		case 0:
			// Input is ignored while the slide animation runs, because drawMenu needs
			// prevMenuIndex to stay fixed until animStep returns to 0.
			if (animStep != 0)
				return;
			prevMenuIndex = menuIndex;
			menuIndex = (menuIndex - 1 + settingTitles.length) % settingTitles.length;
			// When isReturn is set, item 0 is skipped. With 7 titles, going up from 1 gives 0,
			// which becomes 6.
			if (menuIndex == 0 && isReturn)
				menuIndex = settingTitles.length - 1;
			animStep = 1;
			break;
		case 3:
			switch (gameSettingsOrder)
			{
			case 0:
				// At index 0 the step subtracts (1 - length), which adds length - 1 and wraps to
				// the last entry. Other indexes step by 1.
				soundValueIndex -= soundValueIndex == 0 ? (1 - currentSettings[1].length) : 1;
				break;
			case 1:
				vibrationValueIndex -= vibrationValueIndex == 0 ? (1 - currentSettings[1].length) : 1;
				break;
			case 2:
				bonusValueIndex -= bonusValueIndex == 0 ? (1 - currentSettings[2].length) : 1;
				break;
			}
			break;
		case 16:
			// pinFrame indexes a grid of 34 cells in rows of 9 (ids 0..33). Up moves back one
			// cell, and 0 wraps to 8.
			pinFrame--;
			if (pinFrame < 0)
				pinFrame += 9;
			break;
		case 17:
			players[currentIndex]--;
			if (players[currentIndex] < 0)
				players[currentIndex] = 5;
			break;
		}
	}

	public void moveDown()
	{
		switch (count)
		{
		case 0:
			if (animStep != 0)
				return;
			prevMenuIndex = menuIndex;
			menuIndex = (menuIndex + 1) % settingTitles.length;
			// Mirrors moveUp: with isReturn set, wrapping from the last item lands on 1 instead of
			// 0.
			if (menuIndex == 0 && isReturn)
				menuIndex = 1;
			animStep = 1;
			break;
		case 3:
			switch (gameSettingsOrder)
			{
			case 0:
				soundValueIndex += soundValueIndex == currentSettings[1].length - 1 ? (1 - currentSettings[1].length) : 1;
				break;
			case 1:
				vibrationValueIndex += vibrationValueIndex == currentSettings[1].length - 1 ? (1 - currentSettings[1].length)
						: 1;
				break;
			case 2:
				bonusValueIndex += bonusValueIndex == currentSettings[2].length - 1 ? (1 - currentSettings[2].length) : 1;
				break;
			}
			break;
		case 16:
			pinFrame++;
			// Down moves forward one cell and stops at 33, the last cell.
			if (pinFrame >= 34)
				pinFrame = 33;
			break;
		case 17:
			players[currentIndex]++;
			if (players[currentIndex] >= 6)
				players[currentIndex] = 0;
			break;
		}
	}

	public void moveLeft()
	{
		switch (count)
		{
		case 12:
		case 22:
		case 18:
		case 19:
		case 14:
		case 11:
		case 10:
		case 9:
		case 8:
		case 7:
		case 6:
		case 5:
		case 4:
			// List screens step the cursor toward 0 and stop there; there is no wrap.
			buttonCursor -= buttonCursor == 0 ? 0 : 1;
			break;
		case 1:
			currentIndex2 -= currentIndex2 == 0 ? 0 : 1;
			break;
		case 15:
			currentIndex2 -= currentIndex2 == 0 ? 0 : 1;
			break;
		case 16:
			// Left moves up one row of 9. On the first row the subtraction is undone: 4 becomes -5
			// and then 4 again.
			pinFrame -= 9;
			if (pinFrame < 0)
				pinFrame += 9;
			break;
		case 3:
			// Option 1 is never focused: going left from 2 reaches 1 and then jumps to 0.
			// moveRight jumps from 0 to 2 the same way.
			gameSettingsOrder -= gameSettingsOrder == 0 ? 0 : 1;
			if (gameSettingsOrder == 1)
				gameSettingsOrder = 0;
			break;
		}
	}

	public void moveRight()
	{
		switch (count)
		{
		case 12:
		case 22:
		case 18:
		case 19:
		case 14:
		case 11:
		case 10:
		case 9:
		case 8:
		case 7:
		case 6:
		case 5:
		case 4:
			buttonCursor += buttonCursor == currScreenHandler.length - 1 ? 0 : 1;
			break;
		case 1:
			// Scrolls one row at a time and stops once the last page is visible, that is when
			// currentIndex2 + visibleCount reaches the list size.
			currentIndex2 += currentIndex2 + visibleCount >= gameSettingsHeaders.size() ? 0 : 1;
			break;
		case 15:
			currentIndex2 += currentIndex2 + visibleCount >= gameSettingsHeaders.size() ? 0 : 1;
			break;
		case 16:
			// Right moves down one row. A move past row 3 is undone (30 gives 39, which is row 4,
			// so back to 30), and a move landing on 34 is clamped to 33.
			pinFrame += 9;
			if (pinFrame / 9 >= 4)
				pinFrame -= 9;
			if (pinFrame >= 34)
				pinFrame = 33;
			break;
		case 3:
			gameSettingsOrder += gameSettingsOrder == currentSettings[0].length - 1 ? 0 : 1;
			if (gameSettingsOrder == 1)
				gameSettingsOrder = 2;
			break;
		}
	}

	/**
	 * Acts on the selected item of the current screen, mostly by choosing the next screen. Main
	 * menu item 0 goes to ball selection (21) while needsBallSelect is set, otherwise straight to
	 * the game screen whose id is GameScreen.listener.
	 */
	public void confirmSelection() // Действия огня
	{
		if ((count == 0) && (animStep != 0))
			return;
		switch (count)
		{
		case 0:
			switch (menuIndex)
			{
			case 0:
				// needsBallSelect starts true in the constructor, so the first play after start-up
				// always goes through screen 21.
				if (needsBallSelect)
				{
					changeScreen(21);
				}
				else
				{
					newGame();
					changeScreen(GameScreen.listener);
				}
				break;
			case 1:
				changeScreen(4);
				break;
			case 2:
				changeScreen(19);
				break;
			case 3:
				changeScreen(3);
				break;
			case 4:
				changeScreen(14);
				break;
			case 5:
				changeScreen(2);
				break;
			case 6:
				AltCanvas.isQuit = true;
				break;
			}
			break;
		case 3:
			moveDown();
			break;
		case 4:
			switch (buttonCursor)
			{
			case 0:
				// Item 0 keeps current progress. Item 1 starts over: every slot is cleared except
				// slot 0, which becomes current, and levelStates and trophyType are reset.
				isNewGame = false;
				changeScreen(5);
				break;
			case 1:
				isNewGame = true;
				for (int i = 0; i < slotStates.length; i++)
					slotStates[i] = 0;
				slotStates[0] = 1;
				trophyType = 0;
				for (int j = 0; j < levelStates.length; j++)
					levelStates[j] = 0;
				changeScreen(18);
				break;
			}
			break;
		case 5:
			switch (buttonCursor)
			{
			case 0:
				changeScreen(13);
				break;
			case 1:
				changeScreen(7);
				break;
			}
			break;
		case 6:
			changeScreen(5);
			break;
		case 7:
			currentIndex = buttonCursor;
			switch (buttonCursor)
			{
			case 0:
				changeScreen(8);
				break;
			case 1:
				changeScreen(9);
				break;
			}
			break;
		case 8:
		case 9:
			switch (buttonCursor)
			{
			case 0:
				// Both players' options open screen 12, so its back link follows the one it came from.
				baseScreenHandler[12] = count;
				changeScreen(12);
				break;
			case 1:
				if (count == 8)
					changeScreen(10);
				else
					changeScreen(11);
			}
			break;
		case 10:
		case 11:
			changeScreen(7);
			break;
		case 22:
			// Falls through into case 12 after choosing player 0, so edits made from screen 22
			// apply to the first player.
			currentIndex = 0;
		case 12:
			switch (buttonCursor)
			{
			case 0:
				changeScreen(16);
				break;
			case 1:
				changeScreen(17);
				break;
			}
			break;
		case 14:
			if (buttonCursor < 2)
				changeScreen(1);
			else
				changeScreen(15);
			break;
		case 16:
			// The six-pin limit is checked on the list of the player last picked on screen 7, or
			// on player 0 during a new game. A cell below 33 appends its id, and cell 33 removes
			// the last pin when there is one.
			int num = baseMenuIndex[7];
			if (isNewGame)
				num = 0;
			if (pinFrame < 33 && selectedPins[num].size() < 6)
				selectedPins[currentIndex].addElement(new Integer(pinFrame));
			else if (pinFrame == 33)
				if (selectedPins[currentIndex].size() > 0)
					selectedPins[currentIndex].removeElementAt(selectedPins[currentIndex].size() - 1);
			break;
		case 17:
			if (isNewGame)
				changeScreen(22);
			else
				changeScreen(12);
			break;
		case 18:
			switch (buttonCursor)
			{
			case 0:
				changeScreen(21);
				break;
			case 1:
				changeScreen(22);
				break;
			}
			break;
		case 19:
			scoreIndex = buttonCursor;
			changeScreen(20);
			break;
		case 21:
			needsBallSelect = false;
			newGame();
			// Slot 0 starts the game with startGame(1); any other slot calls resetGame. trophyType
			// is then copied into the game's totalBonus.
			if (ballIndex == 0)
				BowlingScreen.startGame(1);
			else
				BowlingScreen.resetGame();
			BowlingScreen.totalBonus = trophyType;
			changeScreen(GameScreen.listener);
			System.out.println("RT2 " + BowlingScreen.totalBonus + " " + trophyType);
			break;
		}
	}

	public void onFireKey()
	{
		// Screen 13 starts a game directly with startGame(0). The listed screens pass to
		// confirmSelection. Screens 1, 2, 15 and 20 ignore the fire key.
		switch (count)
		{
		case 21:
		case 22:
		case 19:
		case 18:
		case 17:
		case 16:
		case 14:
		case 12:
		case 11:
		case 10:
		case 9:
		case 8:
		case 7:
		case 6:
		case 5:
		case 4:
		case 3:
		case 0:
			confirmSelection();
			break;
		case 13:
			newGame();
			BowlingScreen.startGame(0);
			changeScreen(GameScreen.listener);
			break;
		}
	}

	public void onBack()
	{
		// Screens with a fixed parent name it here. Nested screens return through their recorded
		// back link. The main menu and any unlisted screen ignore Back.
		switch (count)
		{
		case 15:
		case 1:
			changeScreen(14);
			break;
		case 20:
			changeScreen(19);
			break;
		case 14:
		case 4:
		case 3:
		case 2:
			changeScreen(0);
			break;
		case 19:
			changeScreen(0);
			break;
		case 21:
			// Backing out of ball selection clears isReturn, so the menu shows and keeps item 0
			// and asks for ball selection again.
			isReturn = false;
			menuIndex = 0;
			needsBallSelect = true;
			changeScreen(0);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 18:
		case 22:
			// A link never recorded is 0, which leads to the main menu.
			changeScreen(baseScreenHandler[count]);
			break;
		case 16:
			if (isNewGame)
				changeScreen(22);
			else
				changeScreen(12);
			break;
		case 13:
			changeScreen(5);
			break;
		default:
			break;
		}
	}

	public void markDirty(int mode)
	{
		needsRedraw = true;
	}

	/**
	 * Each countdown step uses a whole paint call and draws nothing else. Starting from 5, four
	 * paints pass before a normal frame is drawn again.
	 */
	public final void paint(Graphics g)
	{
	    if (nextState == 5) // с 5 на 4
	    {
	        drawTransition(g);
	        nextState--;
	        return;
	    }
	    else if (nextState == 4) // с 4 на 3
	    {
	        drawTransition(g);
	        nextState--;
	        return;
	    }
	    else if (nextState == 3) // с 3 на 2
	    {
	        saveGame();
	        nextState--;
	        return;
	    }
	    else
	    {
	        if (nextState == 2) // с 2 на 1
	        {
	            changeScreen(0);
	            nextState--;
	            return;
	        }
	        else
	        {
	            if (nextState > 0)
	                nextState = 0;
	        }
	    }

	    // Отрисовка интерфейса
	    switch (count)
	    {
	    case 0:
	        drawMenu(g);
	        break;
	    case 1:
	    case 15:
	        drawScoreTables(g);
	        break;
	    case 2:
	        drawOptions(g);
	        break;
	    case 3:
	        drawGameOptions(g);
	        break;
	    case 4:
	    case 5:
	    case 18:
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    case 10:
	    case 12:
	    case 11:
	    case 14:
	    case 19:
	    case 22:
	        drawStatistics(g);
	        break;
	    case 13:
	        drawGameOptions2(g);
	        break;
	    case 16:
	        drawInformation(g);
	        break;
	    case 17:
	        drawGameInformation(g);
	        break;
	    case 20:
	        drawBallInformation(g);
	        break;
	    case 21:
	        drawPlayerStatistics(g);
	        break;
	    }

	    // Cleared only after drawing, because drawInformation and drawBallInformation skip drawing
	    // when it is already false.
	    needsRedraw = false;
	}

	public static void drawMenu(Graphics g_a)
	{
		resetGraphics(g_a);
		g_a.drawImage(logoImage, 0, 0, 0);
		
		// Slide between menu icons. The old icon moves from the centre by
		// speed2*animStep*208/speed, and the new one follows one screen width behind. With speed
		// 6, animStep 3 and speed2 1, the old icon is at 208 and the new one at 0.
		if (animStep != 0)
		{
			int speed2 = 0;
			// Wrapping around the ends (the first three tests) forces a fixed direction. Otherwise
			// the sign of prev - current gives it: going down from 1 to 2 gives -1.
			if (((prevMenuIndex == 0) && (menuIndex != 1)) || ((prevMenuIndex == 1) && (menuIndex != 2) && (menuIndex != 0)))
				speed2 = 1;
			else if ((prevMenuIndex == settingTitles.length - 1) && (menuIndex != settingTitles.length - 2))
				speed2 = -1;
			else
				speed2 = prevMenuIndex - menuIndex;
			
			drawIcon(settingTitles[prevMenuIndex], 104 + (speed2 * (animStep * 208) / speed), 
					206, 32 | 1, g_a);
			drawIcon(settingTitles[menuIndex], 104 + (speed2 * (animStep * 208) / speed) -
					(speed2 * 208), 206, 32 | 1, g_a);
			// The logo is redrawn in clip strips at both sides to cover icon edges that slide into
			// the side margins.
			g_a.setClip(0, 104, 24, 104);
			g_a.drawImage(logoImage, 0, 0, 0);
			g_a.setClip(184, 104, 24, 104);
			g_a.drawImage(logoImage, 0, 0, 0);
			animStep++;
			// Returning to 0 ends the animation and unblocks menu input.
			if (animStep == speed)
				animStep = 0;
		}
		else
			drawIcon(settingTitles[menuIndex], 104, 206, 32 | 1, g_a);

		drawFrame(arrowsImage, 17, 206, arrowRects[0], 4 | 32, g_a);
		drawFrame(arrowsImage, 191, 206, arrowRects[1], 8 | 32, g_a);
	}

	public static void drawScoreTables(Graphics g_a) // 1 и 15
	{
		drawBackground(g_a);
		drawHeading(-1, scoreHeadTexs[1], g_a);
		int i = 0;
		if (count == 1)
		{
			// Screen 1 sizes its list from the table picked on screen 14, the same value
			// changeScreen used to build gameSettingsHeaders.
			i = levelsCount[baseMenuIndex[14]];
			drawTitle(answerActions[baseMenuIndex[14]], g_a);
		}
		if (count == 15)
		{
			i = 60;
			drawTitle(59, g_a);
		}
		drawListPage(i, 104, 32, 16 | 1, 0, g_a, gameSettingsHeaders, currentIndex2, visibleCount);
		drawScrollbar(104, 200, g_a, currentIndex2, gameSettingsHeaders.size() - visibleCount);
	}

	public static void drawOptions(Graphics g_a) // 2
	{
		drawBackground(g_a);
		drawTitle(settingTitles[menuIndex], g_a);
		drawHeading(-1, scoreHeadTexs[0], g_a);
		// Centres the option lines vertically in the 208-pixel screen.
		int i = (208 - ImageLoader.getLineHeight(0) * gameSettingOptions.length) / 2;
		for (int q = 0; q < gameSettingOptions.length; q++)
			drawLabel(gameSettingOptions[q], 104, q * ImageLoader.getLineHeight(0) + i, 16 | 1, 0, g_a);
	}

	public static void drawGameOptions(Graphics g_a) // 3
	{
		drawBackground(g_a);
		drawTitle(settingTitles[menuIndex], g_a);
		drawHeading(scoreHeadTexs[5], scoreHeadTexs[0], g_a);
		g_a.translate(0, 38);
		int y = 0;

		for (int i2 = 0; i2 < currentSettings[0].length; i2++)
		{
			// Row 1 is neither drawn nor given space, so rows 0 and 2 sit at y 0 and 52 after the
			// 38-pixel shift. The focused row gets the second colour pair.
			if (i2 != 1)
			{
				drawIcon(currentSettings[0][i2], 104, y, 16 | 1, g_a);
				resetGraphics(g_a);
				if (i2 != gameSettingsOrder)
					drawBox(64, y + lH + 2, 80, lH + 2, 8947848, 4473924, g_a);
				else
					drawBox(64, y + lH + 2, 80, lH + 2, 4473924, 16777215, g_a);
				drawIcon(27, 56, y + lH + 2, 16 | 1, g_a);
				drawIcon(28, 152, y + lH + 2, 16 | 1, g_a);
				drawIcon((i2 == 0) ? currentSettings[1][soundValueIndex] : ((i2 == 1) ? currentSettings[1][vibrationValueIndex] : currentSettings[2][bonusValueIndex]), 104, y + lH + 2, 16 | 1, g_a);
				y += 52;
			}
		}
		// Undoes every translation by subtracting the current offsets, returning to the origin.
		g_a.translate(-g_a.getTranslateX(), -g_a.getTranslateY());
	}

	public static void drawBackground(Graphics g_a)
	{
		resetGraphics(g_a);
		g_a.setColor(0);
		g_a.fillRect(0, upBoardImage.getHeight(), 208, 208);
		g_a.drawImage(upBoardImage, 0, 0, 0);
	}

	public static void drawTitle(int mode, Graphics g_a) // Иконка Заголовка сверху
	{
		drawIcon(mode, 204, 8, 16 | 8, g_a);
	}

	public static void drawStatistics(Graphics g_a) // 4, 5, 18, 6, 7, 8, 9, 10, 12, 11, 14, 19, 22
	{
		drawBackground(g_a);
		drawTitle(currScreenTitle, g_a);
		if (menuType == 0)
		{
			drawHeading(scoreHeadTexs[2], scoreHeadTexs[1], g_a);
		}
		else if (menuType == 1)
		{
			drawHeading(scoreHeadTexs[2], scoreHeadTexs[1], g_a);
		}
		else if (menuType == 2)
		{
			drawHeading(scoreHeadTexs[2], scoreHeadTexs[0], g_a);
		}
		else if (menuType == 3)
		{
			drawHeading(scoreHeadTexs[3], scoreHeadTexs[0], g_a);
		}
		// The list is centred on the cursor. Row j = lastP (3) is the cursor item, drawn inside
		// the box at y, and up to three items show on each side with a step of lH + 4. For j = 0
		// the item is buttonCursor - 3 at y - 3*(lH+4) - lH/2. Indexes outside the list are
		// skipped.
		int y = 124 - (lH / 2) - 2;
		int lastP = 3;
		resetGraphics(g_a);
		drawBox(54, y - lH - 2, 100, lH + 4, 0x444444, 0xffffff, g_a);
		for (int j = 0; j < 7; j++)
		{
			int index = buttonCursor - lastP + j;
			if ((index >= 0) && (index < currScreenHandler.length))
			{
				resetGraphics(g_a);
				int posY = y - (lH + 4) * (lastP - j) - lH / 2;
				drawIcon(currScreenHandler[index], 104, posY, 1 | 2, g_a);
			}
		}
	}

	public static void drawInformation(Graphics g_a) // 16
	{
		// A zero result from soundStatus(4) forces a redraw. Otherwise the screen repaints only
		// when marked dirty.
		if (soundStatus(4) == 0)
			needsRedraw = true;
		if (!needsRedraw)
			return;
		drawBackground(g_a);
		if (isNewGame)
			drawTitle(33, g_a);
		else
			drawTitle(playerNames[currentIndex], g_a);
		g_a.translate(0, 15);
		resetGraphics(g_a);
		drawBox(20, 20, 168, 14, 4473924, 16777215, g_a);
		drawScoreList(selectedPins[currentIndex], 104, 22, 16 | 1, g_a, 100);
		// The highlighted cell is column pinFrame % 9 and row pinFrame / 9; for example 20 gives
		// column 2, row 2. Cells are placed at x 15 + 22*column and y 50 + 34*row, stopping at id
		// 33.
		int x = pinFrame % 9;
		int i = pinFrame / 9;
		g_a.setColor(0);
		int num = 0, num2;
		for (int y = 0; y < 4; y++)
		{
			for (int x4 = 0; (x4 < 9) && (y * 9 + x4 < 34); x4++)
			{
				num2 = 15 + x4 * 22;
				num = 50 + y * 34;
				if (x4 == x && y == i) // Подсветка активной ячейки
				{
					resetGraphics(g_a);
					drawBox(num2 - 6, num - 1, 12, 13, 4473924, 16777215, g_a);
				}
				drawCell(40, y * 9 + x4, 1, num2, num, 16 | 1, 0, g_a);
			}
		}
		g_a.translate(-g_a.getTranslateX(), -g_a.getTranslateY());
		drawHeading(scoreHeadTexs[2], scoreHeadTexs[0], g_a);
	}

	public static void drawGameOptions2(Graphics g_a) // 13
	{
		drawBackground(g_a);
		drawTitle(31, g_a);
		drawHeading(45, 46, g_a);
		// dy places the text column 20 pixels right of the avatar width. The second player is
		// mirrored with right anchors at 208 - dy.
		int y = 0, z = lH, dy = avatarRects[players[1]][3] + 20;
		g_a.translate(0, 30);
		resetGraphics(g_a);
		drawFrame(avatarsImage, 10, 10, avatarRects[players[0]], 16 | 4, g_a);
		y += z;
		drawIcon(playerNames[0], dy, y, 16 | 4,g_a);
		y += z;
		drawIcon(playerOptions[baseMenuIndex[8]], dy, y, 16 | 4,g_a);

		// Option 1 shows the avatar's name. Otherwise the pin list is shown, and mode 0 or 1 picks
		// the icon used when that list is empty.
		if (baseMenuIndex[8] == 1)
			drawIcon(namePlayers[players[0]], dy, y + z, 16 | 4, g_a);
		else
			drawScoreList(selectedPins[0], dy, y + z, 16 | 4, g_a, 0);
		g_a.translate(-g_a.getTranslateX(), -g_a.getTranslateY());
		drawIcon(48, 104, 114, 2 | 1, g_a);
		y = 0;
		g_a.translate(0, 134);
		resetGraphics(g_a);
		drawFrame(avatarsImage, 206 - 8, 10, avatarRects[players[1]], 16 | 8, g_a);
		y += z;
		drawIcon(playerNames[1], 208 - dy, y, 16 | 8,g_a);
		y += z;
		drawIcon(playerOptions[baseMenuIndex[9]], 208 - dy, y, 16 | 8,g_a);

		if (baseMenuIndex[9] == 1)
			drawIcon(namePlayers[players[1]], 208 - dy, y + z, 16 | 8, g_a);
		else
			drawScoreList(selectedPins[1], 208 - dy, y + z, 16 | 8, g_a, 1);
		g_a.translate(-g_a.getTranslateX(), -g_a.getTranslateY());

	}

	public static void drawPlayerStatistics(Graphics g_a) // 21
	{
		drawBackground(g_a);
		drawTitle(settingsSubItems[1], g_a);
		// Five 35x35 slots arranged in 104-pixel quadrants. startX = startY = (104-35)/2 = 34, so
		// the slots sit at (34,34), (137,34), (85,85), (34,137) and (137,137).
		int sizeX = ballRects[0][2];
		int sizeY = ballRects[0][3];
		int startX = (104 - sizeX) / 2;
		int startY = (104 - sizeY) / 2;
		// 0 - лево, право, центр, третий ряд
		int[][] ballsPos = { { startX, startY }, { startX * 3 + (sizeX), startY },
				{ startX * 2 + (sizeX / 2), startY * 2 + (sizeY / 2) }, { startX, startY * 3 + (sizeY) },
				{ startX * 3 + (sizeX), startY * 3 + (sizeY) } };
		g_a.translate(0, 10);
		for (int i = 0; i < 5; i++)
		{
			drawFrame(iconsImage, ballsPos[i][0], ballsPos[i][1], ballRects[i], 16 | 4, g_a);
			if (slotStates[i] == 2)
			{
				resetGraphics(g_a);
				g_a.drawImage(trophyImage, ballsPos[i][0] + ballRects[i][2] / 2, ballsPos[i][1] + ballRects[i][3] / 2,
						2 | 1);
			}
			if (slotStates[i] == 1)
			{
				resetGraphics(g_a);
				// loadTicks grows once per paint, so the frame of the current slot changes colour
				// every four paints.
				if (loadTicks / 4 % 2 == 0)
					g_a.setColor(0xff0000);
				else
					g_a.setColor(0x00ff00);

				g_a.drawRect(ballsPos[i][0], ballsPos[i][1], sizeX - 1, sizeY - 1);
			}
		}
		g_a.translate(-g_a.getTranslateX(), -g_a.getTranslateY());
		loadTicks++;
		drawHeading(scoreHeadTexs[2], scoreHeadTexs[1], g_a);
	}

	public static void drawGameInformation(Graphics g_a)// 17
	{
		drawBackground(g_a);
		if (isNewGame)
			drawTitle(33, g_a);
		else
			drawTitle(playerNames[currentIndex], g_a);
		drawHeading(scoreHeadTexs[2], -1, g_a);
		resetGraphics(g_a);
		drawFrame(avatarsImage, 104, 104, avatarRects[players[currentIndex]], 1 | 2, g_a);
		drawFrame(arrowsImage, 52, 104, arrowRects[0], 4 | 2, g_a);
		drawFrame(arrowsImage, 156, 104, arrowRects[1], 8 | 2, g_a);

	}

	public static void drawBallInformation(Graphics g_a) // 20, очки
	{
		if (!needsRedraw)
			return;
		drawBackground(g_a);
		drawTitle(settingTitles[2], g_a);
		drawHeading(-1, scoreHeadTexs[1], g_a);
		g_a.translate(5, 40);
		int volx = 0;
		for (int j = 0; j < 9; j++)
		{
			int posY = j * (lH + 4);
			volx = 0;
			drawLabel(peopleHeaders[j], 0, posY, 16 | 4, 0, g_a);
			for (int i = 0; i < 6; i++)
			{
				// A negative first pin marks a row without pins. The -2 and -3 markers draw a
				// label once, and -1 (an empty row) draws nothing.
				if (scorePins[scoreIndex][j][0] < 0)
				{
					if (i != 0)
						continue;
					if (scorePins[scoreIndex][j][0] == -2)
						drawLabel(61, 12, posY, 16 | 4, 0, g_a);
					else if (scorePins[scoreIndex][j][0] == -3)
						drawLabel(62, 12, posY, 16 | 4, 0, g_a);
					continue;
				}
				if (scorePins[scoreIndex][j][i] < 0)
					continue;
				drawCell(40, scorePins[scoreIndex][j][i], 1, volx + 12, posY, 16 | 4, 0, g_a);
				volx += ImageLoader.getItemWidth(0, 40, scorePins[scoreIndex][j][i], 1) + 1;
			}
			// Score digits are drawn right-anchored, each more significant digit 7 pixels further
			// left. With the 5-pixel shift, x = 198 - 7i. The -1 padding is skipped, so 120 shows
			// as three digits.
			for (int i = 0; i < 4; i++)
			{
				if (scoreBalls[scoreIndex][j][i] >= 0)
					drawCell(41, scoreBalls[scoreIndex][j][i], 1, 208 - g_a.getTranslateX() * 2 - i * 7, posY, 16 | 8,
							0, g_a);
			}
		}
		g_a.translate(-g_a.getTranslateX(), -g_a.getTranslateY());
	}

	public static void drawScoreList(Vector vector_a, int x, int y, int anchor, Graphics g_a, int mode)
	{
		// An empty list shows the icon numbers[mode] only for mode 0 or 1. Callers passing 100 get
		// nothing drawn.
		if ((vector_a.size() == 0) && (mode < 2))
		{
			drawIcon(numbers[mode], x, y, anchor, g_a);
			return;
		}
		// Sums each pin's width plus 1 pixel. A centre or right anchor is then turned into a left
		// edge by shifting x and clearing that horizontal bit, so the pins can be drawn left to
		// right.
		int i = 0;
		for (int j = 0; j < vector_a.size(); j++)
			i = i + (ImageLoader.getItemWidth(0, 40, ((Integer) vector_a.elementAt(j)).intValue(), 1) + 1);
		if ((anchor & 1) == 1)
		{
			x -= i / 2;
			anchor ^= Graphics.HCENTER;
		}
		else if ((anchor & 8) == 8)
		{
			x -= i;
			anchor ^= Graphics.RIGHT;
		}
		int counter = x;
		for (int j = 0; j < vector_a.size(); j++)
		{
			drawCell(40, ((Integer) vector_a.elementAt(j)).intValue(), 1, counter, y, anchor, 0, g_a);
			counter += ImageLoader.getItemWidth(0, 40, ((Integer) vector_a.elementAt(j)).intValue(), 1) + 1;
		}
	}

	public static void drawScrollbar(int x, int y, Graphics g_a, int step, int total)
	{
		if (total <= 0)
			return;
		resetGraphics(g_a);
		g_a.setColor(0xffffff);
		int x1 = 8, dc = 0x100;
		// Grey levels for the two triangles scale over 0..255 with the scroll position. With total
		// 10 and step 0, l is 0 and r is 255; with step 10 they swap. Values are clamped at 0.
		int l = (step * dc - 1) / total, r = ((total - step) * dc - 1) / total;
		if (l < 0)
			l = 0;
		if (r < 0)
			r = 0;
		// Each pass draws one row of both triangles: the one left of x narrows as j grows, and the
		// one right of x widens.
		for (int j = 0; j < x1 / 2; j++)
		{
			g_a.setColor(r, r, r);
			g_a.drawLine(x - x1 + j, y + j, x - x1 + j - 1 + (x1 - 1) - 2 * j, y + j);
			g_a.setColor(l, l, l);
			g_a.drawLine(x + 2 - j, y + j, x + 2 - j + 2 * j, y + j);
		}
	}

	/**
	 * Splits a score into four decimal digits, least significant first, then turns leading zeros
	 * into -1 while always keeping digit 0. 120 gives 0,2,1,0 and then 0,2,1,-1. Digits above the
	 * fourth are dropped.
	 */
	public static int[] toBCD(int score)
	{
		int[] result = new int[4];
		for (int i = 0; i < 4; i++)
		{
			result[i] = score % 10;
			score /= 10;
		}
		for (int i = 3; i > 0; i--)
		{
			if (result[i] != 0)
				break;
			result[i] = -1;
		}
		return result;
	}

	/**
	 * Reverses toBCD and stops at the first negative entry: 0,2,1,-1 gives 0 + 20 + 100 = 120.
	 */
	public static int fromBCD(int[] BCD)
	{
		int result = 0;
		int dc = 1;
		for (int i = 0; i < BCD.length; i++)
		{
			if (BCD[i] < 0)
				break;
			result += BCD[i] * dc;
			dc *= 10;
		}
		return result;
	}

	/**
	 * Writes a header of 234, then the fields in an order loadGame reads back in exactly the same
	 * way. No lengths are stored, so every array size must match on both sides. The old store is
	 * deleted and recreated so the single record gets id 1, which loadGame reads. A failed delete
	 * is only printed.
	 */
	public static void saveGame()
	{
		AltCanvas.animationFrames += 12;
		ByteArrayOutputStream strm = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(strm);
		try
		{
			dos.writeInt(234);
			writeIntArray(baseScreenHandler, dos);
			writeIntArray(baseMenuIndex, dos);
			// Each pin list is written as exactly six ints, padded with -1; writeVector ignores
			// entries beyond six.
			writeVector(selectedPins[0], 6, dos);
			writeVector(selectedPins[1], 6, dos);

			dos.writeInt(soundValueIndex);
			dos.writeInt(vibrationValueIndex);
			dos.writeInt(bonusValueIndex);
			writeIntArray(players, dos);
			dos.writeInt(currentIndex); // текущий игрок
			dos.writeInt(ballIndex); // выбрал шар
			writeIntArray(slotStates, dos);
			writeIntArray(levelStates, dos);
			dos.writeInt(trophyType);
			// isReturn is stored as false only when it is false and gameMode is 1; in every other
			// case the stored value is true.
			if ((isReturn == false) && (BowlingScreen.gameMode == 1))
				dos.writeBoolean(false);
			else
				dos.writeBoolean(true);

			dos.writeInt(BowlingScreen.gameMode);
			writeIntArray(BowlingScreen.playerStatus, dos);
			writeIntArray(BowlingScreen.playerAvatars, dos);

			writeIntArray(BowlingScreen.playerLevels, dos);
			writeVector(BowlingScreen.scoreSheets[0], 6, dos);
			writeVector(BowlingScreen.scoreSheets[1], 6, dos);

			writeIntMatrix(BowlingScreen.ballPositions, dos);
			writeIntArray(BowlingScreen.prevBallPositions, dos);
			dos.writeInt(BowlingScreen.waitCounter);
			dos.writeInt(BowlingScreen.playerCount);
			dos.writeInt(BowlingScreen.difficulty);
			dos.writeInt(BowlingScreen.selectedLevel);
			writeIntArray(BowlingScreen.levelTaken, dos);
			for (int i = 0; i < scorePins.length; i++)
			{
				writeIntMatrix(scorePins[i], dos);
				writeIntMatrix(scoreBalls[i], dos);
			}
		
			System.out.println("SaveGame " + strm.size());
			
			try {
				RecordStore.deleteRecordStore("Bowling");
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			db = RecordStore.openRecordStore("Bowling", true);
			try {
				db.addRecord(strm.toByteArray(), 0, strm.size());
			} finally {
				db.closeRecordStore();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads record 1 back field by field. A missing store throws before any field changes, so the
	 * defaults stay. A wrong header returns before any assignment. A failure partway through
	 * leaves the earlier fields already replaced.
	 */
	public static void loadGame()
	{
		ByteArrayInputStream strm = null;
		DataInputStream dis = null;
		
		try {
			db = RecordStore.openRecordStore("Bowling", false);
			try {
				serializedState = db.getRecord(1);
			} finally {
				db.closeRecordStore();
			}
			strm = new ByteArrayInputStream(serializedState);
			dis = new DataInputStream(strm);
			
			System.out.println("LoadGame " + serializedState.length);
			
			if (dis.readInt() != 234)
				return;
			// Target lengths come from the current arrays, so they must have the sizes they had
			// when saved.
			baseScreenHandler = readIntArray(baseScreenHandler.length, dis);
			baseMenuIndex = readIntArray(baseMenuIndex.length, dis);
			selectedPins[0] = readVector(6, dis);
			selectedPins[1] = readVector(6, dis);
			soundValueIndex = dis.readInt();
			vibrationValueIndex = dis.readInt();
			bonusValueIndex = dis.readInt();
			players = readIntArray(2, dis);
			currentIndex = dis.readInt();
			ballIndex = dis.readInt();
			slotStates = readIntArray(slotStates.length, dis);

			levelStates = readIntArray(levelStates.length, dis);
			trophyType = dis.readInt();
			isReturn = dis.readBoolean();
			BowlingScreen.gameMode = dis.readInt();
			BowlingScreen.playerStatus = readIntArray(BowlingScreen.playerStatus.length, dis);
			BowlingScreen.playerAvatars = readIntArray(BowlingScreen.playerAvatars.length, dis);

			BowlingScreen.playerLevels = readIntArray(BowlingScreen.playerLevels.length, dis);
			BowlingScreen.scoreSheets[0] = readVector(6, dis);
			BowlingScreen.scoreSheets[1] = readVector(6, dis);
			BowlingScreen.ballPositions = readIntMatrix(BowlingScreen.ballPositions.length,
					BowlingScreen.ballPositions[0].length, dis);
			BowlingScreen.prevBallPositions = readIntArray(BowlingScreen.prevBallPositions.length, dis);
			BowlingScreen.waitCounter = dis.readInt();
			BowlingScreen.playerCount = dis.readInt();
			BowlingScreen.difficulty = dis.readInt();
			BowlingScreen.selectedLevel = dis.readInt();
			BowlingScreen.levelTaken = readIntArray(BowlingScreen.levelTaken.length, dis);
			for (int i = 0; i < scorePins.length; i++)
			{
				scorePins[i] = readIntMatrix(scorePins[i].length, scorePins[i][0].length, dis);	
				scoreBalls[i] = readIntMatrix(scoreBalls[i].length, scoreBalls[i][0].length, dis);
			}
			
			System.out.println("GamaType "+ BowlingScreen.gameMode);
			System.out.println("PlayerType "+ BowlingScreen.playerStatus[0] + " " + BowlingScreen.playerStatus[1]);
			System.out.println("Settings "+ soundValueIndex + " " + vibrationValueIndex + " " + bonusValueIndex);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeIntArray(int[] array, DataOutputStream dos)
	{
		try
		{
			for (int i = 0; i < array.length; i++)
				dos.writeInt(array[i]);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void writeIntMatrix(int[][] matrix, DataOutputStream dos)
	{
		for (int i = 0; i < matrix.length; i++)
			writeIntArray(matrix[i], dos);
	}

	/**
	 * Always writes length ints, using -1 wherever the vector has no element.
	 */
	public static void writeVector(Vector vector, int length, DataOutputStream dos)
	{
		try
		{
			for (int i = 0; i < length; i++)
				if (vector.size() <= i)
					dos.writeInt(-1);
				else
					dos.writeInt(((Integer) vector.elementAt(i)).intValue());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static int[] readIntArray(int length, DataInputStream dis)
	{
		int[] array = null;
		try
		{
			array = new int[length];
			for (int i = 0; i < array.length; i++)
				array[i] = dis.readInt();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return array;
	}

	public static int[][] readIntMatrix(int h_a, int w_a, DataInputStream dis)
	{
		int[][] matrix = new int[h_a][w_a];
		for (int i = 0; i < matrix.length; i++)
			matrix[i] = readIntArray(w_a, dis);
		return matrix;
	}

	/**
	 * Reads length_a ints and keeps only non-negative ones, undoing writeVector's padding. Pin ids
	 * must therefore be 0 or more to survive a save and load.
	 */
	public static Vector readVector(int length_a, DataInputStream dis)
	{
		Vector vector = new Vector(length_a);
		vector.removeAllElements();
		try
		{
			for (int i = 0; i < length_a; i++)
			{
				int j = dis.readInt();
				if (j >= 0)
					vector.addElement(new Integer(j));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * Inserts a score into table index, whose nine rows run from highest to lowest. The target is
	 * the first row with a strictly lower score, so equal scores go below older ones. When no row
	 * is lower, nothing is stored.
	 */
	public static void recordScore(Vector vector, int score, int index)
	{
		int target_idx = -1;
		for (int i = 0; i < 9; i++)
		{
			if (fromBCD(scoreBalls[index][i]) < score)
			{
				target_idx = i;
				break;
			}
		}
		if (target_idx < 9 && target_idx >= 0)
		{
			// Copies from row 7 down to the target, so each row is copied before it is
			// overwritten; the old row 8 is lost. Example: with scores 300, 200, 100, a score of
			// 150 goes to row 2 and 100 moves to row 3.
			for (int i = 7; i >= target_idx; i--)
			{
				System.arraycopy(scoreBalls[index][i], 0, scoreBalls[index][i + 1], 0, 4);
				System.arraycopy(scorePins[index][i], 0, scorePins[index][i + 1], 0, 6);
			}
			if (vector.size() == 0)
				scorePins[index][target_idx][0] = -2;
			else
			{
				for (int i = 0; i < 6; i++)
				{
					if (vector.size() > i)
						scorePins[index][target_idx][i] = ((Integer) vector.elementAt(i)).intValue();
					else
						scorePins[index][target_idx][i] = -1;
				}
			}
			scoreBalls[index][target_idx] = toBCD(score);
		}
	}

	/**
	 * Runs on its own thread: waits 500 ms, saves with saveGame, and only after the save returns
	 * stores 995 in BaseCanvas.x.
	 */
	public void run()
	{
		try
		{
			Thread.currentThread().sleep(500);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		saveGame();
		BaseCanvas.x = 995;
	}
}
