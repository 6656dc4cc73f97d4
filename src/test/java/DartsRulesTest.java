/*
 * Checks the game rules and plumbing by direct calls on the started MIDlet: scoring, per-mode
 * score keeping and game end, turn passing, the save round trip, the name grid, menu sliding,
 * screen transitions, the key queue, word wrap, scroll marks and sound. startMidlet pauses
 * GameCanvas, holding the frame loop still while tests set static state by hand; only the
 * transition test lets frames run, and it pauses again in its finally. saved and fillState
 * snapshot and fill every saved field to compare a save with its reload. Test order is not fixed,
 * so each test sets the fields it reads.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the started MIDlet with its frame loop held still. */
public class DartsRulesTest {

	static ShootingGame game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Phone.start();
		GameCanvas.paused = true;
		Thread.sleep(200);
		game = (ShootingGame) MainMidlet.playScreen;
	}

	@Test
	public void classifyShotFindsSectorAndRing() {
		// straight up, down, right, left: 20, 3, 6, 11
		assertEquals(20, ShootingGame.classifyShot(0, 100)[0]);
		// y counts upward: (0, -100) below the centre gives 3. The result holds the sector first
		// and the ring second.
		assertEquals(3, ShootingGame.classifyShot(0, -100)[0]);
		assertEquals(6, ShootingGame.classifyShot(100, 0)[0]);
		assertEquals(11, ShootingGame.classifyShot(-100, 0)[0]);
		// the bands by |y| / |x|, one in each quadrant
		assertEquals(1, ShootingGame.classifyShot(10, 30)[0]);
		assertEquals(18, ShootingGame.classifyShot(20, 30)[0]);
		assertEquals(15, ShootingGame.classifyShot(30, -20)[0]);
		assertEquals(14, ShootingGame.classifyShot(-30, 10)[0]);
		int[] rings = new int[7];
		// Ring numbers do not follow the radius: 20, between 4 and 36, gets ring 6.
		int[] radius = {0, 4, 36, 55, 60, 100, 20};
		for (int i = 0; i < radius.length; i++) {
			rings[i] = ShootingGame.classifyShot(0, radius[i])[1];
		}
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6}, rings);
	}

	@Test
	public void scoreShotValuesEachRing() {
		// Straight up, radius 1 scores 50, 4 scores 25, 36 and 55 score three and two times 20, 20
		// scores a single 20, and 60 or 100 give -100.
		int[] radius = {1, 4, 36, 55, 60, 100, 20};
		int[] scores = new int[radius.length];
		for (int i = 0; i < radius.length; i++) {
			scores[i] = ShootingGame.scoreShot(0, radius[i]);
		}
		assertArrayEquals(new int[] {50, 25, 60, 40, -100, -100, 20}, scores);
	}

	static void playing(int mode, int score) {
		ShootingGame.gameMode = mode;
		ShootingGame.currentPlayer = 0;
		ShootingGame.shotIndex = 0;
		ShootingGame.playerScores[0] = score;
		ShootingGame.playerScores[1] = score;
	}

	@Test
	public void recordShotCountsDownFrom501() {
		// From 100, a 60 leaves 40 and fills the turn's first shot slot; the 40 and the -100 leave
		// 40, the miss storing 0 in that slot, and a 50 then ends at 0.
		playing(0, 100);
		ShootingGame.recordShot(60);
		assertEquals(40, ShootingGame.playerScores[0]);
		assertEquals(60, ShootingGame.shotScores[0][0]);
		ShootingGame.recordShot(40);
		assertEquals(40, ShootingGame.playerScores[0]);
		ShootingGame.recordShot(-100);
		assertEquals(40, ShootingGame.playerScores[0]);
		assertEquals(0, ShootingGame.shotScores[0][0]);
		assertEquals(-100, ShootingGame.lastShot);
		ShootingGame.recordShot(50);
		assertEquals(0, ShootingGame.playerScores[0]);
	}

	@Test
	public void recordShotCountsOnlyBullsUpTo500() {
		// Mode 1 adds only bull hits: the 60 counts as a miss with lastShot -100, and 25 + 50 make
		// 75.
		playing(1, 0);
		ShootingGame.recordShot(60);
		assertEquals(0, ShootingGame.playerScores[0]);
		assertEquals(-100, ShootingGame.lastShot);
		ShootingGame.recordShot(25);
		ShootingGame.recordShot(50);
		assertEquals(75, ShootingGame.playerScores[0]);
	}

	@Test
	public void recordShotAddsEveryHitIn100Darts() {
		// Mode 2 adds every scoring hit and nothing for a miss: 60 + 7 = 67.
		playing(2, 0);
		ShootingGame.recordShot(60);
		ShootingGame.recordShot(-100);
		ShootingGame.recordShot(7);
		assertEquals(67, ShootingGame.playerScores[0]);
	}

	@Test
	public void checkEndPerMode() {
		// Mode 0 ends at 0 with state 4, mode 1 at 500, and mode 2 once the second player has 99
		// darts counted against the first's 100, checkEnd then leaving the winner current: 81
		// beats 80.
		playing(0, 1);
		assertFalse(ShootingGame.checkEnd());
		ShootingGame.playerScores[0] = 0;
		assertTrue(ShootingGame.checkEnd());
		assertEquals(4, ShootingGame.screenState);
		playing(1, 499);
		assertFalse(ShootingGame.checkEnd());
		ShootingGame.playerScores[0] = 500;
		assertTrue(ShootingGame.checkEnd());
		playing(2, 80);
		ShootingGame.currentPlayer = 1;
		ShootingGame.playerShots[0] = 100;
		ShootingGame.playerShots[1] = 98;
		assertFalse(ShootingGame.checkEnd());
		ShootingGame.playerShots[1] = 99;
		assertTrue(ShootingGame.checkEnd());
		assertEquals("a tie goes to the first player", 0, ShootingGame.currentPlayer);
		ShootingGame.currentPlayer = 1;
		ShootingGame.playerScores[1] = 81;
		assertTrue(ShootingGame.checkEnd());
		assertEquals(1, ShootingGame.currentPlayer);
	}

	/** Fire on the score box of the player's dart'th dart. */
	static void fireAfterDart(int mode, int dart) {
		playing(mode, 501);
		ShootingGame.screenState = 2;
		ShootingGame.shotIndex = dart - 1;
		ShootingGame.playerShots[0] = dart - 1;
		ShootingGame.playerShots[1] = 0;
		game.onFire();
	}

	@Test
	public void turnPassesAfterThreeDarts() {
		// After two darts the same player throws again from state 0; after the third, play passes
		// to player 1 in state 6 with three darts counted, practice mode 100 keeps its player, and
		// in mode 2 the 100th dart passes the turn.
		fireAfterDart(0, 2);
		assertEquals(0, ShootingGame.currentPlayer);
		assertEquals(2, ShootingGame.shotIndex);
		assertEquals(0, ShootingGame.screenState);
		fireAfterDart(0, 3);
		assertEquals(1, ShootingGame.currentPlayer);
		assertEquals(0, ShootingGame.shotIndex);
		assertEquals(6, ShootingGame.screenState);
		assertEquals(3, ShootingGame.playerShots[0]);
		fireAfterDart(100, 3);
		assertEquals("practice keeps its player", 0, ShootingGame.currentPlayer);
		assertEquals(0, ShootingGame.screenState);
		fireAfterDart(2, 100);
		assertEquals("the 100th dart ends the turn", 1, ShootingGame.currentPlayer);
	}

	@Test
	public void theFixedScatterOfTheLowestGaugeSettingHoldsForLaterTurns() {
		ShootingGame.loadImages();
		DartsScreen.gaugeOption = 0;
		// With gaugeOption 0 startGame sets positions[2][0] to 3, and passing the turn to player 1
		// leaves it as it was.
		ShootingGame.startGame(0);
		assertEquals(3, ShootingGame.positions[2][0]);
		fireAfterDart(0, 3);
		assertEquals(1, ShootingGame.currentPlayer);
		assertEquals(3, ShootingGame.positions[2][0]);
	}

	@Test
	public void computerAimsAtAScoringCandidate() {
		ShootingGame.loadImages();
		playing(0, 501);
		ShootingGame.screenState = 0;
		DartsScreen.savedSelections[10] = 2;
		// Aiming leaves state 3 and a hit point worth more than 0; shotValue takes it relative to
		// x 104 and boardCenterY with y flipped to count upward, the sense classifyShot uses.
		ShootingGame.aimAtTarget();
		assertEquals(3, ShootingGame.screenState);
		assertTrue(ShootingGame.shotValue(ShootingGame.hitX - 104, ShootingGame.boardCenterY - ShootingGame.hitY)
				> 0);
	}

	/** Every field the save holds, in order. */
	static List<Object> saved() {
		// Flattens every saved field into boxed values in a fixed order, so List.equals compares
		// snapshots slot by slot; the name Vectors are copied so later edits do not reach a
		// snapshot.
		List<Object> l = new ArrayList<Object>();
		add(l, DartsScreen.returnScreens);
		add(l, DartsScreen.savedSelections);
		l.add(new Vector(DartsScreen.playerNames[0]));
		l.add(new Vector(DartsScreen.playerNames[1]));
		add(l, new int[] {ShootingGame.screenState, ShootingGame.gameMode, ShootingGame.currentPlayer});
		add(l, ShootingGame.playerTypes);
		add(l, ShootingGame.shotScores);
		add(l, ShootingGame.playerScores);
		add(l, ShootingGame.playerShots);
		add(l, new int[] {ShootingGame.shotIndex, ShootingGame.lastShot, DartsScreen.soundOption,
				DartsScreen.optionValue1, DartsScreen.gaugeOption});
		l.add(DartsScreen.noOpenGame);
		add(l, ShootingGame.positions);
		add(l, ShootingGame.scaledPositions);
		add(l, ShootingGame.previousPositions);
		add(l, ShootingGame.hitMarks);
		add(l, new int[] {ShootingGame.frame, ShootingGame.dartX, ShootingGame.dartY, ShootingGame.launchX,
				ShootingGame.launchY, ShootingGame.hitX, ShootingGame.hitY, ShootingGame.resultSound});
		return l;
	}

	static void add(List<Object> l, int[] a) {
		for (int v : a) {
			l.add(v);
		}
	}

	static void add(List<Object> l, int[][] a) {
		for (int[] row : a) {
			add(l, row);
		}
	}

	/**
	 * Shared by fill and fillState: every slot filled gets the next value, so after counter 1001
	 * the first slot holds 1002.
	 */
	static int counter;

	static void fill(int[]... arrays) {
		for (int[] a : arrays) {
			for (int i = 0; i < a.length; i++) {
				a[i] = ++counter;
			}
		}
	}

	/**
	 * Fills every saved field so that two starts differ: arrays and frame fields take rising
	 * counter values, small fields take start modulo their range, and only player start % 2 gets a
	 * one-symbol name; 1001 gives player 1 symbol 2, state 0 and an open game, while 2000 gives
	 * player 0 symbol 2 and state 5.
	 */
	static void fillState(int start) {
		counter = start;
		fill(DartsScreen.returnScreens, DartsScreen.savedSelections, ShootingGame.playerTypes, ShootingGame.playerScores,
				ShootingGame.playerShots, ShootingGame.previousPositions);
		fill(ShootingGame.shotScores);
		fill(ShootingGame.positions);
		fill(ShootingGame.scaledPositions);
		fill(ShootingGame.hitMarks);
		DartsScreen.playerNames[0].removeAllElements();
		DartsScreen.playerNames[1].removeAllElements();
		DartsScreen.playerNames[start % 2].addElement(new Integer(start % 27));
		ShootingGame.screenState = start % 7;
		ShootingGame.gameMode = start % 3;
		ShootingGame.currentPlayer = start % 2;
		ShootingGame.shotIndex = start % 3;
		ShootingGame.lastShot = ++counter;
		DartsScreen.soundOption = start % 2;
		DartsScreen.optionValue1 = start % 2;
		DartsScreen.gaugeOption = start % 3;
		DartsScreen.noOpenGame = start % 2 == 0;
		ShootingGame.frame = ++counter;
		ShootingGame.dartX = ++counter;
		ShootingGame.dartY = ++counter;
		ShootingGame.launchX = ++counter;
		ShootingGame.launchY = ++counter;
		ShootingGame.hitX = ++counter;
		ShootingGame.hitY = ++counter;
		ShootingGame.resultSound = ++counter;
	}

	@Test
	public void saveIsReadBackAtStartFieldForField() throws Exception {
		fillState(1001);
		List<Object> state = saved();
		DartsScreen.saveGame();
		fillState(2000);
		assertFalse(state.equals(saved()));
		// the start builds the menu screen, which reads the save
		new DartsScreen();
		assertEquals(state, saved());
		assertEquals("an open game selects Continue", 0, DartsScreen.menuIndex);

		RecordStore.deleteRecordStore("Darts");
		RecordStore rs = RecordStore.openRecordStore("Darts", true);
		// A 512-byte record whose first big-endian int reads 99 rather than the 234 the job tests
		// find there; loadGame leaves the state as the first save set it.
		byte[] other = new byte[512];
		other[3] = 99;
		rs.addRecord(other, 0, other.length);
		rs.closeRecordStore();
		DartsScreen.loadGame();
		assertEquals("a record without the marker changes nothing", state, saved());
	}

	@Test
	public void nameGridTakesSixSymbolsAndDeletes() {
		// With savedSelections[7] at 1 the grid edits playerNames[1]: seven fires on symbol 4 keep
		// six, and cursor 27 deletes, so six more fires empty a five-symbol name with one to
		// spare.
		DartsScreen.openScreen(12);
		DartsScreen.savedSelections[7] = 1;
		Vector name = DartsScreen.playerNames[1];
		name.removeAllElements();
		DartsScreen.gridCursor = 4;
		for (int i = 0; i < 7; i++) {
			MainMidlet.menuScreen.onFire();
		}
		assertEquals(6, name.size());
		DartsScreen.gridCursor = 27;
		MainMidlet.menuScreen.onFire();
		assertEquals(5, name.size());
		for (int i = 0; i < 6; i++) {
			MainMidlet.menuScreen.onFire();
		}
		assertEquals(0, name.size());
		// Typing 4, 5, 4 and deleting once leaves 4 and 5, so deletion takes the end.
		for (int symbol : new int[] {4, 5, 4}) {
			DartsScreen.gridCursor = symbol;
			MainMidlet.menuScreen.onFire();
		}
		DartsScreen.gridCursor = 27;
		MainMidlet.menuScreen.onFire();
		assertEquals("the latest symbol goes", new Vector(java.util.Arrays.asList(4, 5)), name);
	}

	static int slide(boolean noGame, int from, boolean right) throws Exception {
		DartsScreen.noOpenGame = noGame;
		DartsScreen.menuIndex = from;
		Phone.set(DartsScreen.class, "slideFrame", 0);
		if (right) {
			MainMidlet.menuScreen.onRight();
		} else {
			MainMidlet.menuScreen.onLeft();
		}
		return DartsScreen.menuIndex;
	}

	@Test
	public void mainMenuOffersContinueOnlyWithAnOpenGame() throws Exception {
		DartsScreen.openScreen(0);
		// Without an open game entries 1 to 5 wrap into each other; with one, entry 0 sits between
		// 5 and 1.
		assertEquals(5, slide(true, 1, false));
		assertEquals(1, slide(true, 5, true));
		assertEquals(0, slide(false, 1, false));
		assertEquals(0, slide(false, 5, true));
	}

	@Test
	public void screenChangeShowsTheLoadingBarForTwoFrames() throws Exception {
		Graphics g = Image.createImage(208, 208).getGraphics();
		Screen menu = MainMidlet.menuScreen;
		assertSame(menu, Phone.shown());
		menu.changeScreen(game);
		menu.changeScreen(new SplashScreen(null));
		assertSame("a change asked for during one is ignored", game, Screen.nextScreen);
		// The first frame sets transition state 2 with the old screen still shown; the second ends
		// it and shows game.
		menu.renderFrame(g);
		assertEquals(2, Screen.transitionState);
		assertSame(menu, Phone.shown());
		menu.renderFrame(g);
		assertEquals(0, Screen.transitionState);
		assertSame(game, Phone.shown());
		assertTrue(menu.busy);
		game.changeScreen(menu);
		game.renderFrame(g);
		game.renderFrame(g);
		assertSame(menu, Phone.shown());
		assertFalse(menu.busy);
	}

	@Test
	public void aFrameDrawnWhileTheNewScreenEntersShowsIt() throws Exception {
		final int[] frames = {0};
		Screen slow = new Screen() {
			public void onEnter() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			public void render(Graphics g) {
				frames[0]++;
			}
		};
		Screen menu = MainMidlet.menuScreen;
		DartsScreen.openScreen(0);
		// Frames run while slow's onEnter sleeps 100 ms; more than two renders show slow is drawn,
		// then the menu is restored.
		GameCanvas.paused = false;
		GameCanvas.instance.repaint();
		try {
			menu.changeScreen(slow);
			Phone.waitFor(() -> frames[0] > 2);
			assertFalse(slow.busy);
			slow.changeScreen(menu);
			Phone.waitFor(() -> Phone.shown() == menu && Screen.transitionState == 0);
		} finally {
			GameCanvas.paused = true;
			Thread.sleep(200);
		}
	}

	@Test
	public void keyQueueGivesOnePressAHeldKeyAndDropsAFlood() {
		GameCanvas canvas = GameCanvas.instance;
		GameCanvas.clearKeys();
		canvas.keyPressed(-5);
		canvas.keyPressed(-5);
		canvas.keyRepeated(-5);
		assertEquals(-5, GameCanvas.popPressedKey());
		assertFalse(GameCanvas.hasPressedKeys());
		canvas.keyReleased(-5);
		// Ten presses, one pop of the newest, then two more presses leave the queue empty, so the
		// flood clears it.
		for (int k = 1; k <= 10; k++) {
			canvas.keyPressed(k);
		}
		assertEquals("newest first", 10, GameCanvas.popPressedKey());
		canvas.keyPressed(11);
		canvas.keyPressed(12);
		assertFalse(GameCanvas.hasPressedKeys());
		GameCanvas.clearKeys();
	}

	@Test
	public void wordWrapBreaksAfterSpacesAndSplitsOverlongWords() {
		// Each line is a start and a length; the loop checks that lines follow without gaps, that
		// every line but the last ends on the character indexOfChar finds for -1, fits in 198
		// without it, and would not fit with the next word.
		Vector lines = FontRenderer.wrapText(61, 198, 0);
		assertTrue(lines.size() > 1);
		int next = 0;
		for (int i = 0; i < lines.size(); i++) {
			int[] line = (int[]) lines.elementAt(i);
			assertEquals(next, line[0]);
			next = line[0] + line[1];
			if (i < lines.size() - 1) {
				assertEquals(next - 1, FontRenderer.indexOfChar(61, -1, next - 1));
				int[] following = (int[]) lines.elementAt(i + 1);
				int wordEnd = FontRenderer.indexOfChar(61, -1, following[0]);
				if (wordEnd < 0) {
					wordEnd = FontRenderer.getStringLength(61);
				}
				assertTrue("the next word did not fit",
						FontRenderer.getSubstringWidth(0, 61, line[0], wordEnd) > 198);
				assertTrue("the line fits without its space",
						FontRenderer.getSubstringWidth(0, 61, line[0], next - 1) <= 198);
			}
		}
		assertEquals(FontRenderer.getStringLength(61), next);
		// At width 1 no word fits, so the first line takes a single character.
		assertEquals(1, ((int[]) FontRenderer.wrapText(61, 1, 0).elementAt(0))[1]);
	}

	@Test
	public void theScrollMarksAreBlackAtEachEndOfAListOneLineTooLong() {
		Image screen = Image.createImage(208, 208);
		Graphics g = screen.getGraphics();
		// A list one line longer than the screen: offset 0 leaves black as the last colour drawn,
		// and offset 1 turns pixel (99, 200) black; the mask drops the alpha byte.
		DartsScreen.paintScrollMarks(104, 200, g, 0, 1);
		assertEquals("at the top the up mark", 0, g.getColor());
		DartsScreen.paintScrollMarks(104, 200, g, 1, 1);
		int[] downMark = new int[1];
		screen.getRGB(downMark, 0, 1, 99, 200, 1, 1);
		assertEquals("at the end the down mark", 0, downMark[0] & 0xFFFFFF);
	}

	@Test
	public void aSoundThatIsReplacedIsClosed() throws Exception {
		// players is SoundPlayer's private array, read through reflection; lastPlayTime is zeroed
		// before each playSound call here.
		Player[] players = (Player[]) Phone.get(SoundPlayer.class, "players");
		DartsScreen.soundOption = 1;
		Phone.set(SoundPlayer.class, "lastPlayTime", 0L);
		SoundPlayer.playSound(5);
		Player first = players[5];
		Phone.set(SoundPlayer.class, "lastPlayTime", 0L);
		SoundPlayer.playSound(4);
		assertEquals(Player.CLOSED, first.getState());
	}

	@Test
	public void soundOffMutesEverySound() throws Exception {
		Player[] players = (Player[]) Phone.get(SoundPlayer.class, "players");
		// With sound off players[5] stays null after playSound(5); with it on a Player is made.
		for (int on = 0; on < 2; on++) {
			DartsScreen.soundOption = on;
			Phone.set(SoundPlayer.class, "lastPlayTime", 0L);
			players[5] = null;
			SoundPlayer.playSound(5);
			assertEquals(on == 1, players[5] != null);
		}
	}
}
