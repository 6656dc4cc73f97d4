/*
 * Runs one darts match drawn on a 208×208 off-screen buffer. The player stops bouncing aim
 * indicators with fire, a wind-up and flight animation carry the dart to a scattered hit point,
 * and classifyShot turns that point into a sector value and ring for scoring. All state is static
 * and shared: screenState picks what render draws and what advanceState steps each frame, while
 * onFire moves between states on input. moveGauge advances positions and scaledPositions,
 * updateHitPoint turns them into hitX/hitY, and aimAtTarget sets them directly on a computer turn.
 * loadImages, called by onEnter, must run before any drawing, and startGame resets scores and turn
 * counters for a mode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShootingGame extends Screen {
   /**
    * Values used by render: 0 aiming, 3 wind-up, 1 flight, 2 shot score shown, 4 game over, 6 and
    * 7 round banner; 5 is never set here.
    */
   public static int screenState = 0;
   /**
    * Modes 0 and 100 count down from 501, mode 1 adds up only 50 and 25 hits until 500, mode 2
    * adds up all hits over 100 shots each; mode 100 also forces human players and never switches
    * player.
    */
   public static int gameMode = 0;
   /**
    * Per player, 1 makes advanceState hand the turn to aimAtTarget and hides the aim preview; 0 is
    * a human turn.
    */
   public static int[] playerTypes = new int[2];
   /**
    * Holds the static part of a frame; the draw methods rebuild it only when repaint is set and
    * otherwise just copy it to the screen.
    */
   public static Image canvasBuffer = Image.createImage(208, 208);
   public static Image backgroundImage = DartsScreen.backgroundImage;
   public static Image boardImage;
   public static Image dotImage;
   public static Image dartImage;
   public static Image markerImage;
   public static Image frameImage;
   public static Image panelImage;
   public static Image horizontalGaugeImage;
   public static Image verticalGaugeImage;
   public static Image gaugeFillImage;
   public static Image crosshairImage;
   public static Graphics bufferGraphics;
   /**
    * Rows here and in the tables below are read as x, y, width, height of a source rectangle in
    * the matching image.
    */
   public static final int[][] panelRegions = new int[][]{{42, 47, 27, 27}, {0, 63, 38, 11}, {0, 0, 19, 63}, {19, 0, 51, 46}};
   /**
    * Five board sizes, from 0 at 151×151 down to 4 at 65×64; drawFlight steps from the smallest to
    * the largest as the dart flies.
    */
   public static final int[][] boardRegions = new int[][]{{0, 0, 151, 151}, {0, 151, 114, 115}, {117, 172, 91, 93}, {152, 82, 78, 79}, {151, 0, 65, 64}};
   /**
    * Fill strips for indicators 2 and 3; their heights 57 and 42 become gaugeRanges[2] and
    * gaugeRanges[3].
    */
   public static final int[][] gaugeFillRegions = new int[][]{{0, 0, 4, 57}, {4, 0, 47, 42}};
   /**
    * Row 0 is the 5×7 marker of indicator 0, row 1 the 7×5 marker of indicator 1, row 2 the 7×7
    * hit mark drawn on the large board.
    */
   public static final int[][] markRegions = new int[][]{{25, 0, 5, 7}, {7, 0, 7, 5}, {0, 0, 7, 7}, {14, 0, 11, 11}};
   /**
    * Row 0 is the 13×51 icon drawFooter draws once per remaining dart.
    */
   public static final int[][] footerRegions = new int[][]{{0, 0, 13, 51}, {13, 3, 3, 5}, {13, 10, 3, 5}, {13, 15, 3, 5}};
   /**
    * Six flight frames of the dart, chosen by drawDart; frame 0 is the one shown on the launch
    * marker.
    */
   public static final int[][] dartRegions = new int[][]{{0, 0, 30, 41}, {30, 0, 30, 37}, {0, 41, 30, 33}, {60, 37, 30, 33}, {30, 37, 30, 33}, {60, 0, 30, 37}};
   /**
    * Only columns 2 and 3 are read: the point inside each frame that is placed on the given x, y.
    */
   public static final int[][] dartOffsets = new int[][]{{0, 0, 6, 1}, {30, 0, 8, 1}, {0, 45, 11, 1}, {60, 37, 16, 17}, {30, 37, 10, 29}, {60, 0, 8, 37}};
   public static final int[][] cardRegions = new int[][]{{0, 0, 24, 24}, {24, 0, 24, 24}};
   /**
    * 13 + 151 / 2 = 88, the board centre's y in the 15-px-shifted board space that drawBoard and
    * drawDart use.
    */
   public static final int boardCenterY = 13 + boardRegions[0][3] / 2;
   /**
    * Per indicator, [0] is the current pixel value and [1] the signed step; scaledPositions holds
    * the same in tenths of a pixel, and moveGauge derives [0] here from it.
    */
   public static int[][] positions = new int[4][2];
   public static int[][] scaledPositions = new int[4][2];
   /**
    * Marker value before the last moveGauge, so drawGauge can repaint only the strip where the old
    * marker was.
    */
   public static int[] previousPositions = new int[4];
   /**
    * Upper bound of each indicator's value, filled by loadImages.
    */
   public static int[] gaugeRanges = new int[4];
   public static int frame = 0;
   /**
    * 5 board sizes × 3 = 15 frames for both the wind-up and the flight.
    */
   public static final int animFrames = boardRegions.length * 3;
   public static int dartX = 0;
   public static int dartY = 0;
   public static int launchX = 0;
   public static int launchY = 0;
   public static int hitX = 0;
   public static int hitY = 0;
   public static boolean repaint = true;
   /**
    * Rows are slope bands from classifyShot, columns are its quadrant index; entries are the face
    * values of the board's sectors.
    */
   public static final int[][] angleTable = new int[][]{{20, 3, 6, 11}, {1, 17, 5, 19}, {18, 2, 12, 7}, {4, 15, 9, 16}, {13, 10, 14, 8}};
   /**
    * Slope thresholds as |y| / |x| × 100, tested from the steepest down.
    */
   public static final int[] slopeLimits = new int[]{620, 200, 100, 50, 17};
   /**
    * Distance rings in pixels from the centre, compared on squared distances; a distance in none
    * of them is ring 6, a plain sector hit.
    */
   public static final int[][] distanceRanges = new int[][]{{0, 3}, {3, 6}, {34, 38}, {53, 57}, {57, 73}, {73, 200}};
   /**
    * Hit points of the current turn, indexed by shotIndex and drawn only on the largest board.
    */
   public static int[][] hitMarks = new int[3][2];
   public static int currentPlayer = 0;
   /**
    * Per player, the scores of up to three shots in the current turn.
    */
   public static final int[][] shotScores = new int[2][3];
   public static final int[] playerScores = new int[2];
   public static int shotIndex = 0;
   public static int[] playerShots = new int[2];
   /**
    * -100 marks a miss; drawShotScore shows a text in place of the number.
    */
   public static int lastShot = -100;
   /**
    * Sound chosen by scoreShot; -1 after advanceState has played it.
    */
   public static int resultSound = -1;
   public static boolean aimingAtBull = false;
   /**
    * Indicator step in tenths of a pixel, chosen by DartsScreen.gaugeOption: 25 moves 2.5 px per
    * frame.
    */
   public static final int[] gaugeSpeeds = new int[]{25, 35, 45};
   /**
    * 0 shows the gauges and the small board; 1 shows the largest board with this turn's marks and
    * stops the indicators, since advanceState and onFire skip state 0 work while it is 1.
    */
   public static int viewMode = 0;
   /**
    * gaugeRanges is still zero here, so these start at 0. randomOffsets recomputes both before use.
    */
   public static int spreadX = gaugeRanges[0] * 3 / 4;
   public static int spreadY = gaugeRanges[1] * 3 / 4;

   /**
    * Returns early while images are held. releaseImages makes the next call reload them and
    * rebuild gaugeRanges.
    */
   public static void loadImages() {
      if (boardImage != null) {
         return;
      }
      boardImage = FontRenderer.loadImage("/-/1.png");
      dotImage = FontRenderer.loadImage("/-/d4.png");
      markerImage = FontRenderer.loadImage("/-/d2.png");
      dartImage = FontRenderer.loadImage("/-/d3.png");
      crosshairImage = FontRenderer.loadImage("/-/d1.png");
      frameImage = FontRenderer.loadImage("/-/4.png");
      panelImage = FontRenderer.loadImage("/-/5.png");
      horizontalGaugeImage = FontRenderer.loadImage("/-/6.png");
      verticalGaugeImage = FontRenderer.loadImage("/-/7.png");
      gaugeFillImage = FontRenderer.loadImage("/-/9.png");
      // canvasBuffer itself is created once in a static initialiser, so only its Graphics is
      // fetched here.
      bufferGraphics = canvasBuffer.getGraphics();
      // Indicators 0 and 1 range over the gauge image size less 5 px; indicators 2 and 3 over the
      // fill heights, 57 and 42.
      gaugeRanges[0] = horizontalGaugeImage.getWidth() - 5;
      gaugeRanges[1] = verticalGaugeImage.getHeight() - 5;
      gaugeRanges[2] = gaugeFillRegions[0][3];
      gaugeRanges[3] = gaugeFillRegions[1][3];
   }

   /**
    * Only the images are cleared; canvasBuffer, bufferGraphics and gaugeRanges stay, and
    * boardImage being null is what makes loadImages reload.
    */
   public static void releaseImages() {
      boardImage = null;
      dotImage = null;
      markerImage = null;
      dartImage = null;
      crosshairImage = null;
      frameImage = null;
      panelImage = null;
      horizontalGaugeImage = null;
      verticalGaugeImage = null;
      gaugeFillImage = null;
   }

   public void onEnter() {
      // Must be read before loadImages, which fills gaugeRanges.
      boolean firstTime = gaugeRanges[0] == 0;
      loadImages();
      repaint = true;
      // Every indicator restarts moving forward at the speed of the current gauge option, even one
      // left mid-bounce.
      for (int i = 0; i < positions.length; ++i) {
         positions[i][1] = gaugeSpeeds[DartsScreen.gaugeOption];
         scaledPositions[i][1] = gaugeSpeeds[DartsScreen.gaugeOption];
      }
      if (firstTime) {
         // Only the first entry centres indicators 0 and 1; later entries keep their values.
         positions[0][0] = gaugeRanges[0] / 2;
         positions[1][0] = gaugeRanges[1] / 2 + 1;
         scaledPositions[0][0] = 10 * gaugeRanges[0] / 2;
         scaledPositions[1][0] = 10 * gaugeRanges[1] / 2 + 1;
      }
   }

   /**
    * Sets up a match for the mode; playerScores start at 501 for modes 0 and 100 and at 0
    * otherwise.
    */
   public static void startGame(int mode) {
      gameMode = mode;
      playerScores[0] = 0;
      playerScores[1] = 0;
      resetPositions();
      // resetPositions has just centred indicator 2, so this scatter width of 3 holds for the
      // first turn whatever the gauge option.
      positions[2][0] = 3;
      switch (mode) {
         case 0: 
         case 100: 
            playerScores[0] = 501;
            playerScores[1] = 501;
            break;
         case 1: 
            break;
      }
      playerShots[0] = 0;
      playerShots[1] = 0;
      // Player types come from the saved menu choices at slots 8 and 9.
      playerTypes[0] = DartsScreen.savedSelections[8];
      playerTypes[1] = DartsScreen.savedSelections[9];
      if (gameMode == 100) {
         playerTypes[0] = 0;
         playerTypes[1] = 0;
      }
      frame = 0;
      shotIndex = 0;
      // Normal games open on the round banner (state 7); mode 100 goes straight to aiming.
      screenState = 7;
      if (gameMode == 100) {
         screenState = 0;
      }
   }

   /**
    * Called at the start of each turn; centres every indicator with integer division, e.g.
    * gaugeRanges[2] = 57 gives 28 px and 285 tenths.
    */
   public static void resetPositions() {
      for (int i = 0; i < positions.length; ++i) {
         positions[i][0] = gaugeRanges[i] / 2;
         positions[i][1] = gaugeSpeeds[DartsScreen.gaugeOption];
         scaledPositions[i][0] = 10 * gaugeRanges[i] / 2;
         scaledPositions[i][1] = gaugeSpeeds[DartsScreen.gaugeOption];
      }
      frame = 0;
      // Only the pixel value gets the +4, so it lasts until indicator 1 first moves and moveGauge
      // recomputes it from scaledPositions.
      positions[1][0] += 4;
      // At the lowest setting gauge 2 is never stopped, so each turn keeps the scatter of 3 that
      // startGame sets.
      if (DartsScreen.gaugeOption == 0) {
         positions[2][0] = 3;
      }
   }

   public void onFire() {
      switch (screenState) {
         case 0: {
            if (viewMode != 0) break;
            // gaugeOption 0, 1 or 2 uses indicators 0–1, 0–2 or 0–3. The last fire stops the
            // final indicator where it stands.
            int maxFrames = DartsScreen.gaugeOption == 0 ? 1 : (DartsScreen.gaugeOption == 1 ? 2 : 3);
            // frame counts indicators already stopped. At gaugeOption 0, the first fire steps
            // indicator 0 back one step and advances frame to 1, so advanceState moves indicator
            // 1; the second fire finds frame 1, not below 1, and starts the wind-up.
            if (frame < maxFrames) {
               moveGauge(- frame - 1);
               ++frame;
               break;
            }
            screenState = 3;
            frame = 0;
            repaint = true;
            // The dart preview restarts from the board centre, (104, 88).
            dartX = 104;
            dartY = boardCenterY;
            break;
         }
         case 1: {
            // Waits until the flight is scored and the dart has been parked on the hit point.
            if (frame <= animFrames || dartX != hitX || dartY != hitY) break;
            screenState = 2;
            repaint = true;
            break;
         }
         case 2: {
            // checkEnd may move to state 4; then the shot counters are left as they are.
            if (checkEnd()) break;
            ++shotIndex;
            playerShots[currentPlayer]++;
            screenState = 0;
            frame = 0;
            repaint = true;
            // The turn ends after three shots, or in mode 2 once this player reaches 100 shots.
            if (shotIndex != 3 && (gameMode != 2 || playerShots[currentPlayer] != 100)) break;
            shotIndex = 0;
            // Mode 100 keeps the same player and indicator positions and returns to aiming without
            // a banner.
            if (gameMode != 100) {
               currentPlayer = currentPlayer == 0 ? 1 : 0;
               resetPositions();
            }
            screenState = 6;
            if (gameMode != 100) break;
            screenState = 0;
            break;
         }
         // From game over, fire returns to the menu with no game left to continue.
         case 4: {
            DartsScreen.noOpenGame = true;
            DartsScreen.menuIndex = 1;
            DartsScreen.openScreen(0);
            changeScreen(MainMidlet.menuScreen);
            break;
         }
         case 6: 
         case 7: {
            // Dismissing a banner starts aiming with indicator 0.
            screenState = 0;
            frame = 0;
            repaint = true;
         }
      }
   }

   public void onSoftLeft() {
      // Only a game left from the game-over screen is no longer offered to continue.
      DartsScreen.noOpenGame = screenState == 4;
      // Menu item 1 is highlighted after a finished game, item 0 otherwise.
      DartsScreen.menuIndex = DartsScreen.noOpenGame ? 1 : 0;
      DartsScreen.openScreen(0);
      changeScreen(MainMidlet.menuScreen);
   }

   /**
    * Called when the menu has replaced this screen; the frame that handled the key still drew
    * with the images.
    */
   public void onExit() {
      releaseImages();
   }

   public void onSoftRight() {
      // The view can only change while aiming.
      if (screenState == 0) {
         viewMode = (viewMode + 1) % 2;
         repaint = true;
      }
   }

   public void onKeyPressed(int key) {
   }

   /**
    * Always draws into bufferGraphics: background tiles, frame image and footer.
    */
   public static void drawBackground(Graphics g) {
      resetClip(bufferGraphics);
      // Tiles overlap by 3 px, and one extra tile is drawn past the count so the overlap cannot
      // leave a gap at the bottom.
      int tiles = 208 / backgroundImage.getHeight() + 1;
      for (int i = 0; i < tiles + 1; ++i) {
         bufferGraphics.drawImage(backgroundImage, 0, i * (backgroundImage.getHeight() - 3), 0);
      }
      resetClip(bufferGraphics);
      bufferGraphics.drawImage(frameImage, 0, 208, Graphics.LEFT | Graphics.BOTTOM);
      drawFooter(bufferGraphics);
   }

   public static void drawScene(Graphics g) {
      int dotSize;
      int dotY;
      // The buffer is rebuilt only on repaint; otherwise the buffer from an earlier frame is
      // reused.
      if (repaint) {
         drawBackground(bufferGraphics);
         if (viewMode == 0) {
            drawBoard(boardRegions.length - 1, bufferGraphics);
         } else if (viewMode == 1) {
            drawBoard(0, bufferGraphics);
         }
         drawScoreboard(bufferGraphics);
         if (viewMode == 0) {
            drawGauge(0, bufferGraphics);
            drawGauge(1, bufferGraphics);
            drawGauge(2, bufferGraphics);
            drawGauge(3, bufferGraphics);
            resetClip(bufferGraphics);
            drawShotMarker(104, 228, Graphics.BOTTOM | Graphics.HCENTER, 1, bufferGraphics);
         }
         resetClip(bufferGraphics);
         // The dot at (19, 196) gets a white rim only in gauge view.
         int dotX = 19;
         dotY = 196;
         dotSize = 7;
         if (viewMode == 0) {
            bufferGraphics.setColor(0xFFFFFF);
            bufferGraphics.fillArc(dotX, dotY, dotSize, dotSize, 0, 360);
         }
         bufferGraphics.setColor(0xFF4444);
         bufferGraphics.fillArc(dotX + 1, dotY + 1, dotSize - 2, dotSize - 2, 0, 360);
      }
      resetClip(g);
      g.drawImage(canvasBuffer, 0, 0, 0);
      // Gauges are drawn again each frame over the copied buffer; with repaint now false they take
      // the path that moves the markers.
      if (viewMode == 0) {
         drawGauge(0, g);
         drawGauge(1, g);
         drawGauge(2, g);
         drawGauge(3, g);
      }
      resetClip(g);
      g.setColor(0xFF6666);
      // A computer turn gets no aim preview.
      if (playerTypes[currentPlayer] == 1) {
         return;
      }
      g.translate(0, 15);
      System.out.println("ZZ " + dartX + " " + dartY);
      if (viewMode == 0 && gameMode == 100) {
         if (DartsScreen.gaugeOption < 1) {
            // At the lowest gauge option this sets indicator 2 to 1 before drawing, so the ring is
            // 2 px and a later updateHitPoint scatters over that width.
            positions[2][0] = 1;
            g.setColor(0xFF6666);
            g.drawArc(dartX - positions[2][0] / 2, dartY - positions[2][0] / 2, positions[2][0] + 1, positions[2][0] + 1, 0, 360);
            g.setColor(0);
            g.drawArc(dartX - positions[2][0] / 2 - 1, dartY - positions[2][0] / 2 - 1, positions[2][0] + 1 + 2, positions[2][0] + 1 + 2, 0, 360);
         } else {
            g.setColor(0xFF6666);
            g.drawArc(dartX - positions[2][0] / 2, dartY - positions[2][0] / 2, positions[2][0] + 1, positions[2][0] + 1, 0, 360);
            g.setColor(0);
            g.drawArc(dartX - positions[2][0] / 2 - 1, dartY - positions[2][0] / 2 - 1, positions[2][0] + 1 + 2, positions[2][0] + 1 + 2, 0, 360);
         }
      }
      // Undoes the 15 px shift so later drawing on g is not offset.
      g.translate(- g.getTranslateX(), - g.getTranslateY());
   }

   public static void drawGauge(int gauge, Graphics g) {
      switch (gauge) {
         case 0: {
            // On a full redraw the whole gauge is drawn; otherwise the clip covers only the
            // marker's previous spot, so redrawing the gauge image there erases the old marker
            // before the new one is drawn.
            g.translate(104 - horizontalGaugeImage.getWidth() / 2, 1);
            if (repaint) {
               resetClip(g);
            } else {
               g.setClip(previousPositions[0], 1, markRegions[0][2], markRegions[0][3]);
            }
            g.drawImage(horizontalGaugeImage, 0, 0, 0);
            if (!repaint) {
               drawImageInClip(markerImage, positions[0][0] - 2, 1, markRegions[0], g);
            }
            g.translate(- g.getTranslateX(), - g.getTranslateY());
            break;
         }
         case 1: {
            g.translate(207 - verticalGaugeImage.getWidth(), 15);
            if (repaint) {
               resetClip(g);
            } else {
               g.setClip(0, previousPositions[1], markRegions[1][2], markRegions[1][3]);
            }
            g.drawImage(verticalGaugeImage, 0, 0, 0);
            if (!repaint) {
               drawImageInClip(markerImage, 0, positions[1][0], markRegions[1], g);
            }
            g.translate(- g.getTranslateX(), - g.getTranslateY());
            break;
         }
         case 2: {
            // Indicator 2 is shown only from gauge option 1 up.
            if (DartsScreen.gaugeOption < 1) {
               return;
            }
            g.translate(2, 85);
            drawImageInClip(panelImage, 0, 0, panelRegions[2], g);
            // The clip starts 57 − value px down, so the fill shows from the bottom up to the
            // indicator's value; e.g. 28 starts the clip at y 2 + 57 − 28 = 31.
            g.setClip(2, 2 + gaugeFillRegions[0][3] - positions[2][0], gaugeFillRegions[0][2], gaugeFillRegions[0][3]);
            g.drawImage(gaugeFillImage, 2 - gaugeFillRegions[0][0], 3 - gaugeFillRegions[0][1], 0);
            g.translate(- g.getTranslateX(), - g.getTranslateY());
            break;
         }
         case 3: {
            // Indicator 3 is shown only at gauge option 2.
            if (DartsScreen.gaugeOption < 2) {
               return;
            }
            g.translate(140, 140);
            drawImageInClip(panelImage, 0, 0, panelRegions[3], g);
            g.setClip(2, 2 + gaugeFillRegions[1][3] - positions[3][0], gaugeFillRegions[1][2], gaugeFillRegions[1][3]);
            g.drawImage(gaugeFillImage, 2 - gaugeFillRegions[1][0], 2 - gaugeFillRegions[1][1], 0);
            g.translate(- g.getTranslateX(), - g.getTranslateY());
         }
      }
   }

   public static void drawFooter(Graphics g) {
      // Draws one icon for each dart left after the current one: 2 at shotIndex 0, none at
      // shotIndex 2, spaced 13 + 5 = 18 px.
      for (int i = 0; i < 3 - shotIndex - 1; ++i) {
         drawImageAnchored(dotImage, 7 + i * (footerRegions[0][2] + 5), 208, footerRegions[0], Graphics.LEFT | Graphics.BOTTOM, g);
      }
   }

   public static void drawWindUp(Graphics g) {
      if (repaint) {
         drawBackground(bufferGraphics);
         drawBoard(boardRegions.length - 1, g);
         drawGauge(0, bufferGraphics);
         drawGauge(1, bufferGraphics);
      }
      resetClip(g);
      g.drawImage(canvasBuffer, 0, 0, 0);
      drawBoard(boardRegions.length - 1, g);
      resetClip(g);
      // The marker dips and returns over the wind-up: frame 0 gives y 228, frame 8 gives 236,
      // frame 15 gives 229.
      drawShotMarker(104, 228 - Math.abs(8 - frame) + 8, Graphics.BOTTOM | Graphics.HCENTER, 1, g);
   }

   public static void drawFlight(Graphics g) {
      if (repaint) {
         drawBackground(bufferGraphics);
         drawGauge(0, bufferGraphics);
         drawGauge(1, bufferGraphics);
      }
      // Gauges are drawn into the buffer each frame as well, so their markers stay current in the
      // copied image.
      drawGauge(0, bufferGraphics);
      drawGauge(1, bufferGraphics);
      resetClip(g);
      g.drawImage(canvasBuffer, 0, 0, 0);
      // Board size index is 4 − frame × 5 / 15: frame 0 shows size 4, frame 12 size 0, and frame
      // 15 gives −1, which drawBoard clamps to 0.
      drawBoard(boardRegions.length - frame * boardRegions.length / animFrames - 1, g);
      if (frame < animFrames - 1) {
         // The dart rises 7 px per frame up to the middle and then falls. At frame 7 it sits 49 px
         // up.
         drawDart(dartX, dartY - (frame < animFrames / 2 ? frame : animFrames - frame) * 7, frame * dartRegions.length / animFrames, g);
      } else {
         // From frame 14 on, the dart is drawn in its final frame at the hit point.
         drawDart(hitX, hitY, dartRegions.length - 1, g);
      }
   }

   public static void drawShotMarker(int x, int y, int anchor, int withDart, Graphics g) {
      resetClip(bufferGraphics);
      g.drawImage(crosshairImage, x, y, anchor);
      if (withDart == 1) {
         launchX = x - 0;
         // The dart sits 35 + 41 + 15 = 91 px above the marker's anchor; from y 228 that is 137,
         // the start of the flight.
         launchY = y - 35 - dartRegions[0][3] - 15;
         drawDart(launchX, launchY, 0, g);
      }
   }

   public static void drawDart(int x, int y, int dartFrame, Graphics g) {
      g.translate(0, 15);
      // Out-of-range frame numbers are clamped to 0 to 5, so callers may pass raw frame
      // arithmetic.
      if (dartFrame >= dartOffsets.length) {
         dartFrame = dartOffsets.length - 1;
      } else if (dartFrame < 0) {
         dartFrame = 0;
      }
      // dartOffsets gives only the draw offset. dartRegions gives the source rectangle.
      drawImageAnchored(dartImage, x - dartOffsets[dartFrame][2] + 2, y - dartOffsets[dartFrame][3], dartRegions[dartFrame], 0, g);
      g.translate(- g.getTranslateX(), - g.getTranslateY());
   }

   public static void drawScoreboard(Graphics g) {
      g.translate(0, 20);
      drawImageInClip(panelImage, 1, 0, panelRegions[0], g);
      for (int i = 0; i < shotIndex; ++i) {
         // Lists the scores of the shots already taken this turn, one row per shot.
         drawNumber(shotScores[currentPlayer][i], 1 + panelRegions[0][2] / 2, i * footerHeight + 3, Graphics.TOP | Graphics.HCENTER, 1, g);
      }
      drawImageInClip(panelImage, 145, 0, panelRegions[1], g);
      // The right panel shows the current player's total, or what remains in the 501 modes.
      drawNumber(playerScores[currentPlayer], 145 + panelRegions[1][2] / 2, 3, Graphics.TOP | Graphics.HCENTER, 1, g);
      g.translate(- g.getTranslateX(), - g.getTranslateY());
   }

   public static void drawBoard(int sizeIndex, Graphics g) {
      g.translate(0, 15);
      // Clamping lets drawFlight pass −1 on its last frame.
      if (sizeIndex >= boardRegions.length) {
         sizeIndex = boardRegions.length - 1;
      } else if (sizeIndex < 0) {
         sizeIndex = 0;
      }
      drawImageAnchored(boardImage, 105, boardCenterY + 1, boardRegions[sizeIndex], Graphics.HCENTER | Graphics.VCENTER, g);
      if (sizeIndex == 0) {
         // Marks appear only on the largest board, for at most the three shots of this turn.
         for (int mark = 0; mark < (shotIndex >= 3 ? 3 : shotIndex); ++mark) {
            drawImageAnchored(markerImage, hitMarks[mark][0], hitMarks[mark][1], markRegions[2], Graphics.HCENTER | Graphics.VCENTER, g);
            resetClip(g);
            g.setColor(0xFF4444);
            g.drawLine(hitMarks[mark][0] - 2, hitMarks[mark][1], hitMarks[mark][0] + 2, hitMarks[mark][1]);
            g.drawLine(hitMarks[mark][0], hitMarks[mark][1] - 2, hitMarks[mark][0], hitMarks[mark][1] + 2);
         }
      }
      g.translate(- g.getTranslateX(), - g.getTranslateY());
   }

   public static void drawShotScore(Graphics g) {
      int boxW = 60;
      int boxH = 20;
      resetClip(g);
      drawBox(104 - boxW / 2, 104 - boxH / 2, boxW, boxH, 0x444444, 0xFFFFFF, g);
      // A miss shows text 55 instead of a number.
      if (lastShot == -100) {
         drawText(55, 104, 104, Graphics.HCENTER | Graphics.VCENTER, g);
      } else {
         drawNumber(lastShot, 104, 104, Graphics.HCENTER | Graphics.VCENTER, 0, g);
      }
   }

   public static void drawLanding(Graphics g) {
      if (repaint) {
         drawBackground(bufferGraphics);
         // Briefly counts the shot just taken, so drawBoard and drawScoreboard include its mark
         // and score. It is restored straight away.
         ++shotIndex;
         drawBoard(0, bufferGraphics);
         drawScoreboard(bufferGraphics);
         --shotIndex;
         drawGauge(0, bufferGraphics);
         drawGauge(1, bufferGraphics);
         drawGauge(2, bufferGraphics);
         drawGauge(3, bufferGraphics);
         // The dart is drawn in its final frame on the hit point, inside the buffer, so later
         // frames only copy it.
         drawDart(hitX, hitY, dartRegions.length - 1, bufferGraphics);
      }
      resetClip(g);
      g.drawImage(canvasBuffer, 0, 0, 0);
   }

   public static void drawGameOver(Graphics g) {
      int boxW = 90;
      int boxH = 30;
      drawBox(104 - boxW / 2, 104 - boxH / 2, boxW, boxH, 0x444444, 0xFFFFFF, g);
      // Mode 100 shows one fixed message; otherwise the name of currentPlayer, the winner set by
      // the end of the game, above text 57.
      if (gameMode == 100) {
         drawText(56, 104, 104, Graphics.HCENTER | Graphics.VCENTER, g);
      } else {
         if (playerTypes[currentPlayer] == 1) {
            drawText(playerTypeTexts[1], 104, 92, Graphics.HCENTER | Graphics.TOP, g);
         } else {
            DartsScreen.paintName(DartsScreen.playerNames[currentPlayer], 104, 92, Graphics.HCENTER | Graphics.TOP, g, currentPlayer);
         }
         drawText(57, 104, 104, Graphics.HCENTER | Graphics.TOP, g);
      }
   }

   public static void drawRoundBanner(Graphics g) {
      int boxW = 95;
      int boxH = 30;
      // Player 0 with no shots means the match is starting, so a narrower box with text 60 is
      // shown instead of a round number.
      if (playerShots[currentPlayer] == 0 && currentPlayer == 0) {
         boxW = 80;
      }
      resetClip(g);
      drawBox(104 - boxW / 2, 104 - boxH / 2, boxW, boxH, 0x444444, 0xFFFFFF, g);
      if (playerShots[currentPlayer] == 0 && currentPlayer == 0) {
         drawText(60, 104, 104 - fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER, g);
      } else {
         drawText(59, 95, 104 - fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER, g);
         // Round number is (shots + 2) / 3 + 1: a player with 0 shots sees 1, with 3 shots (3 + 2)
         // / 3 + 1 = 2.
         drawNumber(((playerShots[currentPlayer] + 2) / 3 + 1) % 1000, 104 + boxW / 2 - 9, 104 - fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER, 0, g);
      }
      if (playerTypes[currentPlayer] == 0) {
         DartsScreen.paintName(DartsScreen.playerNames[currentPlayer], 104, 104 + fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER, g, currentPlayer);
      } else {
         drawText(playerTypeTexts[1], 104, 104 + fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER, g);
      }
   }

   public void render(Graphics g) {
      switch (screenState) {
         case 0: {
            drawScene(g);
            break;
         }
         case 1: {
            drawFlight(g);
            break;
         }
         case 2: {
            // These states draw the scene below only on repaint and then draw their box on top
            // every frame.
            if (repaint) {
               drawLanding(g);
            }
            drawShotScore(g);
            break;
         }
         case 3: {
            drawWindUp(g);
            break;
         }
         case 4: {
            if (repaint) {
               drawLanding(g);
            }
            drawGameOver(g);
            break;
         }
         case 6: {
            if (repaint) {
               drawScene(g);
            }
            drawRoundBanner(g);
            break;
         }
         case 7: {
            if (repaint) {
               drawScene(g);
            }
            drawRoundBanner(g);
         }
      }
      // Cleared after drawing, so repaint set inside advanceState below takes effect on the next
      // frame.
      repaint = false;
      drawSoftKeys(-1, softKeyTexts[0], g);
      advanceState();
   }

   // A negative index moves the indicator backwards; -1 selects index 0.
   public static void moveGauge(int index) {
      int direction = 1;
      if (index < 0) {
         index = - index - 1;
         direction = - direction;
      }
      // previousPositions keeps the pre-move position so drawGauge can redraw only the old marker
      // area.
      previousPositions[index] = positions[index][0];
      // A step of 25 tenths moves 2.5 px per frame; the pixel value is the tenths value divided by
      // 10.
      scaledPositions[index][0] += direction * scaledPositions[index][1];
      // Bounces between 0 and gaugeRanges[index] * 10. Indicator 0 bounces at 30 (3 px) instead of
      // 0.
      if (scaledPositions[index][0] >= gaugeRanges[index] * 10) {
         scaledPositions[index][0] = gaugeRanges[index] * 10;
         positions[index][1] = -positions[index][1];
         scaledPositions[index][1] = -scaledPositions[index][1];
      }
      if (scaledPositions[index][0] <= 0 || index == 0 && scaledPositions[index][0] <= 30) {
         if (index == 0) {
            scaledPositions[index][0] = 30;
         } else {
            scaledPositions[index][0] = 0;
         }
         positions[index][1] = -positions[index][1];
         scaledPositions[index][1] = -scaledPositions[index][1];
      }
      positions[index][0] = scaledPositions[index][0] / 10;
      // In state 0 this gives the unscattered point, so the dart preview follows the indicators.
      updateHitPoint();
      dartX = hitX;
      dartY = hitY;
      // Indicator 0 never drops below 3 px, whether or not the bounce above applied.
      if (index == 0 && positions[index][0] < 3) {
         positions[index][0] = 3;
         scaledPositions[index][0] = 30;
      }
   }

   public static void advanceState() {
      switch (screenState) {
         case 0: {
            // A computer player (type 1) is aimed by aimAtTarget. It leaves state 0 at once, so this
            // runs only once per shot.
            if (playerTypes[currentPlayer] == 1) {
               aimAtTarget();
               break;
            }
            if (viewMode != 0) break;
            // While aiming, frame is the index of the indicator still moving; onFire advances it.
            moveGauge(frame);
            break;
         }
         case 1: {
            if (frame <= animFrames) {
               // The dart moves in straight steps from the launch point and reaches the hit point
               // at frame 14, where (frame + 1) / 15 is 1.
               dartX = launchX + (hitX - launchX) * (frame + 1) / animFrames;
               dartY = launchY + (hitY - launchY) * (frame + 1) / animFrames;
               ++frame;
               // Scoring happens once, on the frame where frame first passes animFrames. Later
               // frames fall through to park the dart and store its mark.
               if (frame > animFrames) {
                  // y is negated so classifyShot sees up as positive.
                  int score = scoreShot(hitX - 104, - hitY + boardCenterY);
                  recordShot(score);
                  SoundPlayer.playSound(resultSound);
                  resultSound = -1;
               }
               break;
            }
            if (frame <= animFrames) break;
            // Runs every frame until fire is pressed, parking the dart and storing this shot's
            // mark; shotIndex is increased only later, in state 2.
            dartX = hitX;
            dartY = hitY;
            hitMarks[shotIndex][0] = hitX;
            hitMarks[shotIndex][1] = hitY;
            repaint = true;
            break;
         }
         case 3: {
            // The wind-up lasts 15 frames before the flight starts.
            if (++frame >= animFrames) {
               // screenState must be 1 before updateHitPoint runs, or the scatter branch is
               // skipped.
               screenState = 1;
               if (playerTypes[currentPlayer] == 0) {
                  updateHitPoint();
               }
               dartX = launchX;
               dartY = launchY;
               frame = 0;
               repaint = true;
               break;
            }
         }
      }
   }

   // Returns the sector value and the distance ring of a hit relative to the board centre.
   public static int[] classifyShot(int x, int y) {
      int band = 0;
      int sector;
      int ay;
      int ax;
      int i;
      int[] result = new int[2];
      // Quadrant columns assume y grows upward; callers pass -hitY + boardCenterY. The second test
      // overrides the first, so (0,0), (-5,0) and (0,-5) all land in sector 3.
      if (x >= 0 && y >= 0) {
         sector = 0;
      } else {
         sector = x >= 0 && y <= 0 ? 1 : (x <= 0 && y >= 0 ? 2 : 0);
      }
      if (x <= 0 && y <= 0) {
         sector = 3;
      }
      ax = Math.abs(x);
      ay = Math.abs(y);
      // Band 0 stays when no threshold is passed, which covers both near-horizontal (ratio at most
      // 0.17) and near-vertical (above 6.2) hits. For (30, 10) the ratio 0.33 first passes 0.17,
      // so band 4.
      for (i = 0; i < slopeLimits.length; ++i) {
         // Band i is the first where |y| / |x| exceeds slopeLimits[i] / 100. For (10, 30) the
         // ratio is 3, which first exceeds 2, so band 1.
         if (ay * 100 <= slopeLimits[i] * ax) continue;
         band = i;
         break;
      }
      if (band > 0) {
         result[0] = angleTable[band][sector];
      } else {
         // In band 0 the ax > ay test tells the near-horizontal case from the near-vertical one,
         // and each picks its own table column.
         switch (sector) {
            case 0: {
               if (Math.abs(ax) > Math.abs(ay)) {
                  result[0] = angleTable[band][2];
                  break;
               }
               result[0] = angleTable[band][0];
               break;
            }
            case 1: {
               if (Math.abs(ax) > Math.abs(ay)) {
                  result[0] = angleTable[band][2];
                  break;
               }
               result[0] = angleTable[band][1];
               break;
            }
            case 2: {
               if (Math.abs(ax) > Math.abs(ay)) {
                  result[0] = angleTable[band][3];
                  break;
               }
               result[0] = angleTable[band][0];
               break;
            }
            case 3: {
               if (Math.abs(ax) > Math.abs(ay)) {
                  result[0] = angleTable[band][3];
                  break;
               }
               result[0] = angleTable[band][1];
               break;
            }
         }
      }
      // Squared bounds are inclusive and the first match wins, so a distance of exactly 3 is ring
      // 0. A distance of 20 px, 400, lies between 36 and 1156 and stays ring 6.
      int regionId = 6;
      int dist = ax * ax + ay * ay;
      for (i = 0; i < distanceRanges.length; ++i) {
         if (dist < distanceRanges[i][0] * distanceRanges[i][0] || dist > distanceRanges[i][1] * distanceRanges[i][1]) continue;
         regionId = i;
         break;
      }
      result[1] = regionId;
      return result;
   }

   /**
    * Rings: 0 scores 50, 1 scores 25, 2 triples, 3 doubles, 4 and 5 are misses (-100), 6 keeps
    * face value. resultSound picks the sound advanceState plays once the flight ends.
    */
   public static int scoreShot(int x, int y) {
      int[] shot = classifyShot(x, y);
      int score = shot[0];
      System.out.println("R " + shot[0] + " " + shot[1] + " " + gameMode);
      switch (shot[1]) {
         case 0: {
            resultSound = 0;
            // Only scoring rings call updateAudio; misses and plain hits just set the sound.
            SoundPlayer.updateAudio();
            score = 50;
            break;
         }
         case 1: {
            resultSound = 1;
            SoundPlayer.updateAudio();
            score = 25;
            break;
         }
         case 2: {
            resultSound = 1;
            SoundPlayer.updateAudio();
            score *= 3;
            break;
         }
         case 3: {
            resultSound = 1;
            SoundPlayer.updateAudio();
            score *= 2;
            break;
         }
         case 4: {
            resultSound = 1;
            score = -100;
            break;
         }
         case 5: {
            resultSound = 1;
            score = -100;
            break;
         }
         case 6: {
            resultSound = 1;
         }
      }
      return score;
   }

   /**
    * The slot is zeroed first so a miss still shows 0 in the scoreboard. lastShot = -100 makes
    * drawShotScore show the miss text.
    */
   public static void recordShot(int score) {
      shotScores[currentPlayer][shotIndex] = 0;
      lastShot = score;
      if (score == -100) {
         return;
      }
      switch (gameMode) {
         case 0: 
         case 100: {
            lastShot = score;
            shotScores[currentPlayer][shotIndex] = score;
            // A non-bull score only counts if it leaves more than zero; with 40 left, 40 changes
            // nothing, 50 takes it to −10, clamped to 0.
            if (playerScores[currentPlayer] > score || score == 50) {
               playerScores[currentPlayer] -= score;
            }
            if (playerScores[currentPlayer] < 0) {
               playerScores[currentPlayer] = 0;
            }
            break;
         }
         case 1: {
            // Mode 1 counts only bull and outer bull; anything else is shown as a miss.
            if (score != 50 && score != 25) {
               score = -100;
            }
            lastShot = score;
            System.out.println("Sum " + score);
            if (score <= 0) break;
            shotScores[currentPlayer][shotIndex] = score;
            playerScores[currentPlayer] += score;
            break;
         }
         case 2: {
            lastShot = score;
            if (score <= 0) break;
            shotScores[currentPlayer][shotIndex] = score;
            playerScores[currentPlayer] += score;
         }
      }
   }

   /**
    * checkEnd runs before playerShots is increased. So in mode 2, 99 means the current player is
    * on its 100th shot. The other must already have 100. Ties go to player 0.
    */
   public static boolean checkEnd() {
      switch (gameMode) {
         case 0: 
         case 100: {
            // Modes 0 and 100 end once the score reaches 0.
            if (playerScores[currentPlayer] > 0) break;
            repaint = true;
            screenState = 4;
            return true;
         }
         case 1: {
            // Mode 1 ends once the total reaches 500.
            if (playerScores[currentPlayer] < 500) break;
            repaint = true;
            screenState = 4;
            return true;
         }
         case 2: {
            if (playerShots[currentPlayer] != 99 || playerShots[(currentPlayer + 1) % 2] != 100) break;
            currentPlayer = playerScores[0] >= playerScores[1] ? 0 : 1;
            repaint = true;
            screenState = 4;
            return true;
         }
      }
      return false;
   }

   // Computer turn: tries random aim points and keeps the best-valued one.
   public static void aimAtTarget() {
      // aimingAtBull halves the random spread so candidates cluster near the centre. This holds in
      // mode 1 and in mode 0 with under 50 left.
      aimingAtBull = gameMode == 1 || gameMode == 0 && playerScores[currentPlayer] < 50;
      // The number of candidates, 10, 20 or 30, comes from the saved difficulty at slot 10 or 11
      // for this player; mode 1 doubles it.
      int attempts = new int[]{10, 20, 30}[DartsScreen.savedSelections[currentPlayer == 0 ? 10 : 11]];
      if (gameMode == 1) {
         attempts *= 2;
      }
      int[] scores = new int[attempts];
      int[][] samples = randomOffsets(attempts);
      // Only a candidate valued above 0 is kept, so if none is, a random one is used.
      int bestScore = 0;
      int bestIndex = -1;
      for (int i = 0; i < attempts; ++i) {
         // Sample offsets are placed around the board centre, with y negated as in the scoring
         // call below.
         positions[0][0] = samples[i][0] + 104;
         // Indicators 2 and 3 are zeroed, and screenState is still 0, so updateHitPoint
         // returns the unscattered point for each candidate.
         positions[1][0] = - samples[i][1] + boardCenterY;
         positions[2][0] = 0;
         positions[3][0] = 0;
         updateHitPoint();
         // Each candidate is valued without scatter and without sound or score changes.
         scores[i] = shotValue(hitX - 104, - hitY + boardCenterY);
         if (scores[i] <= bestScore) continue;
         bestScore = scores[i];
         bestIndex = i;
      }
      if (bestIndex == -1) {
         bestIndex = randomBelow(samples.length);
      }
      System.out.println("ET" + bestIndex + " " + samples[bestIndex][0] + " " + samples[bestIndex][1] + "(" + scores[bestIndex] + ")");
      positions[0][0] = samples[bestIndex][0] + 104;
      positions[1][0] = - samples[bestIndex][1] + boardCenterY;
      positions[2][0] = 0;
      positions[3][0] = 0;
      updateHitPoint();
      System.out.println("PP " + positions[0][0] + " " + positions[1][0]);
      // Entering state 3 from here means the computer's point is never scattered, because
      // advanceState skips updateHitPoint when playerTypes is 1.
      screenState = 3;
      repaint = true;
      dartX = 104;
      dartY = boardCenterY;
      frame = 0;
   }

   /**
    * Values a point the way scoreShot scores it, but with no sound or state change, for
    * aimAtTarget to compare candidates.
    */
   public static int shotValue(int x, int y) {
      int score;
      int[] classification = classifyShot(x, y);
      score = classification[0];
      switch (classification[1]) {
         case 0: {
            score = 50;
            break;
         }
         case 1: {
            score = 25;
            break;
         }
         case 2: {
            score *= 3;
            break;
         }
         case 3: {
            score *= 2;
            break;
         }
         case 4: 
         case 5: {
            score = -100;
         }
      }
      switch (gameMode) {
         case 0: 
         case 100: {
            // With under 50 left in modes 0 and 100, and always in mode 1, the value becomes 10000
            // minus the squared distance, so the point nearest the centre wins; (3, 4) gives 9975.
            if (playerScores[currentPlayer] - 50 >= 0) break;
            score = 10000 - (x * x + y * y);
            break;
         }
         case 1: {
            score = 10000 - (x * x + y * y);
         }
      }
      return score;
   }

   public static int[][] randomOffsets(int count) {
      // Candidates spread over 5/7 of indicators 0 and 1, centred on zero by subtracting half the
      // spread; y is negated.
      spreadX = gaugeRanges[0] * 5 / 7;
      spreadY = gaugeRanges[1] * 5 / 7;
      int[][] result = new int[count][2];
      if (!aimingAtBull) {
         for (int i = 0; i < count; ++i) {
            result[i][0] = randomBelow(spreadX) - spreadX / 2;
            result[i][1] = - randomBelow(spreadY) + spreadY / 2;
         }
      } else {
         // Aiming at the bull halves the spread.
         spreadX /= 2;
         spreadY /= 2;
         for (int i = 0; i < count; ++i) {
            result[i][0] = randomBelow(spreadX) - spreadX / 2;
            result[i][1] = - randomBelow(spreadY) + spreadY / 2;
         }
      }
      return result;
   }

   public static void updateHitPoint() {
      int scatterX;
      int dy;
      int ay;
      int y;
      int scatterY;
      int sample;
      int ax;
      int dx;
      int x;
      // Draws 1 to 8 scatter samples, more as indicator 3 rises. With gaugeRanges[3] = 42 and
      // positions[3][0] = 21: 21 * 7 / 42 + 1 = 4 samples.
      int count = positions[3][0] * 7 / gaugeRanges[3] + 1;
      if (screenState != 0) {
         scatterX = 220;
         scatterY = 220;
         // Each axis starts at 220 and keeps the sample of smallest magnitude, so more samples
         // pull the scatter towards zero while indicator 2 sets its width. With width 3, each draw
         // is randomBelow(4) − 1.
         for (sample = 0; sample < count; ++sample) {
            x = randomBelow(positions[2][0] + 1) - positions[2][0] / 2;
            ax = Math.abs(scatterX);
            dx = Math.abs(x);
            if (ax > dx) {
               scatterX = x;
            }
            y = randomBelow(positions[2][0] + 1) - positions[2][0] / 2;
            ay = Math.abs(scatterY);
            dy = Math.abs(y);
            if (ay <= dy) continue;
            scatterY = y;
         }
         // The hit point is indicator 0 shifted by the centre of the horizontal gauge, and
         // indicator 1 plus 8, with the chosen scatter added.
         hitX = positions[0][0] + 104 - horizontalGaugeImage.getWidth() / 2 + scatterX;
         hitY = positions[1][0] + 8 + scatterY;
      } else {
         // While aiming no scatter is applied, so the preview shows the exact point.
         hitX = positions[0][0] + 104 - horizontalGaugeImage.getWidth() / 2;
         hitY = positions[1][0] + 8;
      }
   }
}
