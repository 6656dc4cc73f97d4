/*
 * Plays the MIDlet inside MicroEmulator as a player would, sending key codes through Phone and
 * checking the program's static fields and its saved record. The helpers build on one another:
 * toMainMenu backs out with the left soft key, openMenu slides to a main-menu entry, pick moves a
 * list cursor, and customGame chains them to set up a match that throwDart plays. All jobs share
 * one running MIDlet and run in name order, so each starts where the one before left off; job12,
 * for instance, expects the play screen that job11 leaves shown.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One test a job, played with the player's keys on the MIDlet running in MicroEmulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DartsJobsTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		Phone.start();
	}

	/** Leaves any screen for the main menu, with the left soft key as a player does. */
	static void toMainMenu() throws Exception {
		// Stops as soon as the menu canvas shows DartsScreen screen 0; eight presses are the cap,
		// and the assert below fails the test if they were not enough.
		for (int i = 0; i < 8 && (Phone.shown() != MainMidlet.menuScreen || Phone.menuScreen() != 0); i++) {
			Phone.press(Phone.SOFT_LEFT);
		}
		assertEquals(0, Phone.menuScreen());
	}

	/** Slides the main menu to an entry and opens it. */
	static void openMenu(int entry) throws Exception {
		toMainMenu();
		// Six presses are enough to go once round the main menu, whose entries wrap as job02
		// shows.
		for (int i = 0; i < 6 && DartsScreen.menuIndex != entry; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(entry, DartsScreen.menuIndex);
		Phone.press(Phone.FIRE);
	}

	/** Moves a list's cursor to a row and fires on it. */
	static void pick(int row) throws Exception {
		// Steps toward the target row from whichever side the cursor is on, at most three times.
		for (int i = 0; i < 3 && DartsScreen.listIndex != row; i++) {
			Phone.press(DartsScreen.listIndex > row ? Phone.UP : Phone.DOWN);
		}
		assertEquals(row, DartsScreen.listIndex);
		Phone.press(Phone.FIRE);
	}

	/** Custom game: chooses the game type and each player (-1 human, else the computer's skill). */
	static void customGame(int type, int player1, int player2) throws Exception {
		openMenu(1);
		pick(1);
		pick(1);
		pick(type);
		int[] players = {player1, player2};
		for (int p = 0; p < 2; p++) {
			pick(2);
			pick(p);
			// A human opens the screen 12 grid that job04 types a name into, and the left soft key
			// leaves it; a computer instead picks row 1 and then its skill row.
			if (players[p] < 0) {
				pick(0);
				Phone.press(Phone.SOFT_LEFT);
			} else {
				pick(1);
				pick(players[p]);
			}
			Phone.press(Phone.SOFT_LEFT);
		}
		pick(0);
		// The right soft key on screen 13 starts the match.
		assertEquals(13, Phone.menuScreen());
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(MainMidlet.playScreen, Phone.shown());
	}

	/**
	 * A human's dart: fire stops each gauge, then throws; after the flight fire shows the score box,
	 * and fire again goes on.
	 */
	static void throwDart() throws Exception {
		assertEquals(0, ShootingGame.screenState);
		// One fire stops each gauge and one more throws, so the loop runs gauges + 1 times: with
		// gaugeOption 2, as job05 leaves it, there are 3 gauges and 4 presses.
		int gauges = DartsScreen.gaugeOption + 1;
		for (int i = 0; i <= gauges; i++) {
			Phone.press(Phone.FIRE);
		}
		waitForLanding();
		Phone.press(Phone.FIRE);
		assertEquals(2, ShootingGame.screenState);
		Phone.press(Phone.FIRE);
	}

	/**
	 * The flight is over only when state 1 has run past its animation frames and the dart sits
	 * exactly on its hit point; Phone.waitFor fails after 20 seconds.
	 */
	static void waitForLanding() throws Exception {
		Phone.waitFor(() -> ShootingGame.screenState == 1 && ShootingGame.frame > ShootingGame.animFrames
				&& ShootingGame.dartX == ShootingGame.hitX && ShootingGame.dartY == ShootingGame.hitY);
	}

	/**
	 * Reads the index'th big-endian four-byte int of record 1 of the store Darts; index 2, for
	 * example, skips 8 bytes first.
	 */
	static int savedInt(int index) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.savedRecord()));
		in.skipBytes(4 * index);
		return in.readInt();
	}

	@Test
	public void job01StartHandsOverFromSplashToMainMenu() throws Exception {
		assertSame(MainMidlet.menuScreen, Phone.shown());
		assertEquals(0, Phone.menuScreen());
		// Entry 0 is offered only with an open game, as DartsRulesTest checks, so the start
		// selects 1.
		assertEquals(1, DartsScreen.menuIndex);
		assertEquals(234, savedInt(0));
	}

	@Test
	public void job02MainMenuSlidesAndOpensEntries() throws Exception {
		toMainMenu();
		// Five right presses go 2, 3, 4, 5 and wrap to 1, since no game is open yet.
		int[] seen = new int[5];
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.RIGHT);
			seen[i] = DartsScreen.menuIndex;
		}
		assertArrayEquals(new int[] {2, 3, 4, 5, 1}, seen);
		Phone.press(Phone.LEFT);
		assertEquals(5, DartsScreen.menuIndex);
		// From 5, three left presses reach entry 2, which opens screen 3, as job05 also asserts.
		Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE);
		assertEquals(3, Phone.menuScreen());
	}

	@Test
	public void job03QuickGameStartsPracticeAtOnce() throws Exception {
		openMenu(1);
		pick(0);
		assertSame(MainMidlet.playScreen, Phone.shown());
		assertEquals(100, ShootingGame.gameMode);
		assertEquals(0, ShootingGame.screenState);
		assertEquals(501, ShootingGame.playerScores[ShootingGame.currentPlayer]);
	}

	@Test
	public void job04CustomGameStartsChosenTypeWithChosenPlayers() throws Exception {
		openMenu(1);
		pick(1);
		pick(2);
		pick(0);
		pick(0);
		assertEquals(12, Phone.menuScreen());
		// Fire adds the symbol under the cursor, right moves the cursor one place and fire adds
		// that one, so the name ends with symbol + 1.
		int symbol = DartsScreen.gridCursor;
		Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
		assertEquals(2, DartsScreen.playerNames[0].size());
		assertEquals(symbol + 1, ((Integer) DartsScreen.playerNames[0].lastElement()).intValue());
		Phone.press(Phone.SOFT_LEFT);
		pick(1);
		pick(1);
		pick(1);
		Phone.press(Phone.SOFT_LEFT);
		pick(1);
		pick(1);
		pick(0);
		assertEquals(13, Phone.menuScreen());
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(MainMidlet.playScreen, Phone.shown());
		assertEquals(1, ShootingGame.gameMode);
		assertArrayEquals(new int[] {0, 1}, ShootingGame.playerTypes);
		assertEquals(1, DartsScreen.savedSelections[11]);
		// A new match waits in state 7 until fire, as job09 and job10 press.
		assertEquals(7, ShootingGame.screenState);
	}

	@Test
	public void job05OptionsChangeSoundAndGaugesAndAreSaved() throws Exception {
		openMenu(2);
		assertEquals(3, Phone.menuScreen());
		int sound = DartsScreen.soundOption;
		Phone.press(Phone.RIGHT, Phone.DOWN);
		assertEquals(2, DartsScreen.settingRow);
		Phone.press(Phone.RIGHT, Phone.RIGHT);
		assertEquals(1 - sound, DartsScreen.soundOption);
		assertEquals(0, DartsScreen.gaugeOption);
		Phone.press(Phone.LEFT, Phone.UP, Phone.LEFT, Phone.SOFT_LEFT);
		assertEquals(sound, DartsScreen.soundOption);
		assertEquals(2, DartsScreen.gaugeOption);
		assertEquals(0, Phone.menuScreen());
		// 1 + 20 + 20 + 12 + 5 + 6 + 6 = 70 ints come before the sound setting, so it is at index
		// 70 and the gauge setting two ints later at 72.
		int options = 1 + 20 + 20 + 12 + 5 + 6 + 6;
		assertEquals(sound, savedInt(options));
		assertEquals(2, savedInt(options + 2));
	}

	@Test
	public void job06RulesShowAndScrollEachText() throws Exception {
		openMenu(3);
		assertEquals(14, Phone.menuScreen());
		pick(1);
		assertEquals(1, Phone.menuScreen());
		// end is the highest scroll offset, the text length less the rows on screen; one extra
		// down press shows the offset stops there.
		int end = DartsScreen.textLines.size() - DartsScreen.visibleRows;
		assertTrue(end > 0);
		for (int i = 0; i <= end; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(end, DartsScreen.listOffset);
		Phone.press(Phone.UP);
		assertEquals(end - 1, DartsScreen.listOffset);
		Phone.press(Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
		assertEquals(15, Phone.menuScreen());
		assertEquals(FontRenderer.wrapText(65, 198, 0).size(), DartsScreen.textLines.size());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(14, Phone.menuScreen());
	}

	@Test
	public void job07AboutShowsInfo() throws Exception {
		openMenu(4);
		assertEquals(2, Phone.menuScreen());
	}

	@Test
	public void job08LeftSoftKeyGoesBackToTheOpeningScreen() throws Exception {
		openMenu(1);
		pick(1);
		pick(2);
		pick(1);
		pick(1);
		assertEquals(11, Phone.menuScreen());
		int[] back = new int[5];
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.SOFT_LEFT);
			back[i] = Phone.menuScreen();
		}
		// From screen 11 each left soft key goes back one screen: 9, 7, 5, 4, then the main menu
		// 0.
		assertArrayEquals(new int[] {9, 7, 5, 4, 0}, back);
	}

	@Test
	public void job09PlayTurnsAndGameOver() throws Exception {
		customGame(2, -1, -1);
		assertEquals(7, ShootingGame.screenState);
		Phone.press(Phone.FIRE);
		int first = ShootingGame.currentPlayer;
		for (int dart = 0; dart < 3; dart++) {
			throwDart();
		}
		// After three darts the turn screen, state 6, shows and the other player is up.
		assertEquals(6, ShootingGame.screenState);
		assertEquals(1 - first, ShootingGame.currentPlayer);
		assertEquals(3, ShootingGame.playerShots[first]);
		Phone.press(Phone.FIRE);
		// the last dart of the 100 each
		ShootingGame.playerShots[first] = 100;
		ShootingGame.playerShots[1 - first] = 99;
		ShootingGame.playerScores[first] = 0;
		ShootingGame.playerScores[1 - first] = 1000;
		throwDart();
		assertEquals(4, ShootingGame.screenState);
		assertEquals(1 - first, ShootingGame.currentPlayer);
		Phone.press(Phone.FIRE);
		// Fire on game over returns to the main menu with no open game, so entry 1 is selected.
		assertSame(MainMidlet.menuScreen, Phone.shown());
		assertEquals(1, DartsScreen.menuIndex);
		assertTrue(DartsScreen.noOpenGame);
	}

	@Test
	public void job10ComputerAimsAndThrowsByItself() throws Exception {
		// Two skill-2 computers: after the opening fire the computer throws with no key, and its
		// first hit comes off 501.
		customGame(0, 2, 2);
		Phone.press(Phone.FIRE);
		waitForLanding();
		assertTrue(ShootingGame.lastShot > 0);
		assertEquals(501 - ShootingGame.lastShot, ShootingGame.playerScores[ShootingGame.currentPlayer]);
	}

	@Test
	public void job11LeaveAndContinueTheSameThrow() throws Exception {
		openMenu(1);
		pick(0);
		throwDart();
		int score = ShootingGame.playerScores[ShootingGame.currentPlayer];
		Phone.press(Phone.SOFT_LEFT);
		assertSame(MainMidlet.menuScreen, Phone.shown());
		assertEquals(0, DartsScreen.menuIndex);
		// Clearing shotIndex and reloading proves the left soft key saved the game with one dart
		// thrown.
		ShootingGame.shotIndex = 0;
		DartsScreen.loadGame();
		assertEquals(1, ShootingGame.shotIndex);
		Phone.press(Phone.FIRE);
		assertSame(MainMidlet.playScreen, Phone.shown());
		assertEquals(100, ShootingGame.gameMode);
		assertEquals(1, ShootingGame.shotIndex);
		assertEquals(score, ShootingGame.playerScores[ShootingGame.currentPlayer]);
	}

	@Test
	public void job12RightSoftKeyTogglesBoardView() throws Exception {
		assertSame(MainMidlet.playScreen, Phone.shown());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, ShootingGame.viewMode);
		// While the board view is on, fire does not advance the frame; with it off, fire moves it
		// from 0 to 1.
		Phone.press(Phone.FIRE);
		assertEquals(0, ShootingGame.screenState);
		assertEquals(0, ShootingGame.frame);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, ShootingGame.viewMode);
		Phone.press(Phone.FIRE);
		assertEquals(1, ShootingGame.frame);
	}

	@Test
	public void job13ExitSavesAndClosesTheMidlet() throws Exception {
		toMainMenu();
		Phone.press(Phone.LEFT);
		assertEquals(5, DartsScreen.menuIndex);
		// Deleting the store first means the 234 read at the end comes from the save made on exit.
		RecordStore.deleteRecordStore("Darts");
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != MainMidlet.midlet);
		assertTrue(GameCanvas.stopped);
		assertEquals(234, savedInt(0));
	}
}
