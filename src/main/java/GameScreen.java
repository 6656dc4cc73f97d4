/*
 * Runs a darts match as a state machine held in static fields, with each `paint` call drawing the
 * current `state` and then calling `advance` for one animation step. `update` moves between
 * states: aiming (0), the wind-up (3), the flight (1), showing the last score (2), the result (4),
 * and the turn and start panels (6, 7). While aiming, up to four gauges swing back and forth and
 * are stopped one at a time to set the horizontal aim, the vertical aim, the scatter width and how
 * tight the scatter is. `computeTarget` turns the gauges into a landing point, and `scoreHit` and
 * `recordScore` turn that point into points under the rules of `mode`. Computer players skip the
 * gauges through `aimShot`. `enter` must run first so that `loadImages` sets up the images,
 * `offscreenGraphics` and `sizes`.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
	/**
	 * Screen phase: 0 aiming, 1 flight, 2 last score, 3 wind-up, 4 result, 5 idle, 6 and 7 panel
	 * shown before play resumes.
	 */
	public static int state = 0;
	/**
	 * `throwCount` is the number of darts already thrown this turn, 0 to 2.
	 */
	public static int mode = 0, throwCount = 0;
	/**
	 * A player whose flag is 1 is played by `aimShot` rather than by the gauges.
	 */
	public static int[] turnFlags = new int[2];
	/**
	 * For each gauge, [0] is the current value, from 0 to sizes[i], and [1] is the signed speed.
	 */
	public static int[][] positions = new int[4][2];
	/**
	 * Each gauge's value before its latest step, used to clip the repaint to the strip its marker
	 * left.
	 */
	public static int[] clipX = new int[4];
	/**
	 * Length of each gauge; `loadImages` fills it from image sizes and the hand rectangles.
	 */
	public static int[] sizes = new int[4];
	/**
	 * Off-screen cache of the full 240x299 screen, rebuilt only when `needsRedraw` is set.
	 */
	public static Image screenImage = Image.createImage(240, 299);
	public static Image tileImage = DartsMenu.backgroundImage;
	public static Image image1, d4Image, d2Image, d3Image, d1Image;
	public static Image image4, image5, image6, image7, image9;
	public static Graphics offscreenGraphics;
	/**
	 * Each rectangle table holds source regions as {x, y, width, height} within a sprite sheet.
	 */
	public static final int[][] rectsA = {{42, 47, 27, 27}, {0, 63, 38,
			11}, {0, 0, 19, 63}, {19, 0, 51, 46}};
	/**
	 * Board images from largest (full view) to smallest. During the flight they are drawn from
	 * last to first, so the board grows.
	 */
	public static final int[][] boardRects = {{0, 0, 186, 189},
			{186, 0, 148, 148}, {334, 0, 113, 115}, {356, 115, 91, 92},
			{278, 148, 78, 79}};
	public static final int[][] handRects = {{0, 0, 4, 57}, {4, 0,
			47, 42}};
	public static final int[][] smallRects = {{25, 0, 5, 7}, {7,
			0, 7, 5}, {0, 0, 7, 7}, {14, 0, 11, 11}};
	public static final int[][] tickRects = {{0, 0, 13, 51}, {13,
			3, 3, 5}, {13, 10, 3, 5}, {13, 15, 3, 5}};
	public static final int[][] chipRects = {{0, 0, 30, 41}, {30,
			0, 30, 37}, {0, 41, 30, 33}, {60, 37, 30, 33}, {30, 37, 30,
			33}, {60, 0, 30, 37}};
	public static final int[][] pieceRects = {{0, 0, 6, 1}, {30,
			0, 8, 1}, {0, 45, 11, 1}, {60, 37, 16, 17}, {30, 37, 10, 29},
			{60, 0, 8, 37}};
	public static final int[][] cellRects = {{0, 0, 24, 24}, {24,
			0, 24, 24}};
	/**
	 * Board centre in board coordinates: 186 / 2 + 50 - 17 = 126, and 189 / 2 + 10 = 104.
	 */
	public static final int centerX = boardRects[0][2] / 2 + 50 - 17;
	public static final int centerY = boardRects[0][3] / 2 + 10;
	// positions scaled by 10 for smooth gauge movement
	public static int[][] scaledPositions = new int[4][2];
	/**
	 * Index of the gauge now moving while aiming, and the animation frame counter during the
	 * wind-up and the flight.
	 */
	public static int frame = 0;
	/**
	 * 5 board images x 3 = 15 frames, shared by the wind-up and the flight.
	 */
	public static final int animFrames = boardRects.length * 3;
	/**
	 * Current marker position in board coordinates. It follows the aim while aiming and the dart
	 * while it flies.
	 */
	public static int startX = 0;
	public static int startY = 0;
	/**
	 * Where the dart sprite starts its flight, set by `drawDart`.
	 */
	public static int flyStartX = 0;
	public static int flyStartY = 0;
	/**
	 * Landing point produced by `computeTarget`.
	 */
	public static int targetX = 0;
	public static int targetY = 0;
	public static boolean needsRedraw = true;
	/**
	 * Base score per direction band: a row from `classifyHit`'s slope test and a column from the
	 * quadrant, or the nearer axis in row 0.
	 */
	public static final int[][] dirTable = {{20, 3, 6, 11},
			{1, 17, 5, 19}, {18, 2, 12, 7}, {4, 15, 9, 16},
			{13, 10, 14, 8}};
	/**
	 * Slope limits times 100. Row i is the first for which absY / absX exceeds value / 100.
	 */
	public static final int[] distanceThresholds = {620, 200, 100,
			50, 17};
	/**
	 * Inclusive distance bands from the centre: bull, outer bull, triple, double, then two bands
	 * scored -100. Any distance outside all bands is a plain single.
	 */
	public static final int[][] rangeTable = {{0, 4}, {4, 8}, {44,
			48}, {67, 71}, {71, 93}, {93, 200}};
	/**
	 * Up to three landing points of this turn, drawn on the full board.
	 */
	public static int[][] hitPoints = new int[3][2];
	public static int turn = 0;
	/**
	 * Per player, the score of each of the three throws of the current turn.
	 */
	public static final int[][] scores = new int[2][3];
	public static final int[] totals = new int[2];
	/**
	 * Counts throws made per player, one for each completed throw, despite the name. `drawOver`
	 * derives the round number from it.
	 */
	public static int[] wins = new int[2];
	/**
	 * -100 means no points; `drawLastScore` then shows text 55 instead of a number.
	 */
	public static int lastScore = -100;
	/**
	 * Holds the throw's outcome only until `advance` passes it to `Navigator.notifyResult`, after
	 * which it goes back to -1.
	 */
	public static int lastResult = -1;
	public static boolean useSmallRange = false;
	/**
	 * Gauge speed in tenths of a pixel per tick, chosen by `DartsMenu.option2Index`.
	 */
	public static final int[] speedTable = {25, 40, 50};
	/**
	 * 0 shows the gauges and the small board; 1 shows the full board with the hit marks, and the
	 * gauges pause.
	 */
	public static int cursor = 0;
	/**
	 * `sizes` is still all zeros at class initialisation, so these start at 0 until
	 * `randomOffsets` sets them.
	 */
	public static int spreadX = sizes[0] * 3 / 4;
	public static int spreadY = sizes[1] * 3 / 4;

	/**
	 * Prepares the screen each time it is shown. Gauge speeds always follow the current option,
	 * but the gauges are centred only on the first entry.
	 */
	public void enter() {
		// Read before `loadImages`, which is what fills `sizes`, so a zero here marks the first
		// run.
		boolean firstRun = sizes[0] == 0;
		loadImages();
		needsRedraw = true;
		for (int i = 0; i < positions.length; i++) {
			positions[i][1] = speedTable[DartsMenu.option2Index];
			scaledPositions[i][1] = speedTable[DartsMenu.option2Index];
		}
		if (firstRun) {
			positions[0][0] = sizes[0] / 2;
			positions[1][0] = sizes[1] / 2 + 1;
			scaledPositions[0][0] = 10 * sizes[0] / 2;
			scaledPositions[1][0] = 10 * sizes[1] / 2 + 1;
		}
	}

	/**
	 * Loads the images only when they are absent. `image1` stands as the marker for the whole set,
	 * which `releaseImages` clears together.
	 */
	public static void loadImages() {
		if (image1 != null) {
			return;
		}
		image1 = ImageLoader.loadImage("/-/1.png");
		d4Image = ImageLoader.loadImage("/-/d4.png");
		d2Image = ImageLoader.loadImage("/-/d2.png");
		d3Image = ImageLoader.loadImage("/-/d3.png");
		d1Image = ImageLoader.loadImage("/-/d1.png");
		image4 = ImageLoader.loadImage("/-/4.png");
		image5 = ImageLoader.loadImage("/-/5.png");
		image6 = ImageLoader.loadImage("/-/6.png");
		image7 = ImageLoader.loadImage("/-/7.png");
		image9 = ImageLoader.loadImage("/-/9.png");
		offscreenGraphics = screenImage.getGraphics();
		// Gauge lengths are the image sizes less 5 pixels of border. The two hand gauges use fixed
		// heights of 57 and 42.
		sizes[0] = image6.getWidth() - 5;
		sizes[1] = image7.getHeight() - 5;
		sizes[2] = handRects[0][3];
		sizes[3] = handRects[1][3];
	}

	/**
	 * Clears every loaded image so the next `loadImages` call reloads them.
	 */
	public static void releaseImages() {
		image1 = d4Image = d2Image = d3Image =
				d1Image = image4 = image5 =
				image6 = image7 = image9 = null;
	}

	/**
	 * Starts a match. Modes 0 and 100 count down from 501, while modes 1 and 2 count up from 0.
	 */
	public static void setMode(int mode) {
		GameScreen.mode = mode;
		totals[0] = 0;
		totals[1] = 0;
		resetPositions();
		positions[2][0] = 3;
		// Only modes 0 and 100 set a start total; the other cases keep the zeros set above.
		switch (mode) {
		case 0:
		case 100:
			totals[0] = 501;
			totals[1] = 501;
			// fall through
		case 1:
			// fall through
		case 2:
			break;
		}
		wins[0] = 0;
		wins[1] = 0;
		// Menu entries 8 and 9 choose computer control per player. Mode 100 forces both players to
		// human.
		turnFlags[0] = DartsMenu.menuSelections[8];
		turnFlags[1] = DartsMenu.menuSelections[9];
		if (mode == 100) {
			turnFlags[0] = 0;
			turnFlags[1] = 0;
		}
		turn = 0;
		throwCount = 0;
		// State 7 shows the opening panel first, while mode 100 goes straight to aiming.
		state = 7;
		if (mode == 100) {
			state = 0;
		}
	}

	/**
	 * Centres every gauge, resets its speed and restarts the gauge sequence at gauge 0.
	 */
	public static void resetPositions() {
		for (int i = 0; i < positions.length; i++) {
			positions[i][0] = sizes[i] / 2;
			positions[i][1] = speedTable[DartsMenu.option2Index];
			scaledPositions[i][0] = 10 * sizes[i] / 2;
			scaledPositions[i][1] = speedTable[DartsMenu.option2Index];
		}
		frame = 0;
		// Offsets the vertical gauge 4 pixels from centre, unlike the others.
		positions[1][0] += 4;
		// At the lowest setting gauge 2 is never stopped, so each turn keeps the scatter of 3 that
		// setMode sets.
		if (DartsMenu.option2Index == 0) {
			positions[2][0] = 3;
		}
	}

	/**
	 * Moves the game on one step per call. While aiming, each call stops the moving gauge, and the
	 * call after the last gauge stops starts the throw.
	 */
	public void update() {
		switch (state) {
		case 0:
			// With the full board shown, the gauges are paused and calls are ignored.
			if (cursor == 0) {
				// The lowest setting stops gauges 0 and 1, the middle one 0 to 2, and the highest
				// 0 to 3. Stopping the last gauge takes the branch below.
				if (frame < (DartsMenu.option2Index == 0 ? 1
						: (DartsMenu.option2Index == 1 ? 2 : 3))) {
					// Steps the gauge once the other way, which in the usual case takes back the
					// step `advance` made after the last paint. `++frame` then starts the next
					// gauge moving.
					stepPosition(-frame - 1);
					++frame;
					break;
				}
				// The last gauge stays where it is, and the wind-up starts from the board centre.
				state = 3;
				frame = 0;
				needsRedraw = true;
				startX = centerX;
				startY = centerY;
			}
			break;
		case 1:
			if (frame > animFrames) {
				state = 2;
				needsRedraw = true;
			}
			break;
		case 2:
			// `isGameOver` switches to state 4 itself when the match is decided.
			if (!isGameOver()) {
				throwCount++;
				wins[turn]++;
				state = 0;
				frame = 0;
				needsRedraw = true;
				// The turn ends after three darts, or in mode 2 at 100 throws. Mode 100 keeps the
				// same player and its gauge values.
				if (throwCount == 3 || (mode == 2 && wins[turn] == 100)) {
					throwCount = 0;
					if (mode != 100) {
						turn = turn == 0 ? 1 : 0;
						resetPositions();
					}
					state = 6;
					if (mode == 100) {
						state = 0;
					}
				}
			}
			break;
		// Leaves the finished match for the menu and drops the images.
		case 4:
			DartsMenu.needsRedraw = true;
			DartsMenu.menuIndex = 1;
			releaseImages();
			DartsMenu.showScreen(0);
			setScreen(MainMidlet.resources);
			break;
		// Dismisses the panel and starts aiming with gauge 0.
		case 6:
		case 7:
			state = 0;
			frame = 0;
			needsRedraw = true;
			break;
		case 5:
		default:
			break;
		}
	}

	/**
	 * Sets the menu's redraw flag and entry index from whether the match had ended (state 4).
	 */
	public void returnToMenu() {
		DartsMenu.needsRedraw = (state == 4);
		DartsMenu.menuIndex = (DartsMenu.needsRedraw) ? 1
				: 0;
		DartsMenu.showScreen(0);
		releaseImages();
		setScreen(MainMidlet.resources);
	}

	/**
	 * Switches between the gauge view and the full board, but only while aiming.
	 */
	public void toggleCursor() {
		if (state != 0) {
			return;
		}
		cursor = (cursor + 1) % 2;
		needsRedraw = true;
	}

	public void onTick(int i) {
	}

	/**
	 * Rebuilds the static backdrop in `offscreenGraphics`, whatever Graphics is passed in.
	 */
	public static void drawBackground(Graphics g) {
		resetClip(offscreenGraphics);
		// Tiles overlap by 3 pixels. For a tile 100 high, n = 3, and four tiles are drawn at y =
		// 0, 97, 194 and 291.
		int n = (299 / tileImage.getHeight()) + 1;
		for (int i = 0; i < n + 1; i++) {
			offscreenGraphics.drawImage(tileImage, 0, i * (tileImage.getHeight() - 3),
					0);
		}
		resetClip(offscreenGraphics);
		// Anchor 4 | 32 is LEFT | BOTTOM, which pins the strip to the screen's bottom edge.
		offscreenGraphics.drawImage(image4, 0, 299, 4 | 32);
		drawDartsLeft(offscreenGraphics);
	}

	/**
	 * Draws the aiming screen. The cache is rebuilt when needed, then the moving gauges are
	 * painted over its copy every frame.
	 */
	public static void drawPlay(Graphics g) {
		// The cache holds the board view, the totals, the gauges, the dart in hand and the view
		// indicator dot.
		if (needsRedraw) {
			drawBackground(offscreenGraphics);
			if (cursor == 0) {
				drawSection(boardRects.length - 1,
						offscreenGraphics);
			} else if (cursor == 1) {
				drawSection(0, offscreenGraphics);
			}
			drawTotals(offscreenGraphics);
			if (cursor == 0) {
				drawPanel(0, offscreenGraphics);
				drawPanel(1, offscreenGraphics);
				drawPanel(2, offscreenGraphics);
				drawPanel(3, offscreenGraphics);
				resetClip(offscreenGraphics);
				drawDart(120, 319, 32 | 1, 1, offscreenGraphics);
			}
			resetClip(offscreenGraphics);
			// Indicator dot at (10, 283), 11 pixels wide. It gets a white ring only in the gauge
			// view.
			int imX = 2 + 8, imY = 283, imS = 11;
			if (cursor == 0) {
				offscreenGraphics.setColor(16777215);
				offscreenGraphics.fillArc(imX, imY, imS, imS, 0, 360);
			}
			offscreenGraphics.setColor(16729156);
			offscreenGraphics.fillArc(imX + 1, imY + 1, imS - 2, imS - 2, 0, 360);
		}
		resetClip(g);
		g.drawImage(screenImage, 0, 0, 0);
		// `drawPanel` with `needsRedraw` false repaints only the strip each gauge marker left.
		if (cursor == 0) {
			drawPanel(0, g);
			drawPanel(1, g);
			drawPanel(2, g);
			drawPanel(3, g);
		}
		resetClip(g);
		g.setColor(16737894);
		// Computer turns draw no aim ring.
		if (turnFlags[turn] == 1) {
			return;
		}
		g.translate(0, 45);
		if (cursor == 0 && mode == 100) {
			// At the lowest setting the scatter gauge is set to 1 first, giving a ring 2 pixels
			// across inside one 4 across.
			if (DartsMenu.option2Index < 1) {
				positions[2][0] = 1;
				g.setColor(16737894);
				g.drawArc(startX - positions[2][0] / 2,
						startY - positions[2][0] / 2, positions[2][0] + 1,
						positions[2][0] + 1, 0, 360);
				g.setColor(0);
				g.drawArc(startX - positions[2][0] / 2 - 1,
						startY - positions[2][0] / 2 - 1, positions[2][0] + 1 + 2,
						positions[2][0] + 1 + 2, 0, 360);
			} else {
				g.setColor(16737894);
				g.drawArc(startX - positions[2][0] / 2,
						startY - positions[2][0] / 2, positions[2][0] + 1,
						positions[2][0] + 1, 0, 360);
				g.setColor(0);
				g.drawArc(startX - positions[2][0] / 2 - 1,
						startY - positions[2][0] / 2 - 1, positions[2][0] + 1 + 2,
						positions[2][0] + 1 + 2, 0, 360);
			}
		}
		// Subtracting the current translation returns the origin to (0, 0), whatever translations
		// were applied.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	/**
	 * Draws one gauge: 0 is horizontal at the top, 1 is vertical on the right, and 2 and 3 are
	 * hand gauges shown only at higher settings.
	 */
	public static void drawPanel(int index, Graphics g) {
		switch (index) {
			case 0:
				g.translate(120 - image6.getWidth() / 2, 1);
				if (needsRedraw) {
					resetClip(g);
				} else {
					// A partial repaint clips to the 5x7 strip at the marker's old position.
					g.setClip(clipX[0], 1, smallRects[0][2], smallRects[0][3]);
				}
				g.drawImage(image6, 0, 0, 0);
				if (!needsRedraw) {
					drawRegion(d2Image, positions[0][0] - 2, 1, smallRects[0], g);
				}
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				break;
			case 1:
				g.translate(239 - image7.getWidth(), 52);
				if (needsRedraw) {
					resetClip(g);
				} else {
					g.setClip(0, clipX[1], smallRects[1][2], smallRects[1][3]);
				}
				g.drawImage(image7, 0, 0, 0);
				if (!needsRedraw) {
					drawRegion(d2Image, 0, positions[1][0], smallRects[1], g);
				}
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				break;
			case 2:
				// The scatter gauge exists only from the middle setting up, matching the gauges
				// `update` stops.
				if (DartsMenu.option2Index < 1) {
					return;
				}
				g.translate(1, 125);
				drawRegion(image5, 0, 0, rectsA[2], g);
				// The clip reveals image9 from the bottom up to the gauge value, so the hand gauge
				// fills as the value grows.
				g.setClip(2, 2 + handRects[0][3] - positions[2][0], handRects[0][2],
						handRects[0][3]);
				g.drawImage(image9, 2 - handRects[0][0], 2 + 1 - handRects[0][1], 0);
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				break;
			case 3:
				if (DartsMenu.option2Index < 2) {
					return;
				}
				g.translate(168, 200);
				drawRegion(image5, 0, 0, rectsA[3], g);
				g.setClip(2, 1 + handRects[1][3] - positions[3][0], handRects[1][2],
						handRects[1][3]);
				g.drawImage(image9, 2 - handRects[1][0], 1 + 1 - handRects[1][1], 0);
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				break;
		}
	}

	/**
	 * Draws the darts still waiting after the one in hand: 2 when throwCount is 0, and none on the
	 * last dart.
	 */
	public static void drawDartsLeft(Graphics g) {
		int i = 3 - throwCount - 1;
		int n = 0;
		while (n < i) {
			drawRegionAnchored(d4Image, 21 + n * (tickRects[0][2] + 4), 299,
					tickRects[0], 4 | 32, g);
			++n;
		}
	}

	/**
	 * Draws the wind-up: the small board plus the dart in hand bobbing at the bottom of the
	 * screen.
	 */
	public static void drawThrow(Graphics g) {
		if (needsRedraw) {
			drawBackground(offscreenGraphics);
			drawSection(boardRects.length - 1, g);
			drawPanel(0, offscreenGraphics);
			drawPanel(1, offscreenGraphics);
		}
		resetClip(g);
		g.drawImage(screenImage, 0, 0, 0);
		drawSection(boardRects.length - 1, g);
		resetClip(g);
		// The dart's y is 319 - |8 - frame| + 8: 319 at frame 0, 327 at frame 8 and 320 at frame
		// 15.
		drawDart(120, 319 - Math.abs(8 - frame) + 8,
				32 | 1, 1,
				g);
	}

	/**
	 * Draws the flight. The board grows from its smallest image to the full one while the dart
	 * shrinks and arcs toward its target.
	 */
	public static void drawFly(Graphics g) {
		if (needsRedraw) {
			drawBackground(offscreenGraphics);
			drawPanel(0, offscreenGraphics);
			drawPanel(1, offscreenGraphics);
		}
		drawPanel(0, offscreenGraphics);
		drawPanel(1, offscreenGraphics);
		resetClip(g);
		g.drawImage(screenImage, 0, 0, 0);
		// Board index is 5 - frame * 5 / 15 - 1: image 4 at frame 0, falling to -1 at frame 15,
		// which `drawSection` clamps to 0.
		drawSection(
				boardRects.length - frame * boardRects.length / animFrames
						- 1,
				g);
		// The arc lift is frame * 9 while rising and (15 - frame) * 9 after frame 7, so it peaks
		// at 63 pixels. The sprite index is frame * 6 / 15.
		if (frame < animFrames) {
			drawMarker(startX,
					startY
							- (frame < animFrames / 2 ? frame
									: animFrames - frame) * 9,
					frame * chipRects.length / animFrames, g);
		} else {
			drawMarker(targetX, targetY, chipRects.length - 1, g);
		}
	}

	/**
	 * Draws the dart in hand. When `flag` is 1, it also records where the flight starts and draws
	 * the dart sprite there.
	 */
	public static void drawDart(int n, int n2, int n3, int flag, Graphics g) {
		resetClip(offscreenGraphics);
		g.drawImage(d1Image, n, n2, n3);
		if (flag == 1) {
			flyStartX = n;
			// Puts the flight start above the hand, by 35 plus the height of the first sprite plus
			// the 45-pixel board offset.
			flyStartY = n2 - 35 - chipRects[0][3] - 45;
			drawMarker(flyStartX, flyStartY, 0, g);
		}
	}

	/**
	 * Draws dart sprite `index` with its tip at (x, y). The index is clamped to the table, and the
	 * board is offset 45 pixels down.
	 */
	public static void drawMarker(int x, int y, int index, Graphics g) {
		g.translate(0, 45);
		if (index >= pieceRects.length) {
			index = pieceRects.length - 1;
		} else if (index < 0) {
			index = 0;
		}
		drawRegionAnchored(d3Image, x - pieceRects[index][2] + 2,
				y - pieceRects[index][3], chipRects[index], 0, g);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	/**
	 * Draws the current player's throw scores for the turn and the running total.
	 */
	public static void drawTotals(Graphics g) {
		g.translate(0, 20);
		drawRegion(image5, 1, 0, rectsA[0], g);
		// Lists only throws already counted, so `drawTransition` raises `throwCount` to include
		// the one just scored.
		for (int y = 0; y < throwCount; y++) {
			drawNumber(scores[turn][y], 1 + rectsA[0][2] / 2, y * (rowHeight + 1) + 3,
					16 | 1, 1, g);
		}
		drawRegion(image5, 175, 0, rectsA[1], g);
		drawNumber(totals[turn], 175 + rectsA[1][2] / 2, 3, 16 | 1, 1, g);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	/**
	 * Draws board image `index`, centred on the board centre. The index is clamped to the table.
	 */
	public static void drawSection(int index, Graphics g) {
		g.translate(0, 45);
		if (index >= boardRects.length) {
			index = boardRects.length - 1;
		} else if (index < 0) {
			index = 0;
		}
		drawRegionAnchored(image1, centerX + 1, centerY + 1, boardRects[index],
				1 | 2, g);
		// Hit marks appear only on the full board, since `hitPoints` uses full-board coordinates.
		if (index == 0) {
			for (int i = 0; i < ((throwCount >= 3) ? 3 : throwCount); i++) {
				drawRegionAnchored(d2Image, hitPoints[i][0], hitPoints[i][1],
						smallRects[2], 1 | 2, g);
				resetClip(g);
				g.setColor(16729156);
				g.drawLine(hitPoints[i][0] - 2, hitPoints[i][1], hitPoints[i][0] + 2,
						hitPoints[i][1]);
				g.drawLine(hitPoints[i][0], hitPoints[i][1] - 2, hitPoints[i][0],
						hitPoints[i][1] + 2);
			}
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	/**
	 * Shows the last throw's points in a centred 60x20 box.
	 */
	public static void drawLastScore(Graphics g) {
		int frameWidth = 60;
		int frameHeight = 20;
		resetClip(g);
		drawBox(120 - frameWidth / 2, 149 - frameHeight / 2,
				frameWidth, frameHeight, 4473924, 16777215, g);
		// -100 means the throw scored nothing, so text 55 is shown instead.
		if (lastScore == -100) {
			drawText(55, 120, 149, 1 | 2, g);
		} else {
			drawNumber(lastScore, 120, 149, 1 | 2, 0, g);
		}
	}

	/**
	 * Caches the full board with the just-thrown dart and its score. The result and score boxes
	 * are then drawn over it.
	 */
	public static void drawTransition(Graphics g) {
		if (needsRedraw) {
			drawBackground(offscreenGraphics);
			// The new throw is not yet counted in `throwCount` until `update` runs in state 2, so
			// it is included here and then restored.
			throwCount++;
			drawSection(0, offscreenGraphics);
			drawTotals(offscreenGraphics);
			throwCount--;
			drawPanel(0, offscreenGraphics);
			drawPanel(1, offscreenGraphics);
			drawPanel(2, offscreenGraphics);
			drawPanel(3, offscreenGraphics);
			drawMarker(startX, startY, chipRects.length - 1,
					offscreenGraphics);
		}
		resetClip(g);
		g.drawImage(screenImage, 0, 0, 0);
	}

	/**
	 * Shows the match result. In mode 100 it is only text 56; otherwise it shows the winner's name
	 * row or computer label, then text 57.
	 */
	public static void drawResult(Graphics g) {
		int frameWidth = 90;
		int frameHeight = 30;
		drawBox(120 - frameWidth / 2, 149 - frameHeight / 2,
				frameWidth, frameHeight, 4473924, 16777215, g);
		if (mode == 100) {
			drawText(56, 120, 149, 1 | 2, g);
		} else {
			if (turnFlags[turn] == 1) {
				drawText(labelIds[1], 120, 137, 1 | 16, g);
			} else {
				DartsMenu.paintRowList(DartsMenu.highScores[turn], 120, 137,
						1 | 16, g, turn);
			}
			drawText(57, 120, 149, 1 | 16, g);
		}
	}

	/**
	 * Panel shown between turns. It gives the round number, or for the first turn of player 0 the
	 * start text, plus the player's name row or computer label.
	 */
	public static void drawOver(Graphics g) {
		int frameWidth = 124;
		int frameHeight = 34;
		// wins[0] is 0 only before player 0's first throw, which marks the start of the match.
		if (wins[turn] == 0 && turn == 0) {
			frameWidth = 80;
		}
		resetClip(g);
		drawBox(120 - frameWidth / 2, 149 - frameHeight / 2,
				frameWidth, frameHeight, 4473924, 16777215, g);
		if (wins[turn] == 0 && turn == 0) {
			drawText(60, 120, 149 - textHeight / 2, 1 | 2, g);
		} else {
			drawText(59, 111, 149 - textHeight / 2, 1 | 2, g);
			// Round number from throws made: 0 gives (0 + 2) / 3 + 1 = 1, and 3 gives 5 / 3 + 1 =
			// 2.
			drawNumber(((wins[turn] + 2) / 3 + 1) % 1000, 120 + frameWidth / 2
					- 9, 149 - textHeight / 2, 1 | 2, 0, g);
		}
		// Flag 0 marks a human player, whose row comes from `DartsMenu.highScores`.
		if (turnFlags[turn] == 0) {
			DartsMenu.paintRowList(DartsMenu.highScores[turn], 120, 149 + textHeight
					/ 2, 1 | 2, g, turn);
		} else {
			drawText(labelIds[1], 120, 149 + textHeight / 2, 1 | 2, g);
		}
	}

	/**
	 * States 2, 4, 6 and 7 draw a box over a frame rebuilt only when `needsRedraw` is set.
	 */
	public void paint(Graphics g) {
		switch (state) {
		case 0:
			drawPlay(g);
			break;
		case 1:
			drawFly(g);
			break;
		case 3:
			drawThrow(g);
			break;
		case 2:
			if (needsRedraw) {
				drawTransition(g);
			}
			drawLastScore(g);
			break;
		case 4:
			if (needsRedraw) {
				drawTransition(g);
			}
			drawResult(g);
			break;
		case 7:
			if (needsRedraw) {
				drawPlay(g);
			}
			drawOver(g);
			break;
		case 6:
			if (needsRedraw) {
				drawPlay(g);
			}
			drawOver(g);
			break;
		case 5:
		default:
			break;
		}
		// Cleared after each frame, so only the next frame after a change rebuilds the cache.
		needsRedraw = false;
		drawSoftKeys(-1, softKeys[0], g);
		// Each paint also advances the animation one step, so animation speed follows the paint
		// rate.
		advance();
	}

	// a negative index moves gauge (-index - 1) in the opposite direction
	public static void stepPosition(int index) {
		// Moves gauge `index` one step in tenths of a pixel, bouncing at 0 and at its length.
		// Example: length 100, value 990 and speed 25 give 1015, which clamps to 1000 and flips
		// the speed to -25.
		int direction = 1;
		if (index < 0) {
			index = -index - 1;
			direction = -direction;
		}
		// Records the old whole-pixel value for `drawPanel`'s clipped repaint.
		clipX[index] = positions[index][0];
		scaledPositions[index][0] += direction * scaledPositions[index][1];
		if (scaledPositions[index][0] >= sizes[index] * 10) {
			scaledPositions[index][0] = sizes[index] * 10;
			positions[index][1] = -positions[index][1];
			scaledPositions[index][1] = -scaledPositions[index][1];
		}
		if (scaledPositions[index][0] <= 0) {
			scaledPositions[index][0] = 0;
			positions[index][1] = -positions[index][1];
			scaledPositions[index][1] = -scaledPositions[index][1];
		}
		// The whole-pixel value drops the tenths: 1015 clamped to 1000 gives 100.
		positions[index][0] = scaledPositions[index][0] / 10;
		// `computeTarget` is called with state 0 here, so the aim point has no scatter, and the
		// marker follows it.
		computeTarget();
		startX = targetX;
		startY = targetY;
	}

	/**
	 * One animation step per frame, driven from `paint`.
	 */
	public static void advance() {
		switch (state) {
		case 0:
			// A computer player aims at once and moves straight to the wind-up.
			if (turnFlags[turn] == 1) {
				aimShot();
			} else if (cursor == 0) {
				stepPosition(frame);
			}
			break;
		case 1:
			if (frame <= animFrames) {
				// Linear move from the flight start to the target. Start 120, target 150, frame 4:
				// 120 + 30 * 5 / 15 = 130.
				startX = flyStartX
						+ (targetX - flyStartX) * (frame + 1) / animFrames;
				startY = flyStartY
						+ (targetY - flyStartY) * (frame + 1) / animFrames;
				++frame;
				// Scoring happens once, on the step that takes `frame` past 15. y is flipped so
				// that up is positive for `classifyHit`.
				if (frame > animFrames) {
					recordScore(scoreHit(targetX - centerX, -targetY
							+ centerY));
					Navigator.notifyResult(lastResult);
					lastResult = -1;
				}
			} else if (frame > animFrames) {
				startX = targetX;
				startY = targetY;
				hitPoints[throwCount][0] = startX;
				hitPoints[throwCount][1] = startY;
				needsRedraw = true;
			}
			break;
		// Ends the wind-up after 15 frames.
		case 3:
			frame++;
			if (frame >= animFrames) {
				state = 1;
				// `state` is already 1 here, so `computeTarget` adds scatter to human throws.
				// Computer throws keep the point `aimShot` chose.
				if (turnFlags[turn] == 0) {
					computeTarget();
				}
				startX = flyStartX;
				startY = flyStartY;
				frame = 0;
				needsRedraw = true;
			}
			break;
		case 5:
		case 2:
		case 4:
		case 7:
		case 6:
		default:
			break;
		}
	}

	/**
	 * Returns {base score, ring band}, computed from the offset from the centre with up as
	 * positive dy.
	 */
	public static int[] classifyHit(int dx, int dy) {
		int[] hit = new int[2];
		int quadrant = 0;
		// The checks overlap on the axes, and the last check wins. For example, dx = 0 with dy <
		// 0, and dy = 0 with dx < 0, both give quadrant 3.
		if (dx >= 0 && dy >= 0) {
			quadrant = 0;
		} else if (dx >= 0 && dy <= 0) {
			quadrant = 1;
		} else if (dx <= 0 && dy >= 0) {
			quadrant = 2;
		}
		// This also makes the exact centre quadrant 3.
		if (dx <= 0 && dy <= 0) {
			quadrant = 3;
		}
		int absX = Math.abs(dx);
		int absY = Math.abs(dy);
		int rowIndex = 0;
		// Row 0 remains both when the line is steeper than 6.2 and when no limit is met, which is
		// flatter than 0.17. The switch below tells these apart.
		for (int i = 0; i < distanceThresholds.length; i++) {
			if (absY * 100 > distanceThresholds[i] * absX) {
				rowIndex = i;
				break;
			}
		}
		// Example: dx = 10, dy = 30 gives 3000 > 2000, so row 1, quadrant 0 and base 1.
		if (rowIndex > 0) {
			hit[0] = dirTable[rowIndex][quadrant];
		} else {
			// In row 0, the axis nearer the point picks the column. Example: dx = 50, dy = 5 gives
			// no row match, the horizontal side, and dirTable[0][2] = 6.
			switch (quadrant) {
			case 0:
				if (Math.abs(absX) > Math.abs(absY)) {
					hit[0] = dirTable[rowIndex][2];
				} else {
					hit[0] = dirTable[rowIndex][0];
				}
				break;
			case 1:
				if (Math.abs(absX) > Math.abs(absY)) {
					hit[0] = dirTable[rowIndex][2];
				} else {
					hit[0] = dirTable[rowIndex][1];
				}
				break;
			case 2:
				if (Math.abs(absX) > Math.abs(absY)) {
					hit[0] = dirTable[rowIndex][3];
				} else {
					hit[0] = dirTable[rowIndex][0];
				}
				break;
			case 3:
				if (Math.abs(absX) > Math.abs(absY)) {
					hit[0] = dirTable[rowIndex][3];
				} else {
					hit[0] = dirTable[rowIndex][1];
				}
				break;
			}
		}
		// 6 is the plain-single band, used when no range matches.
		hit[1] = 6;
		// Distances are compared squared. Example: dx = 0, dy = 46 gives 2116, inside 44² to 48²,
		// so band 2 (triple).
		int n3 = absX * absX + absY * absY;
		for (int i = 0; i < rangeTable.length; i++) {
			if (n3 >= rangeTable[i][0] * rangeTable[i][0]
					&& n3 <= rangeTable[i][1] * rangeTable[i][1]) {
				hit[1] = i;
				break;
			}
		}
		return hit;
	}

	/**
	 * Scores a landed dart. It sets `lastResult` and notifies `Navigator` for bull, outer bull,
	 * triple and double.
	 */
	public static int scoreHit(int dx, int dy) {
		int[] hit = classifyHit(dx, dy);
		int score = hit[0];
		System.out.println("R " + hit[0] + " " + hit[1] + " " + mode);
		// Bands 4 and 5 give -100, which `recordScore` treats as no score.
		switch (hit[1]) {
		case 0:
			lastResult = 0;
			Navigator.notifyHit();
			score = 50;
			break;
		case 1:
			lastResult = 1;
			Navigator.notifyHit();
			score = 25;
			break;
		case 2:
			lastResult = 1;
			Navigator.notifyHit();
			score *= 3;
			break;
		case 3:
			lastResult = 1;
			Navigator.notifyHit();
			score *= 2;
			break;
		case 4:
			lastResult = 1;
			score = -100;
			break;
		case 5:
			lastResult = 1;
			score = -100;
			break;
		case 6:
			lastResult = 1;
			break;
		}
		return score;
	}

	/**
	 * Applies one throw's points to the current player's slot and total, following the rules of
	 * `mode`.
	 */
	public static void recordScore(int n) {
		scores[turn][throwCount] = 0;
		lastScore = n;
		// A zero-score throw leaves the slot at 0 and the total unchanged.
		if (n == -100) {
			return;
		}
		switch (mode) {
		case 1:
			// Mode 1 counts only bull and outer bull. Anything else becomes -100 and shows as no
			// score.
			if (n != 50 && n != 25) {
				n = -100;
			}
			lastScore = n;
			System.out.println("Sum " + n);
			if (n > 0) {
				scores[turn][throwCount] = n;
				totals[turn] += n;
				return;
			}
			break;
		case 2:
			lastScore = n;
			if (n > 0) {
				scores[turn][throwCount] = n;
				totals[turn] += n;
				return;
			}
			break;
		case 0:
		case 100:
			lastScore = n;
			scores[turn][throwCount] = n;
			// A throw counts only if it leaves more than 0, or if it is a bull. Total 21 with 20
			// gives 1, while total 20 with 20 leaves 20.
			if (totals[turn] > n || n == 50) {
				totals[turn] -= n;
			}
			// Only a bull can go below zero. Total 40 with 50 gives -10, which clamps to 0 and
			// ends the match.
			if (totals[turn] < 0) {
				totals[turn] = 0;
				return;
			}
			break;
		}
	}

	/**
	 * Checks whether the current player has ended the match. If so, it sets state 4 and marks a
	 * redraw.
	 */
	public static boolean isGameOver() {
		switch (mode) {
		case 0:
		case 100:
			if (totals[turn] <= 0) {
				needsRedraw = true;
				state = 4;
				return true;
			}
			break;
		case 1:
			if (totals[turn] >= 500) {
				needsRedraw = true;
				state = 4;
				return true;
			}
			break;
		case 2:
			// Checked before the throw is counted, so 99 means this is the 100th throw. The higher
			// total wins, and a tie goes to player 0.
			if (wins[turn] == 99 && wins[(turn + 1) % 2] == 100) {
				turn = (totals[0] >= totals[1]) ? 0 : 1;
				needsRedraw = true;
				state = 4;
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Plays a computer turn. It samples random aim offsets, keeps the one `scoreAt` rates best,
	 * sets the gauges to it and starts the wind-up.
	 */
	public static void aimShot() {
		// Near the finish in mode 0, and always in mode 1, the samples are drawn from half the
		// spread.
		useSmallRange = (mode == 1 || (mode == 0 && totals[turn] < 50));
		// Menu entries 10 and 11 set each player's sample count: 10, 20 or 30.
		int n = new int[]{10, 20, 30}[DartsMenu.menuSelections[(turn == 0) ? 10
				: 11]];
		if (mode == 1) {
			n *= 2;
		}
		int[] scores = new int[n];
		int[][] rand = randomOffsets(n);
		// Only a sample rating above 0 is taken. If none does, a random sample is used.
		int best = 0;
		int which = -1;
		for (int i = 0; i < n; i++) {
			positions[0][0] = rand[i][0] + centerX;
			positions[1][0] = -rand[i][1] + centerY;
			positions[2][0] = 0;
			positions[3][0] = 0;
			// Still in state 0, so no scatter is added while rating or when the final aim is set
			// below.
			computeTarget();
			scores[i] = scoreAt(targetX - centerX, -targetY + centerY);
			if (scores[i] > best) {
				best = scores[i];
				which = i;
			}
		}
		// `which` is -1 only if every sample rated 0 or less.
		if (which == -1) {
			which = random(rand.length);
		}
		System.out.println("ET" + which + " " + rand[which][0] + " " + rand[which][1]
				+ "(" + scores[which] + ")");
		positions[0][0] = rand[which][0] + centerX;
		positions[1][0] = -rand[which][1] + centerY;
		positions[2][0] = 0;
		positions[3][0] = 0;
		computeTarget();
		System.out.println("PP " + positions[0][0] + " " + positions[1][0]);
		state = 3;
		needsRedraw = true;
		startX = centerX;
		startY = centerY;
		frame = 0;
	}

	/**
	 * Rates an aim point like `scoreHit`, without notifying anyone. Where closeness matters more
	 * than points, it uses 10000 minus the squared distance, so dx = 3, dy = 4 rates 9975.
	 */
	public static int scoreAt(int dx, int dy) {
		int[] hit = classifyHit(dx, dy);
		int score = hit[0];
		switch (hit[1]) {
		case 0:
			score = 50;
			break;
		case 1:
			score = 25;
			break;
		case 2:
			score *= 3;
			break;
		case 3:
			score *= 2;
			break;
		case 4:
			score = -100;
			break;
		case 5:
			score = -100;
			break;
		}
		// Mode 0 or 100 with a total under 50, and mode 1 in every case, rate by closeness to the
		// centre.
		switch (mode) {
		case 0:
		case 100:
			if (totals[turn] - 50 < 0) {
				score = 10000 - (dx * dx + dy * dy);
			}
			break;
		case 1:
			score = 10000 - (dx * dx + dy * dy);
			break;
		}
		return score;
	}

	/**
	 * Returns `count` random aim offsets centred on 0, each axis spanning 5/7 of its gauge, or
	 * half that when `useSmallRange` is set.
	 */
	public static int[][] randomOffsets(int count) {
		spreadX = sizes[0] * 5 / 7;
		spreadY = sizes[1] * 5 / 7;
		int[][] coords = new int[count][2];
		int i;
		// Example: gauge length 70 gives a spread of 50 and x = random(50) - 25. The y sign is
		// flipped to match up-positive aim.
		if (!useSmallRange) {
			for (i = 0; i < count; i++) {
				coords[i][0] = random(spreadX)
						- spreadX / 2;
				coords[i][1] = -random(spreadY)
						+ spreadY / 2;
			}
		} else {
			spreadX /= 2;
			spreadY /= 2;
			for (i = 0; i < count; i++) {
				coords[i][0] = random(spreadX)
						- spreadX / 2;
				coords[i][1] = -random(spreadY)
						+ spreadY / 2;
			}
		}
		return coords;
	}

	/**
	 * Turns the gauges into a landing point on the board. Outside aiming, it adds a scatter whose
	 * width comes from gauge 2.
	 */
	public static void computeTarget() {
		// Gauge 3 sets the number of scatter samples. Value 21 of 42 gives 21 * 7 / 42 + 1 = 4
		// samples per axis, of which the smallest offset is kept, so more samples give a tighter
		// landing.
		int i = positions[3][0] * 7 / sizes[3] + 1;
		// While aiming the point is exact, so the aim preview does not jitter.
		if (state != 0) {
			int n = 220;
			int n2 = 220;
			// 220 seeds the minimum, so the first smaller sample replaces it.
			for (int i2 = 0; i2 < i; i2++) {
				int n3 = random(positions[2][0] + 1)
						- positions[2][0] / 2;
				if (Math.abs(n) > Math.abs(n3)) {
					n = n3;
				}
				int n4 = random(positions[2][0] + 1)
						- positions[2][0] / 2;
				if (Math.abs(n2) > Math.abs(n4)) {
					n2 = n4;
				}
			}
			// The horizontal gauge is drawn from x = 120 - image6 width / 2, so adding that maps
			// the gauge value to screen x.
			targetX = positions[0][0] + 120 - image6.getWidth() / 2 + n;
			targetY = positions[1][0] + 8 + n2;
		} else {
			targetX = positions[0][0] + 120 - image6.getWidth() / 2;
			targetY = positions[1][0] + 8;
		}
	}
}
