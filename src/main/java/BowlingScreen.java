/*
 * Runs a two-player, ten-frame bowling match on a 208-pixel square canvas as a state machine kept
 * entirely in static fields. The input callbacks (onFire, onBack, onPause) and the per-frame cycle
 * of paintScreen followed by updateState move between states through changeScreen, which first
 * sets up the geometry the new state needs. A human throw stops up to four oscillating meters one
 * after another, while the computer tries several random meter settings through simulateHit and
 * keeps the best. When the ball reaches the pins, simulateHit produces the new pin grid,
 * recordRoll scores it with strike and spare bonuses, and the result, turn and game-over states
 * follow. Static scenery is painted into an off-screen buffer only when needsRepaint is set, and
 * every frame copies that buffer and then draws the moving parts on top.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field is static, so the one running game is shared between the instance callbacks and the
 * static drawing and logic methods.
 */
public final class BowlingScreen extends BaseCanvas {

    // Fields
    public static boolean cheatMode = false;
    /**
     * Current screen: 0 aiming, 3 run-up, 1 rolling, 8 pin hit, 5 roll result, 6 and 7 turn
     * announcement, 10 last-frame notice, 4 game over, 2 champion, 9 pause score board.
     */
    public static int state = 0;
    /**
     * State saved by onPause and restored by onBack when the pause board is left.
     */
    public static int returnState = 0;
    /**
     * 0 is a match on a random location; 1 is the level mode, where player 1 is the computer and
     * winning unlocks the next level.
     */
    public static int matchMode = 0;
    /**
     * Per player, 0 aims with the meters and keys, 1 is aimed by aiAim from updateState.
     */
    public static int[] playerStatus = new int[2];
    /**
     * Index into BowlingGame.avatarRects and opponentNames for each player.
     */
    public static int[] playerAvatars = new int[2];
    /**
     * Index into aiAim's levelPins table in match mode 0, so it must stay within 0 to 4.
     */
    public static int[] playerLevels = new int[2];
    /**
     * Copies of BowlingGame.playerFrameLists for human players, drawn through
     * BowlingGame.drawScoreList.
     */
    public static Vector[] playerNames = {new Vector(), new Vector()};
    /**
     * Off-screen copy of the 208 by 208 play area; drawing methods blit it first and then add the
     * moving parts.
     */
    public static Image frameBuffer = Image.createImage(208, 208);
    public static Image boardImage;
    public static Image teleImage;
    public static Image ballsImage;
    public static Image locationImage;
    public static Image kegliImage;
    public static Image stripeImage;
    public static Image arrowImage1;
    public static Image arrowImage2;
    public static Image arrowImage3;
    public static Image arrowImage4;
    public static Image rastanovshicImage;
    public static Image circleImage;
    /**
     * Source rectangles {x, y, width, height} in ballsImage, largest first, so higher indices draw
     * the ball smaller as it moves down the lane; the width of entry 8 is the ball width
     * simulateHit uses.
     */
    public static final int[][] ballFrames = {{0, 0, 30, 31}, {30, 0, 28, 28}, {58, 0, 26, 25}, {84, 0, 24, 24}, {85, 26, 23, 22}, {64, 27, 21, 21}, {47, 30, 17, 18}, {33, 33, 14, 14}, {21, 35, 12, 12}, {13, 37, 8, 9}};
    /**
     * Rectangles in kegliImage: entry 0 is a standing pin, 0 to 3 are the frames of a pin falling
     * one way and 4 to 7 of a pin falling the other way.
     */
    public static final int[][] pinFrames = {{47, 0, 8, 19}, {38, 0, 9, 19}, {20, 0, 18, 19}, {0, 0, 20, 19}, {47, 0, 8, 19}, {55, 0, 10, 19}, {65, 0, 18, 19}, {83, 0, 20, 19}};
    public static Graphics bufferGraphics;
    /**
     * When true, the next paint rebuilds frameBuffer; changeScreen sets it and paintScreen clears
     * it once the frame is drawn.
     */
    public static boolean needsRepaint = true;
    // Aiming meters: [i][0] is the value, [i][1] the direction of movement
    public static int[][] meters = new int[4][2];
    /**
     * Written by advanceBall with a meter's value before each step.
     */
    public static int[] previousMeterValues = new int[4];
    /**
     * Ball position on screen and the two end points it is interpolated between over 25 ticks in
     * the rolling and pin-hit states.
     */
    public static int ballX = 0;
    public static int ballY = 0;
    public static int ballStartX = 0;
    public static int ballStartY = 0;
    public static int ballTargetX = 0;
    public static int ballTargetY = 0;
    /**
     * 0 while the ball is on the lane, 1 once it has dropped into the left gutter, 2 for the right
     * gutter.
     */
    public static int moveDirection = 0;
    /**
     * Lane edge x at the near end (Start) and at the pins (End); laneLeft and laneRight hold the
     * edges interpolated to the ball's current depth.
     */
    public static int laneLeftStart = 0;
    public static int laneRightStart = 0;
    public static int laneLeftEnd = 0;
    public static int laneRightEnd = 0;
    public static int laneLeft = 0;
    public static int laneRight = 0;
    /**
     * Off-screen x a gutter ball restarts from, and the gutter x it then heads for.
     */
    public static int ballLeftX = 0;
    public static int ballRightX = 0;
    public static int gutterLeftX = 0;
    public static int gutterRightX = 0;
    /**
     * x a gutter ball heads for behind the pins in state 8.
     */
    public static int ballCurveLeft = 0;
    public static int ballCurveRight = 0;
    /**
     * Power handed to simulateHit, derived from meter 1.
     */
    public static int spinOffset = 0;
    public static boolean frameOver = false;
    public static int currentPlayer = 0;
    /**
     * Roll within the current frame, 0 to 2; the third roll exists only in the tenth frame.
     */
    public static int rollIndex = 0;
    public static int frameIndex = 0;
    /**
     * Set by recordRoll: extraRoll grants the third roll in the tenth frame, nextFrame ends a turn
     * early after a strike in frames one to nine.
     */
    public static boolean extraRoll = false;
    public static boolean nextFrame = false;
    public static boolean[] playerDone = new boolean[2];
    /**
     * Index of the meter that is moving while aiming; when it reaches playerCount the throw
     * starts.
     */
    public static int waitCounter;
    /**
     * Number of meters in play, taken from meterCounts[difficulty] by startGame.
     */
    public static int playerCount = 4;
    public static int[] meterCounts = {2, 3, 4};
    /**
     * Pins counted on the last roll; -100 until the first roll is recorded.
     */
    public static int lastHit = -100;
    /**
     * Sound played at tick 4 of the pin hit: 0 after a strike, 6 after a spare, 3 when nothing
     * fell, 1 otherwise; 3 also skips the click at tick 1.
     */
    public static int lastResult = -1;
    /**
     * scores[player][frame][0..2] hold the pins of each roll, -1 until rolled; [3] is the running
     * total up to and including that frame, to which later bonuses are added.
     */
    public static int[][][] scores = new int[2][10][4];
    /**
     * In match mode 1, the sum of the final totals of first wins on levels; drawHud shows it.
     */
    public static int totalBonus = 0;
    public static int difficulty = 0;
    /**
     * Step per tick of a moving meter, indexed by difficulty 0 to 2.
     */
    public static final int[] ballSpeeds = {40, 50, 60};
    /**
     * Meter i runs from 0 to screenSize[i] and starts at its middle; for example meter 0 at 780
     * places the ball at x 104.
     */
    public static int[] screenSize = {1560, 810, 1100, 1100};
    /**
     * 810 / 2 + 810 / 5 = 405 + 162 = 567, the largest power, reached with meter 1 at its middle
     * 405.
     */
    public static final int laneLength = screenSize[1] / 2 + screenSize[1] / 5;
    /**
     * Ticks spent in the current state; changeScreen sets it back to 0.
     */
    public static int animFrame = 0;
    public static int blinkCounter = 0;
    /**
     * Level number used for the loc0N image, the opponent and the unlock flags.
     */
    public static int selectedLevel = 0;
    public static int levelCount = 5;
    /**
     * Seven columns by four rows: row i holds pins at columns i, i+2 up to 6-i, which gives 4, 3,
     * 2 and 1 pins for rows 0 to 3, ten in all, with row 3 the front pin. Values are 0 gone, 1
     * standing, 10 to 13 and 20 to 23 falling frames; the loops visit only these ten cells.
     */
    public static int[][] pinGrid = new int[7][4];
    public static int[] levelTaken = new int[levelCount];
    /**
     * Number of aiming frames in which the ball is hidden after changeScreen(0).
     */
    public static int pauseFrames = 0;
    public static int centerX = screenSize[0] * 3 / 4;
    public static int centerY = screenSize[1] * 3 / 4;

    /**
     * boardImage doubles as the loaded flag, so later calls return at once; bufferGraphics is
     * created here, so this must run before anything paints into the buffer.
     */
    public static void loadImages() {
        if (boardImage != null) return;
        boardImage = ImageLoader.loadImage("/--/board.png");
        teleImage = ImageLoader.loadImage("/--/tele.png");
        ballsImage = ImageLoader.loadImage("/--/balls.png");
        loadLocationImage();
        kegliImage = ImageLoader.loadImage("/--/kegli.png");
        stripeImage = ImageLoader.loadImage("/--/polosa.png");
        arrowImage1 = ImageLoader.loadImage("/--/arrow1.png");
        arrowImage2 = ImageLoader.loadImage("/--/arrow2.png");
        arrowImage3 = ImageLoader.loadImage("/--/arrow3.png");
        arrowImage4 = ImageLoader.loadImage("/--/arrow4.png");
        rastanovshicImage = ImageLoader.loadImage("/--/rastanovshic.png");
        circleImage = ImageLoader.loadImage("/--/krug.png");
        bufferGraphics = frameBuffer.getGraphics();
    }

    /**
     * Drops the old location image and loads the one for selectedLevel, for example level 0 loads
     * loc01.png.
     */
    public static void loadLocationImage() {
        locationImage = null;
        locationImage = ImageLoader.loadImage("/--/loc0" + (selectedLevel + 1) + ".png");
    }

    /**
     * Centres all four meters and restarts at roll 0; changeScreen(6) calls it when a new turn
     * begins.
     */
    public static void resetMeters() {
        rollIndex = 0;
        meters[0][0] = screenSize[0] / 2;
        meters[1][0] = screenSize[1] / 2;
        meters[2][0] = screenSize[2] / 2;
        meters[3][0] = screenSize[3] / 2;
    }

    public static void onIdle() {
    }

    public void onStart() {
        loadImages();
        needsRepaint = true;
    }

    /**
     * Walks the triangle of ten pin cells described at pinGrid and stands every pin up.
     */
    public static void resetPins() {
        for (int i = 0; i < pinGrid[0].length; i++) {
            for (int j = i; j < pinGrid.length - i; j += 2) {
                pinGrid[j][i] = 1;
            }
        }
    }

    /**
     * Removes every pin that is not standing, including falling ones, so only value 1 remains on
     * the lane.
     */
    public static void clearFallenPins() {
        for (int i = 0; i < pinGrid[0].length; i++) {
            for (int j = i; j < pinGrid.length - i; j += 2) {
                if (pinGrid[j][i] != 1) {
                    pinGrid[j][i] = 0;
                }
            }
        }
    }

    /**
     * Prepares the geometry for newState before switching to it, then forces a repaint and
     * restarts animFrame; states without a case (such as 7) only switch.
     */
    public static void changeScreen(int newState) {
        switch (newState) {
            case 0:
                // Each new roll keeps meters 0 and 1 from the last roll but centres meters 2 and
                // 3, starts again at meter 0 and hides the ball for three frames.
                pauseFrames = 3;
                meters[2][0] = screenSize[2] / 2;
                meters[3][0] = screenSize[3] / 2;
                waitCounter = 0;
                moveDirection = 0;
                clearFallenPins();
                break;
            case 1:
                // Aim point at the pins combines meter 0 scaled to 0 to 550 with meter 2 around
                // its middle; with meter 0 at 780 and meter 2 at 550 this gives 104 + (275 + 0 -
                // 275) / 10 = 104, the lane centre.
                ballTargetX = 104 + (meters[0][0] * 550 / 1560 + meters[2][0] - screenSize[2] / 2 - 275) / 10;
                ballTargetY = 107;
                ballX = ballStartX;
                ballY = ballStartY;
                laneLeftEnd = 77;
                laneRightEnd = 131;
                gutterLeftX = 67;
                gutterRightX = 141;
                break;
            case 3:
                // Meter 0 from 0 to 1560 maps to x 26 to 182, the same range as the lane edges at
                // the near end, so the ball starts on the lane.
                ballStartX = 104 + (meters[0][0] - screenSize[0] / 2) / 10;
                ballStartY = 183;
                ballX = ballStartX;
                ballY = ballStartY;
                laneLeftStart = 26;
                laneRightStart = 182;
                // Positions off both screen sides, used as the restart x when the ball falls into
                // a gutter during rolling.
                ballLeftX = -19;
                ballRightX = 227;
                break;
            case 6:
                resetMeters();
                break;
            case 8:
                blinkCounter = 0;
                frameOver = false;
                // Converts screen x to simulateHit's pin coordinates: a centred ball at 104 gives
                // 27, the middle of the pin columns, while the gutter targets 67 and 141 give -10
                // and 64.
                int offset = ballTargetX - 104 + 27;
                // Power falls as meter 1 moves away from 405; meter 1 at 0 or 810 gives 567 - 405
                // = 162.
                spinOffset = laneLength - Math.abs(meters[1][0] - screenSize[1] / 2);
                int[][] pins = simulateHit(offset, spinOffset);
                int changes = countChanges(pinGrid, pins);
                // For player 0 in cheat mode, 4 knocked pins are recorded as 7, and 7 or more as
                // 10.
                if (cheatMode && currentPlayer == 0) {
                    recordRoll(changes < 7 ? changes + 3 : 10, pins);
                } else {
                    recordRoll(changes, pins);
                }
                // After scoring, the ball keeps moving from its current x up to y 82, and a gutter
                // ball is steered to x 102 or 106.
                ballStartX = ballX;
                ballStartY = 107;
                ballTargetY = 82;
                ballCurveLeft = 102;
                ballCurveRight = 106;
                if (moveDirection == 1) ballTargetX = ballCurveLeft;
                if (moveDirection == 2) ballTargetX = ballCurveRight;
                ballX = ballStartX;
                ballY = ballStartY;
                break;
            default:
                break;
        }
        state = newState;
        needsRepaint = true;
        animFrame = 0;
    }

    /**
     * Reads difficulty and player setup from BowlingGame, clears all scores and picks the level;
     * loadLocationImage runs last because selectedLevel is only settled here.
     */
    public static void startGame(int mode) {
        BowlingGame.continueAvailable = false;
        difficulty = BowlingGame.gameDifficulty;
        playerCount = meterCounts[difficulty];
        matchMode = mode;
        totalBonus = 0;
        setupPins();
        // Player kinds and levels come from slots 8 to 11 of BowlingGame.playerScores; level mode
        // then overrides them so player 1 is the computer.
        playerStatus[0] = BowlingGame.playerScores[8];
        playerStatus[1] = BowlingGame.playerScores[9];
        playerLevels[0] = BowlingGame.playerScores[10];
        playerLevels[1] = BowlingGame.playerScores[11];
        if (matchMode == 1) {
            playerStatus[0] = 0;
            playerStatus[1] = 1;
        }
        playerAvatars[0] = BowlingGame.playerName[0];
        playerAvatars[1] = BowlingGame.playerName[1];
        currentPlayer = 0;
        rollIndex = 0;
        // State 7 has no setup case, so this only switches to the turn announcement before the
        // rest of the setup runs.
        changeScreen(7);
        // Every meter starts moving in the positive direction.
        for (int i = 0; i < meters.length; i++) {
            meters[i][1] = 1;
        }
        for (int player = 0; player < 2; player++) {
            for (int s = 0; s < 10; s++) {
                for (int f = 0; f < 4; f++) {
                    // Roll cells start at -1 so drawScoreCell leaves them blank; the running total
                    // starts at 0.
                    scores[player][s][f] = f == 3 ? 0 : -1;
                }
            }
        }
        frameIndex = 0;
        playerDone[0] = false;
        playerDone[1] = false;
        if (matchMode == 0) {
            // Match mode 0 plays on a location chosen by random(levelCount).
            selectedLevel = random(levelCount);
        } else if (matchMode == 1) {
            for (int i = 0; i < levelCount; i++) levelTaken[i] = 0;
            selectedLevel = BowlingGame.selectedSlot;
            levelTaken[selectedLevel] = 1;
            // The opponent's avatar follows the level, shifted by one when it would match player
            // 0's avatar.
            playerAvatars[1] = selectedLevel;
            if (playerAvatars[1] == playerAvatars[0]) playerAvatars[1]++;
            playerStatus[0] = 0;
            playerStatus[1] = 1;
        }
        for (int player = 0; player < 2; player++) {
            // Only human players get their name copied element by element from
            // BowlingGame.playerFrameLists; computer players are named through opponentNames.
            if (playerStatus[player] == 0) {
                playerNames[player].removeAllElements();
                playerNames[player].setSize(BowlingGame.playerFrameLists[player].size());
                for (int i = 0; i < BowlingGame.playerFrameLists[player].size(); i++) {
                    playerNames[player].setElementAt(BowlingGame.playerFrameLists[player].elementAt(i), i);
                }
            }
        }
        loadLocationImage();
    }

    /**
     * Same reset as startGame but keeps the mode, difficulty, player kinds, levels and totalBonus,
     * so a match can be replayed with the same setup.
     */
    public static void restartGame() {
        BowlingGame.continueAvailable = false;
        setupPins();
        currentPlayer = 0;
        rollIndex = 0;
        changeScreen(7);
        for (int i = 0; i < meters.length; i++) {
            meters[i][1] = 1;
        }
        for (int player = 0; player < 2; player++) {
            for (int s = 0; s < 10; s++) {
                for (int f = 0; f < 4; f++) {
                    scores[player][s][f] = f == 3 ? 0 : -1;
                }
            }
        }
        frameIndex = 0;
        playerDone[0] = false;
        playerDone[1] = false;
        if (matchMode == 0) {
            selectedLevel = random(levelCount);
        } else if (matchMode == 1) {
            for (int i = 0; i < levelCount; i++) levelTaken[i] = 0;
            selectedLevel = BowlingGame.selectedSlot;
            levelTaken[selectedLevel] = 1;
            playerAvatars[1] = selectedLevel;
            if (playerAvatars[1] == playerAvatars[0]) playerAvatars[1]++;
            playerStatus[0] = 0;
            playerStatus[1] = 1;
        }
        for (int player = 0; player < 2; player++) {
            if (playerStatus[player] == 0) {
                playerNames[player].removeAllElements();
                playerNames[player].setSize(BowlingGame.playerFrameLists[player].size());
                for (int i = 0; i < BowlingGame.playerFrameLists[player].size(); i++) {
                    playerNames[player].setElementAt(BowlingGame.playerFrameLists[player].elementAt(i), i);
                }
            }
        }
        loadLocationImage();
    }

    public static void setupPins() {
        resetPins();
    }

    /**
     * Fire key: in aiming it locks the current meter, and on the information screens it moves the
     * game on.
     */
    public void onFire() {
        switch (state) {
            case 0:
                if (waitCounter < 2) {
                    // For meters 0 and 1 only, the meter takes one step against its current
                    // direction, undoing the step updateState took after the last shown frame
                    // unless that step bounced.
                    advanceBall(waitCounter, -1);
                }
                waitCounter++;
                if (waitCounter == playerCount) {
                    // At the hardest difficulty meter 3 is folded into meters 1 and 2 by applySpin
                    // before the run-up.
                    if (difficulty == 2) {
                        applySpin();
                    }
                    changeScreen(3);
                }
                break;
            case 2:
                // Champion screen: records the score with the player's name, saves and returns to
                // menu screen 20.
                AltCanvas.delayFrames = 20;
                BowlingGame.gameFinished = true;
                BowlingGame.currentScreen = 1;
                BowlingGame.recordScore(playerNames[0], totalBonus, difficulty);
                onIdle();
                BowlingGame.playerGender = difficulty;
                BowlingGame.saveGame();
                BowlingGame.changeScreen(20);
                showScreen(AltMainMidlet.menuScreen);
                break;
            case 4:
                AltCanvas.delayFrames = 10;
                // In match mode 0 the game is over and control returns to menu screen 0.
                if (matchMode == 0) {
                    BowlingGame.gameFinished = true;
                    BowlingGame.currentScreen = 1;
                    onIdle();
                    BowlingGame.changeScreen(0);
                    showScreen(AltMainMidlet.menuScreen);
                    break;
                }
                if (matchMode == 1) {
                    BowlingGame.gameFinished = false;
                    // A win by player 0 marks this level with 2 and opens the next one with 1
                    // unless it already has 2; a win on the last level goes to state 2 instead, so
                    // selectedLevel + 1 stays below levelCount here.
                    if (getLeader() == 0) {
                        BowlingGame.unlockFlags[selectedLevel] = 2;
                        if (BowlingGame.unlockFlags[selectedLevel + 1] != 2) {
                            BowlingGame.unlockFlags[selectedLevel + 1] = 1;
                        }
                    }
                    onIdle();
                    BowlingGame.changeScreen(21);
                    BowlingGame.gameMode = totalBonus;
                    BowlingGame.saveGame();
                    showScreen(AltMainMidlet.menuScreen);
                }
                break;
            case 5:
                // Input waits until the pin setter animation is done; updateState holds animFrame
                // at 10.
                if (animFrame < 10) return;
                // getLeader is 0 or more only once the last roll of player 1's tenth frame has
                // been made, so the match ends here.
                if (getLeader() >= 0) {
                    // Only a first win on a level (best score still 0) stores player 0's final
                    // total and adds it to totalBonus.
                    if (matchMode == 1 && BowlingGame.bestScores[selectedLevel] == 0 && getLeader() == 0) {
                        BowlingGame.bestScores[selectedLevel] = scores[0][9][3];
                        totalBonus += scores[0][9][3];
                    }
                    if (matchMode == 1 && selectedLevel == levelCount - 1 && getLeader() == 0) {
                        AltSoundPlayer.playSound(5);
                        changeScreen(2);
                        break;
                    }
                    AltSoundPlayer.playSound(5);
                    changeScreen(4);
                    break;
                }
                rollIndex++;
                // The turn ends after two rolls without an extra roll, after a strike in frames
                // one to nine, or after the third roll of the tenth frame.
                if (rollIndex == 2 && !extraRoll || nextFrame || rollIndex == 3) {
                    nextFrame = false;
                    if (currentPlayer == 1) {
                        currentPlayer = 0;
                        frameIndex++;
                        // Frame totals carry forward, so each frame's [3] starts at the previous
                        // frame's running total before recordRoll adds to it.
                        scores[0][frameIndex][3] = scores[0][frameIndex - 1][3];
                        scores[1][frameIndex][3] = scores[1][frameIndex - 1][3];
                    } else {
                        currentPlayer = 1;
                    }
                    setupPins();
                    // State 6 centres the meters and announces the next player.
                    changeScreen(6);
                    break;
                }
                changeScreen(0);
                break;
            case 6:
            case 7:
            case 10:
                // Entering the tenth frame shows state 10 once; confirming it, or any other
                // announcement, starts aiming.
                if (state != 10 && frameIndex == 9) {
                    changeScreen(10);
                } else {
                    changeScreen(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * From the pause board this returns to the saved state; from anywhere else it leaves the match
     * for the menu.
     */
    public void onBack() {
        if (state == 9) {
            state = returnState;
            needsRepaint = true;
            return;
        }
        // Only leaving from the game-over screen counts as a finished game.
        BowlingGame.gameFinished = state == 4;
        BowlingGame.currentScreen = BowlingGame.gameFinished ? 1 : 0;
        BowlingGame.changeScreen(0);
        onIdle();
        showScreen(AltMainMidlet.menuScreen);
    }

    /**
     * Saves the current state once, so pausing again while paused does not overwrite returnState.
     */
    public void onPause() {
        if (state != 9) {
            returnState = state;
            state = 9;
            needsRepaint = true;
        }
    }

    public void onKey(int keyCode) {
    }

    /**
     * Clears any translation left on the Graphics before drawing the location, the board below it,
     * the top image centred at x 104 and the pin map.
     */
    public static void drawBackground(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        resetClip(g);
        g.drawImage(locationImage, 0, 0, 4 | 0x10);
        g.drawImage(boardImage, 0, locationImage.getHeight(), 4 | 0x10);
        g.drawImage(teleImage, 104, 0, 1 | 0x10);
        drawPinMap(20, g);
    }

    /**
     * Pins sit 5 pixels apart with each row 2 pixels lower: start = 104 - (15 + 32) / 2 = 81, so
     * column 0 is drawn at 81 and column 6 at 81 + 13 * 6 / 2 = 120, and the front row is drawn
     * lowest.
     */
    public static void drawPins(int y, Graphics g) {
        resetClip(g);
        int pinDistance = 5;
        int rowHeight = 2;
        int pinWidth = pinFrames[0][2];
        int start = 104 - (pinDistance * 3 + pinWidth * 4) / 2;
        for (int i = 0; i < pinGrid[0].length; i++) {
            for (int j = i; j < pinGrid.length - i; j += 2) {
                if (pinGrid[j][i] != 0) {
                    if (pinGrid[j][i] == 1) {
                        // A standing pin is anchored at its left edge and bottom.
                        drawSprite(kegliImage, start + (pinDistance + pinWidth) * j / 2, y + rowHeight * i, pinFrames[0], 4 | 0x20, g);
                    } else if (pinGrid[j][i] < 20) {
                        // Values 10 to 13 pick frames 0 to 3 and are anchored on the right, half a
                        // pin width to the right of the slot.
                        drawSprite(kegliImage, start + (pinDistance + pinWidth) * j / 2 + pinWidth / 2, y + rowHeight * i, pinFrames[pinGrid[j][i] - 10], 8 | 0x20, g);
                    } else if (pinGrid[j][i] < 30) {
                        // Values 20 to 23 pick frames 4 to 7 and are anchored on the left, half a
                        // pin width to the left of the slot.
                        drawSprite(kegliImage, start + (pinDistance + pinWidth) * j / 2 - pinWidth / 2, y + rowHeight * i, pinFrames[pinGrid[j][i] - 20 + 4], 4 | 0x20, g);
                    }
                }
            }
        }
    }

    /**
     * Clamps index into ballFrames and draws the ball centred on x and y.
     */
    public static void drawBall(int x, int y, int index, Graphics g) {
        if (index < 0) {
            index = 0;
        } else if (index >= ballFrames.length) {
            index = ballFrames.length - 1;
        }
        resetClip(g);
        drawSprite(ballsImage, x, y, ballFrames[index], 1 | 2, g);
    }

    /**
     * The buffer receives background, meter stripe, pins and HUD only on repaint frames; each
     * frame then blits it and draws the moving meter arrows and the ball on top.
     */
    public static void drawAiming(Graphics g) {
        if (needsRepaint) {
            drawBackground(bufferGraphics);
            if (playerStatus[currentPlayer] == 0) {
                drawMeters(false, bufferGraphics);
            }
            drawPins(107, bufferGraphics);
            drawHud(bufferGraphics);
        }
        resetClip(g);
        g.drawImage(frameBuffer, 0, 0, 0);
        if (playerStatus[currentPlayer] == 0) {
            drawMeters(false, g);
        }
        // The ball follows meter 0 while aiming, using the same mapping as changeScreen(3).
        ballX = 104 + (meters[0][0] - screenSize[0] / 2) / 10;
        ballY = 183;
        if (pauseFrames > 0) {
            pauseFrames--;
        } else {
            drawBall(ballX, ballY, 0, g);
        }
    }

    public static void drawRunUp(Graphics g) {
        if (needsRepaint) paintAll(bufferGraphics);
        resetClip(g);
        g.drawImage(frameBuffer, 0, 0, 0);
        drawBall(ballX, ballY, 0, g);
    }

    public static void drawRolling(Graphics g) {
        if (needsRepaint) paintAll(bufferGraphics);
        resetClip(g);
        g.drawImage(frameBuffer, 0, 0, 0);
        // Ball frame grows with the roll: (10 - 2) * animFrame / 25 goes from 0 at the start to 8
        // at tick 25.
        drawBall(ballX, ballY, (ballFrames.length - 2) * animFrame / 25, g);
    }

    /**
     * The buffer holds only background and HUD here because the pins are falling and are redrawn
     * each frame.
     */
    public static void drawPinHit(Graphics g) {
        if (needsRepaint) {
            drawBackground(bufferGraphics);
            drawHud(bufferGraphics);
        }
        resetClip(g);
        g.drawImage(frameBuffer, 0, 0, 0);
        // During the first two ticks the ball is drawn in front of the pins, after that behind
        // them.
        if (animFrame < 2) {
            drawPins(107, g);
            // Index 10 - 2 * (8 - animFrame) / 8 - 1 gives 7 at tick 0, 8 at tick 4 and 9 at tick
            // 8, shrinking the ball as it passes the pins.
            drawBall(ballX, ballY, ballFrames.length - 2 * (8 - animFrame) / 8 - 1, g);
        } else {
            drawBall(ballX, ballY, ballFrames.length - 2 * (8 - animFrame) / 8 - 1, g);
            drawPins(107, g);
        }
    }

    /**
     * Draws player 0's avatar above a box at the screen centre holding text 51.
     */
    public static void drawChampion(Graphics g) {
        if (needsRepaint) paintAll(bufferGraphics);
        resetClip(g);
        g.drawImage(frameBuffer, 0, 0, 0);
        resetClip(g);
        int frameWidth = 90;
        int frameHeight = 15;
        drawBox(104 - frameWidth / 2, 104, frameWidth, frameHeight, 4473924, 16777215, g);
        drawSprite(BowlingGame.avatarsImage, 104, 104 - frameHeight / 2, BowlingGame.avatarRects[playerAvatars[0]], 1 | 0x20, g);
        drawText(51, 104, 106, 1 | 0x10, g);
    }

    /**
     * Pause board: drawn only on repaint frames, player 0 in the top half and player 1 below the
     * line at y 104, each with frames one to five on one row and six to ten on the next.
     */
    public static void drawScoreBoard(Graphics g) {
        if (!needsRepaint) return;
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 208, 208);
        int frameWidth = 20;
        int frameHeight = 22;
        // (208 - 20 * 5) / 2 = 54 centres five cells 20 pixels apart; after frame five x returns
        // to 54 on the next row, and after frame ten it returns to 54 for the next player.
        int x = (208 - frameWidth * 5) / 2;
        int offset = 14;
        if (playerStatus[0] == 0) {
            BowlingGame.drawScoreList(playerNames[0], 104, frameHeight / 2, 1 | 0x10, g, 0);
        } else {
            drawText(opponentNames[playerAvatars[0]], 104, frameHeight, 1 | 0x10, g);
        }
        resetClip(g);
        g.setColor(16777215);
        g.drawLine(0, 104, 208, 104);
        if (playerStatus[1] == 0) {
            BowlingGame.drawScoreList(playerNames[1], 104, 104 + frameHeight / 2, 1 | 0x10, g, 1);
        } else {
            drawText(opponentNames[playerAvatars[1]], 104, 104 + frameHeight / 2, 1 | 0x10, g);
        }
        // Player 0's rows start at y 33 and 55, player 1's at 137 and 159.
        int y = frameHeight + frameHeight / 2;
        for (int player = 0; player < 2; player++) {
            for (int s = 0; s < 10; s++) {
                if (s == 5) {
                    y += frameHeight;
                    x -= 5 * frameWidth;
                }
                // Frames not yet reached are drawn as empty cells.
                if (s <= frameIndex) {
                    drawScoreCell(scores[player][s][0], scores[player][s][1], scores[player][s][2], scores[player][s][3], x, y, g, 1);
                } else {
                    drawScoreCell(-1, -1, -1, -1, x, y, g, 1);
                }
                x += frameWidth;
            }
            y = 104 + frameHeight / 2 + frameHeight;
            x -= 5 * frameWidth;
        }
        drawSoftKeys(-1, softKeys[1], g);
    }

    /**
     * Only meters below playerCount are drawn; meter 0 has no arrow because the ball position
     * itself shows it.
     */
    public static void drawMeters(boolean drawBar, Graphics g) {
        for (int i = 0; i < playerCount; i++) {
            switch (i) {
                case 1:
                    if (needsRepaint) {
                        // On repaint frames the stripe for meter 1 is drawn at the right edge; on
                        // other frames its arrow moves along it, (meter - 405) / 10 giving y 63 to
                        // 144.
                        g.drawImage(stripeImage, 208, 104, 2 | 8);
                        if (drawBar) {
                            g.drawImage(arrowImage1, 208 - stripeImage.getWidth(), 104 + (meters[1][0] - screenSize[1] / 2) / 10, 2 | 8);
                        }
                    } else {
                        g.drawImage(arrowImage1, 208 - stripeImage.getWidth(), 104 + (meters[1][0] - screenSize[1] / 2) / 10, 2 | 8);
                    }
                    break;
                case 2:
                    if (!needsRepaint && waitCounter == 2) {
                        // Meter 2's arrow swings along an arc above the ball: the horizontal
                        // offset runs from -33 to 33 and y drops by offset squared over 80, 13
                        // pixels at the ends.
                        int offset = (meters[2][0] - screenSize[2] / 2) * 3 / 10 / 5;
                        int y = offset * offset / 80;
                        resetClip(g);
                        g.drawImage(arrowImage2, ballX + offset, 153 + y, 1 | 2);
                    }
                    break;
                case 3:
                    if (!needsRepaint && waitCounter == 3) {
                        int offset = (meters[3][0] - screenSize[3] / 2) * 3 / 10 / 5;
                        int y = 0;
                        resetClip(g);
                        // Meter 3's arrow sits beside the ball on the side facing the lane centre,
                        // 20 pixels from its middle, moving up or down by up to 33 pixels.
                        if (ballX > 104) {
                            g.drawImage(arrowImage4, ballX + y - ballFrames[0][2] / 2 - 5, 183 + offset, 8 | 2);
                        } else {
                            g.drawImage(arrowImage3, ballX - y + ballFrames[0][2] / 2 + 5, 183 + offset, 4 | 2);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the current player's current frame in the top-left corner and, in level mode,
     * totalBonus in a box at the top right.
     */
    public static void drawHud(Graphics g) {
        drawScoreCell(scores[currentPlayer][frameIndex][0], scores[currentPlayer][frameIndex][1], scores[currentPlayer][frameIndex][2], scores[currentPlayer][frameIndex][3], 0, 0, g, 0);
        if (matchMode == 1) {
            int width = 30;
            int height = 10;
            resetClip(g);
            drawBox(208 - width, 0, width - 1, height, 0, 16777215, g);
            drawNumber(totalBonus, 208 - width / 2, 3, 0x10 | 1, 1, g);
        }
    }

    /**
     * Draws one score frame: rolls in the top row, the running total k below, with marks for
     * strikes, spares and zero rolls taken from text entries instead of digits.
     */
    public static void drawScoreCell(int first, int second, int third, int k, int x, int y, Graphics g, int index) {
        int frameWidth;
        // index 0 draws the larger 10 by 12 cell used by the HUD, other values the 8 by 8 cell of
        // the pause board.
        int frameHeight = (frameWidth = index == 0 ? 10 : 8) == 10 ? 12 : 8;
        // A third box is added only when a third roll exists, which happens only in the tenth
        // frame.
        int cells = third >= 0 ? 3 : 2;
        resetClip(g);
        g.setColor(0);
        g.fillRect(x, y, frameWidth * cells, frameHeight * 2);
        if (first >= 0) {
            if (first == 10) {
                drawText(84, x + frameWidth / 2, y + frameHeight / 2, 1 | 2, g);
            } else {
                drawNumber(first, x + frameWidth / 2, y + frameHeight / 2, 1 | 2, index, g);
            }
        }
        if (second >= 0) {
            // A second-roll 10 after a non-zero first roll is drawn with text 84 only while the
            // global frameIndex is 9; a total of 10 without a first-roll strike uses text 85, and
            // a 0 uses text 83.
            if (first != 0 && second == 10 && frameIndex == 9) {
                drawText(84, x + frameWidth + frameWidth / 2, y + frameHeight / 2, 1 | 2, g);
            } else if (first + second == 10 && first != 10) {
                drawText(85, x + frameWidth + frameWidth / 2, y + frameHeight / 2, 1 | 2, g);
            } else if (second == 0 && first != 10) {
                drawText(83, x + frameWidth + frameWidth / 2, y + frameHeight / 2, 1 | 2, g);
            } else {
                drawNumber(second, x + frameWidth + frameWidth / 2, y + frameHeight / 2, 1 | 2, index, g);
            }
        }
        if (third >= 0) {
            if (third == 10) {
                drawText(84, x + frameWidth * 2 + frameWidth / 2, y + frameHeight / 2, 1 | 2, g);
            } else if (third == 0) {
                drawText(83, x + frameWidth * 2 + frameWidth / 2, y + frameHeight / 2, 1 | 2, g);
            } else {
                drawNumber(third, x + frameWidth * 2 + frameWidth / 2, y + frameHeight / 2, 1 | 2, index, g);
            }
        }
        // The running total is centred under the first two boxes.
        drawNumber(k, x + frameWidth, y + frameHeight + frameHeight / 2, 1 | 2, index, g);
        resetClip(g);
        g.setColor(16777215);
        // Outlines the whole frame, then the roll row, then the dividers after the first and
        // second boxes.
        g.drawRect(x, y, frameWidth * cells, frameHeight * 2);
        g.drawRect(x, y, frameWidth * cells, frameHeight);
        g.drawRect(x, y, frameWidth * 2, frameHeight);
        g.drawRect(x, y, frameWidth, frameHeight);
    }

    /**
     * Small map of the pin triangle near the top: standing pins are filled white (16777215), all
     * other slots green (65280), each with circleImage on top.
     */
    public static void drawPinMap(int y, Graphics g) {
        resetClip(g);
        int pinDistance = 8;
        int rowHeight = 5;
        int pinWidth = 5;
        int start = 104 - (pinDistance * 3 + pinWidth * 4) / 2;
        for (int i = 0; i < pinGrid[0].length; i++) {
            for (int j = i; j < pinGrid.length - i; j += 2) {
                if (pinGrid[j][i] == 1) {
                    g.setColor(16777215);
                } else {
                    g.setColor(65280);
                }
                g.fillRect(start + (pinDistance + pinWidth) * j / 2, y + rowHeight * i, pinWidth, pinWidth);
                g.drawImage(circleImage, start + (pinDistance + pinWidth) * j / 2, y + rowHeight * i, 0);
            }
        }
    }

    /**
     * Pin setter slides down and back: at animFrame 5 it rests at y 80, at 0 and 10 it sits a full
     * image height higher, and the clip hides whatever lies above y 80.
     */
    public static void drawPinSetter(Graphics g) {
        int y = 80;
        int height = rastanovshicImage.getHeight();
        g.setClip(0, y, 208, 208);
        g.drawImage(rastanovshicImage, 104, y - Math.abs(5 - animFrame) * height * 2 / 10, 0x10 | 1);
    }

    /**
     * Shows the pin setter and a box with the roll result; updateState swaps the pins at tick 5,
     * while the setter is lowest.
     */
    public static void drawRollResult(Graphics g) {
        int rolled = scores[currentPlayer][frameIndex][rollIndex];
        if (needsRepaint) {
            paintAll(bufferGraphics);
        }
        resetClip(g);
        g.drawImage(frameBuffer, 0, 0, 0);
        drawPinSetter(g);
        int width = 60;
        int height = 20;
        resetClip(g);
        drawBox(104 - width / 2, 104 - height / 2, width, height, 4473924, 16777215, g);
        if (lastHit == 0) {
            drawText(80, 104, 104, 1 | 2, g);
        } else if (rolled == 10 && (rollIndex == 0 || frameIndex == 9 && scores[currentPlayer][frameIndex][rollIndex - 1] == 10)) {
            drawText(81, 104, 104, 1 | 2, g);
        } else if (rollIndex == 1 && rolled + scores[currentPlayer][frameIndex][rollIndex - 1] == 10) {
            drawText(82, 104, 104, 1 | 2, g);
        } else {
            drawNumber(lastHit, 104, 104, 1 | 2, 0, g);
        }
    }

    /**
     * Names the winner returned by getLeader with avatar and text 50, or shows text 49 when
     * getLeader returns 2.
     */
    public static void drawGameOver(Graphics g) {
        if (needsRepaint) {
            paintAll(bufferGraphics);
        }
        resetClip(g);
        g.drawImage(frameBuffer, 0, 0, 0);
        int width = 90;
        int height = 30;
        drawBox(104 - width / 2, 104 - height / 2, width, height, 4473924, 16777215, g);
        int leader = getLeader();
        if (leader < 2) {
            drawSprite(BowlingGame.avatarsImage, 104, 104 - height, BowlingGame.avatarRects[playerAvatars[leader]], 1 | 0x20, g);
            if (playerStatus[leader] == 1) {
                drawText(opponentNames[playerAvatars[leader]], 104, 104 - textHeight, 1 | 0x10, g);
            } else {
                BowlingGame.drawScoreList(playerNames[leader], 104, 104 - textHeight, 1 | 0x10, g, leader);
            }
            drawText(50, 104, 104, 1 | 0x10, g);
        } else {
            drawText(49, 104, 104, 1 | 2, g);
        }
    }

    /**
     * Announces whose turn it is with that player's avatar and name in a box under the screen
     * centre.
     */
    public static void drawPlayerTurn(Graphics g) {
        if (needsRepaint) {
            paintAll(bufferGraphics);
        }
        resetClip(g);
        g.drawImage(frameBuffer, 0, 0, 0);
        int width = 95;
        int height = 16;
        int offset = 104 - height / 2 + BowlingGame.avatarRects[currentPlayer][2] / 2;
        drawBox(104 - width / 2, offset, width - 1, height, 4473924, 16777215, g);
        resetClip(g);
        drawSprite(BowlingGame.avatarsImage, 104, 104 - height, BowlingGame.avatarRects[playerAvatars[currentPlayer]], 1 | 2, g);
        if (playerStatus[currentPlayer] == 0) {
            BowlingGame.drawScoreList(playerNames[currentPlayer], 104, offset + height / 2, 1 | 2, g, currentPlayer);
        } else {
            drawText(opponentNames[playerAvatars[currentPlayer]], 104, offset + height / 2, 1 | 2, g);
        }
    }

    /**
     * Notice box with text 87, shown once when the tenth frame begins.
     */
    public static void drawLastFrame(Graphics g) {
        if (needsRepaint) {
            paintAll(bufferGraphics);
        }
        resetClip(g);
        g.drawImage(frameBuffer, 0, 0, 0);
        resetClip(g);
        int width = 110;
        drawBox(104 - width / 2, 104, width, 15, 4473924, 16777215, g);
        drawText(87, 104, 104, 1 | 0x10, g);
    }

    /**
     * Rebuilds the standard scenery into whatever Graphics it is given, usually bufferGraphics.
     */
    public static void paintAll(Graphics g) {
        drawBackground(g);
        drawPins(107, g);
        drawHud(g);
    }

    /**
     * Draws the current state, clears needsRepaint, adds the soft keys except on the pause board,
     * then advances the logic with updateState.
     */
    public void paintScreen(Graphics g) {
        switch (state) {
            case 8:
                drawPinHit(g);
                break;
            case 0:
                drawAiming(g);
                break;
            case 5:
                drawRollResult(g);
                break;
            case 4:
                drawGameOver(g);
                break;
            case 6:
                drawPlayerTurn(g);
                break;
            case 7:
                drawPlayerTurn(g);
                break;
            case 10:
                drawLastFrame(g);
                break;
            case 3:
                drawRunUp(g);
                break;
            case 1:
                drawRolling(g);
                break;
            case 2:
                drawChampion(g);
                break;
            case 9:
                drawScoreBoard(g);
                break;
            default:
                break;
        }
        // Cleared after drawing, so every draw method above has seen the repaint flag for this
        // frame.
        needsRepaint = false;
        if (state != 9) {
            drawSoftKeys(softKeys[4], softKeys[0], g);
        }
        // updateState runs after drawing, so a changeScreen made there is first drawn on the next
        // paint with needsRepaint set.
        updateState();
    }

    /**
     * Moves meter index by its direction times the difficulty's speed; past either end it reverses
     * direction and is clamped, so at speed 60 a meter at 1540 on the way up becomes 1560 and then
     * moves down.
     */
    public static void advanceBall(int index, int direction) {
        previousMeterValues[index] = meters[index][0];
        meters[index][0] += meters[index][1] * ballSpeeds[difficulty] * direction;
        if (meters[index][0] > screenSize[index] || meters[index][0] < 0) {
            meters[index][1] = -meters[index][1];
            if (meters[index][0] > screenSize[index]) {
                meters[index][0] = screenSize[index];
            } else {
                meters[index][0] = 0;
            }
        }
    }

    /**
     * Advances one tick of the current state's animation or logic.
     */
    public static void updateState() {
        switch (state) {
            case 8:
                animFrame++;
                // Tick 1 plays a click unless no pin fell, and tick 4 plays the result sound
                // chosen by recordRoll.
                if (animFrame == 1) {
                    if (lastResult != 3) {
                        AltSoundPlayer.playClick();
                    }
                } else if (animFrame == 4) {
                    AltSoundPlayer.playSound(lastResult);
                }
                // changeScreen(5) resets animFrame to 0 before the ball position below is
                // computed.
                if (animFrame >= 8) {
                    changeScreen(5);
                }
                if (moveDirection == 0) {
                    ballX = ballStartX + (ballTargetX - ballStartX) * animFrame / 25;
                } else {
                    ballX = ballStartX + (ballTargetX - ballStartX) * animFrame / 25;
                }
                ballY = ballStartY + (ballTargetY - ballStartY) * animFrame / 25;
                // Every second tick each falling pin steps one frame, stopping at 13 or 23, the
                // last frames drawPins can show.
                if (++blinkCounter % 2 == 0) {
                    for (int i = 0; i < pinGrid[0].length; i++) {
                        for (int j = i; j < pinGrid.length - i; j += 2) {
                            if (pinGrid[j][i] >= 10) {
                                if (pinGrid[j][i] >= 20) {
                                    if (pinGrid[j][i] < 23) {
                                        pinGrid[j][i]++;
                                    }
                                } else if (pinGrid[j][i] >= 10 && pinGrid[j][i] < 13) {
                                    pinGrid[j][i]++;
                                }
                            }
                        }
                    }
                }
                break;
            case 0:
                // The computer chooses all meter values in one tick and starts the run-up; a
                // human's active meter keeps oscillating until fire is pressed.
                if (playerStatus[currentPlayer] == 1) {
                    aiAim();
                    changeScreen(3);
                } else {
                    advanceBall(waitCounter, 1);
                }
                break;
            case 3:
                animFrame++;
                ballX = ballStartX;
                // The run-up dips the ball: y goes from 183 to 213 at tick 5 and back to 183 at
                // tick 10.
                ballY = ballStartY + 60 * (5 - Math.abs(5 - animFrame)) / 10;
                if (animFrame == 10) {
                    changeScreen(1);
                    // Keeps the buffer painted for the run-up for the first rolling frame instead
                    // of rebuilding it.
                    needsRepaint = false;
                }
                break;
            case 1:
                animFrame++;
                ballX = ballStartX + (ballTargetX - ballStartX) * animFrame / 25;
                ballY = ballStartY + (ballTargetY - ballStartY) * animFrame / 25;
                // Lane edges narrow from 26 and 182 to 77 and 131 as the ball moves away, so the
                // ball can leave the lane on either side.
                laneLeft = laneLeftStart + (laneLeftEnd - laneLeftStart) * animFrame / 25;
                laneRight = laneRightStart + (laneRightEnd - laneRightStart) * animFrame / 25;
                // The ball left the lane: it rolls into a gutter
                if (laneLeft > ballX) {
                    // The next tick interpolates from the off-screen start toward the gutter
                    // target, so the ball jumps onto its gutter path.
                    moveDirection = 1;
                    ballStartX = ballLeftX;
                    ballTargetX = gutterLeftX;
                } else if (laneRight < ballX) {
                    moveDirection = 2;
                    ballStartX = ballRightX;
                    ballTargetX = gutterRightX;
                }
                // At tick 25 the ball has reached y 107 and the hit is simulated and scored.
                if (animFrame == 25) {
                    changeScreen(8);
                }
                break;
            case 5:
                animFrame++;
                // At tick 5 the pins are rebuilt after a strike, a spare or a third roll;
                // otherwise only the fallen pins are cleared for the next roll.
                if (animFrame == 5) {
                    if (scores[currentPlayer][frameIndex][rollIndex] == 10 ||
                        (rollIndex == 1 && scores[currentPlayer][frameIndex][0] + scores[currentPlayer][frameIndex][1] == 10) ||
                        rollIndex == 2) {
                        resetPins();
                    } else {
                        clearFallenPins();
                    }
                    needsRepaint = true;
                } else if (animFrame >= 10) {
                    animFrame = 10;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts the pin slots whose value differs between the two grids; with fallen pins cleared
     * before each roll, this is the number of pins knocked down.
     */
    public static int countChanges(int[][] original, int[][] modified) {
        int changes = 0;
        for (int i = 0; i < pinGrid[0].length; i++) {
            for (int j = i; j < pinGrid.length - i; j += 2) {
                if (original[j][i] != modified[j][i]) {
                    changes++;
                }
            }
        }
        return changes;
    }

    /**
     * Stores the roll, adds it to the frame's running total, sets the sound, extra-roll and
     * turn-end flags, pays bonuses to earlier frames and then installs newPins as the live grid.
     */
    public static void recordRoll(int count, int[][] newPins) {
        scores[currentPlayer][frameIndex][rollIndex] = count;
        scores[currentPlayer][frameIndex][3] += count;
        extraRoll = false;
        nextFrame = false;
        // A strike in frames one to nine ends the turn; in the tenth frame it grants the third
        // roll.
        if (count == 10) {
            lastResult = 0;
            if (frameIndex == 9 && rollIndex < 2) {
                extraRoll = true;
            }
            if (frameIndex < 9) {
                nextFrame = true;
            }
        } else if (rollIndex == 1 && scores[currentPlayer][frameIndex][0] + scores[currentPlayer][frameIndex][1] == 10) {
            lastResult = 6;
            if (frameIndex == 9 && rollIndex < 2) {
                extraRoll = true;
            }
        } else if (count == 0) {
            lastResult = 3;
        } else {
            lastResult = 1;
        }
        // A tenth-frame strike on roll 0 also grants the third roll after whatever the second roll
        // knocks down.
        if (frameIndex == 9 && rollIndex == 1 && scores[currentPlayer][frameIndex][0] == 10) {
            extraRoll = true;
        }
        // A strike's bonus is the next two rolls: the first two of the next frame or, when that
        // frame is a strike too, its 10 and the first roll of the frame after it.
        if (frameIndex > 0 && rollIndex < 2 && scores[currentPlayer][frameIndex - 1][0] == 10) {
            scores[currentPlayer][frameIndex - 1][3] += count;
            scores[currentPlayer][frameIndex][3] += count;
            // Example: strikes in frames 0 and 1 then 5 pins give frame 0 25, frame 1 40 and frame
            // 2 45 so far; the frame before the last strike also needs the current frame's total
            // raised, since that total was copied before the bonus.
            if (frameIndex > 1 && rollIndex == 0 && scores[currentPlayer][frameIndex - 2][0] == 10) {
                scores[currentPlayer][frameIndex - 2][3] += count;
                scores[currentPlayer][frameIndex - 1][3] += count;
                scores[currentPlayer][frameIndex][3] += count;
            }
        }
        // The first roll after a spare is added to the spare frame and carried into the current
        // running total; 7 then 2 after a 6 and 4 spare makes frame totals 17 and 26.
        if (frameIndex > 0 && rollIndex == 0 && scores[currentPlayer][frameIndex - 1][0] + scores[currentPlayer][frameIndex - 1][1] == 10) {
            scores[currentPlayer][frameIndex - 1][3] += count;
            scores[currentPlayer][frameIndex][3] += count;
        }
        lastHit = count;
        // The simulated grid replaces the live one, so its falling values are what drawPins
        // animates.
        pinGrid = newPins;
    }

    // Returns -1 while the game goes on, else the winning player or 2 for a draw
    public static int getLeader() {
        // Result is decided only during player 1's tenth frame, after player 0 has finished.
        if (frameIndex < 9 || currentPlayer != 1) {
            return -1;
        }
        // Same end-of-turn test onFire uses, applied to rollIndex before it is increased: two
        // rolls without an extra roll, or three rolls.
        if ((rollIndex == 1 && !extraRoll) || rollIndex == 2) {
            if (scores[0][9][3] > scores[1][9][3]) {
                return 0;
            } else if (scores[0][9][3] < scores[1][9][3]) {
                return 1;
            } else {
                return 2;
            }
        }
        return -1;
    }

    /**
     * The number of random candidates tried grows with the level, 3 for level 0 up to 15 for level
     * 4, so stronger opponents find better throws more often.
     */
    public static void aiAim() {
        int[] levelPins = {3, 6, 9, 12, 15};
        int count;
        if (matchMode == 0) {
            count = levelPins[playerLevels[currentPlayer]];
        } else {
            count = levelPins[selectedLevel];
        }
        int[] positions = pickBestAim(count);
        for (int i = 0; i < meters.length; i++) {
            meters[i][0] = positions[i];
        }
    }

    /**
     * Builds count random meter settings, simulates each against the current pins and returns the
     * one that knocked the most; ties keep the earlier candidate and with no pins knocked the
     * first is returned.
     */
    public static int[] pickBestAim(int count) {
        int activeMeters = meterCounts[difficulty];
        int[][] candidates = new int[count][meters.length];
        int bestScore = 0;
        int bestIndex = 0;
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < meters.length; j++) {
                if (j > (activeMeters - 1)) {
                    // Meters beyond those the difficulty uses stay centred, as they would for a
                    // human.
                    candidates[i][j] = screenSize[j] / 2;
                } else {
                    candidates[i][j] = random(screenSize[j]);
                }
            }
            // Meter 3 is always centred, so the computer's throws are not altered by applySpin.
            candidates[i][3] = screenSize[3] / 2;
            int[][] pins = simulateHit(aimOffset(candidates[i]), aimPower(candidates[i]));
            int changes = countChanges(pinGrid, pins);
            if (bestScore < changes) {
                bestScore = changes;
                bestIndex = i;
            }
        }
        return candidates[bestIndex];
    }

    /**
     * Same formula as changeScreen(1) followed by the conversion in changeScreen(8), so it
     * predicts the offset a throw would hit; meter 0 at 1560 with meter 2 centred gives 54, at 0
     * gives 0.
     */
    public static int aimOffset(int[] values) {
        return 104 + (values[0] * 550 / 1560 + values[2] - screenSize[2] / 2 - 275) / 10 - 104 + 27;
    }

    /**
     * Same power formula changeScreen(8) applies to meter 1.
     */
    public static int aimPower(int[] values) {
        return laneLength - Math.abs(values[1] - screenSize[1] / 2);
    }

    // Simulates the ball hitting the pins and returns the resulting pin grid
    public static int[][] simulateHit(int targetX, int power) {
        // Adds a sixth of laneLength (94) to the power: full power 567 gives remaining 661,
        // strength 220 per pin, minimum strength 66 and a fall threshold of 70.
        int remaining = power + laneLength / 6;
        int pinWidth = pinFrames[0][2];
        int ballWidth = ballFrames[ballFrames.length - 2][2];
        int unusedStart = 0;
        int strength = remaining / 3;
        int minStrength = remaining / 10;
        int threshold = laneLength / 8;
        int[][] resultPins = new int[pinGrid.length][pinGrid[0].length];
        int[][] hitGrid = new int[pinGrid.length][pinGrid[0].length];
        int unusedCount = 0;
        // Holds column, row and weighted hit of the strongest hit; the start value names no pin
        // visited by the loops, so it matches nothing until a real hit replaces it.
        int[] strongestHit = new int[]{0, 3, 0};
        for (int i = 0; i < pinGrid[0].length; i++) {
            for (int j = i; j < pinGrid.length - i; j += 2) {
                resultPins[j][i] = pinGrid[j][i];
                hitGrid[j][i] = 0;
            }
        }
        // Rows are walked from the front pin back, and the strength per hit shrinks as the ball
        // spends it.
        for (int i = pinGrid[0].length - 1; i >= 0; i--) {
            for (int j = i; j < pinGrid.length - i; j += 2) {
                if (pinGrid[j][i] != 0) {
                    // pinWidth / 9 is 0 for the 8-pixel pin, so column j sits at 8j + 2: 2 to 50,
                    // with the middle column 3 at 26 next to the centred offset 27.
                    int pinX = pinWidth * j + pinWidth / 2 - pinWidth / 3 + j * (pinWidth / 9);
                    if (Math.abs(pinX - targetX) <= ballWidth) {
                        // Hit falls linearly with the distance from the ball's line: with strength
                        // 220 a pin dead ahead gets 880 and one 12 pixels off gets 0.
                        int hit = (ballWidth - Math.abs(pinX - targetX)) * strength * 4 / ballWidth;
                        hitGrid[j][i] = hit + random(hit);
                        // Every pin hit uses up one strength from remaining; once it is gone the
                        // following rows use minStrength, otherwise strength drops by a tenth per
                        // row.
                        if (remaining >= strength) {
                            remaining -= strength;
                        } else {
                            remaining = 0;
                        }
                        // Hits are weighted by row index, so front pins count most and row 0 never
                        // becomes the strongest.
                        if (strongestHit[2] < hitGrid[j][i] * i * 2) {
                            strongestHit[2] = hitGrid[j][i] * i * 2;
                            strongestHit[0] = j;
                            strongestHit[1] = i;
                        }
                    }
                }
            }
            if (remaining <= 0) {
                strength = minStrength;
            } else {
                strength = strength * 9 / 10;
            }
        }
        // Second pass, again front to back, so the share passed on by a falling pin reaches the
        // row behind before that row is tested.
        for (int i = pinGrid[0].length - 1; i >= 0; i--) {
            for (int j = i; j < pinGrid.length - i; j += 2) {
                if (pinGrid[j][i] != 0) {
                    // A pin falls if its hit reaches the threshold, or with a chance from
                    // random(threshold) when it is below.
                    if (hitGrid[j][i] >= threshold || random(threshold) < hitGrid[j][i]) {
                        int i1 = i - 1;
                        int k;
                        if (i1 >= 0) {
                            // A falling pin passes part of its hit on to the two pins behind it
                            for (k = j - 1; k <= j + 1; k += 2) {
                                // Each of the two pins diagonally behind gets a quarter of the hit
                                // plus random(hit / 3); shares at or above the threshold are
                                // replaced by the threshold plus random((share - threshold) / 3).
                                int spread = hitGrid[j][i] / 4 + random(hitGrid[j][i] / 3);
                                if (spread < threshold) {
                                    hitGrid[k][i1] = hitGrid[k][i1] + spread;
                                } else {
                                    hitGrid[k][i1] = threshold + random((spread - threshold) / 3);
                                }
                            }
                        }
                        resultPins[j][i] = pickFallDirection(targetX, j, i);
                    }
                    // The pin with the strongest weighted hit falls whatever the threshold test
                    // said.
                    if (j == strongestHit[0] && i == strongestHit[1]) {
                        resultPins[j][i] = pickFallDirection(targetX, j, i);
                    }
                }
            }
        }
        return resultPins;
    }

    /**
     * Returns 10 or 20 from random(2); drawPins and updateState read the tens as the side the pin
     * falls to and the units as its animation frame.
     */
    public static int pickFallDirection(int x, int y, int z) {
        int width = 7;
        int pinPos = width * y + width / 2;
        int value = 0;
        value = random(2) == 0 ? 10 : 20;
        return value;
    }

    /**
     * Folds meter 3's distance from its middle into the other meters: it pushes meter 1 further
     * from its middle, which lowers power, and shifts meter 2 by half of it minus
     * random(meters[3][0]).
     */
    public static void applySpin() {
        meters[3][0] = Math.abs(meters[3][0] - screenSize[3] / 2);
        if (meters[1][0] < screenSize[1] / 2) {
            meters[1][0] -= meters[3][0];
        } else {
            meters[1][0] += meters[3][0];
        }
        meters[2][0] = meters[2][0] + meters[3][0] / 2 - random(meters[3][0]);
        // If meter 1 ends more than 567 - 101 = 466 from its middle it is set to 101; for example
        // meter 3 at 1000 gives 450, and meter 1 at 600 becomes 1050, 645 away, so it drops to 101
        // and power becomes 263.
        if (Math.abs(meters[1][0] - screenSize[1] / 2) > laneLength - screenSize[1] / 8) {
            meters[1][0] = screenSize[1] / 8;
        }
    }

}
