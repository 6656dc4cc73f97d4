/*
 * Runs the menu front end of a darts game as a state machine over numbered screens, and saves and
 * restores both menu and game state. showScreen is the one way screens change: it stores the
 * cursor of the screen being left in menuSelections, restores the cursor of the screen being
 * entered, fills the list and title for list screens, and records in returnScreens where back
 * should lead. The key handlers branch on currentScreen and call showScreen, and paintScreen draws
 * whichever screen is current. Later screens read choices made earlier from menuSelections by
 * screen number, so the order in which the screens are visited matters. saveGame and loadGame
 * share one fixed record layout that must stay in step.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class DartsMenu extends BaseCanvas {
    /**
     * Holds -1 until the first showScreen call, which treats it as screen 0 and skips the
     * transition notice.
     */
    private static int currentScreen = -1;
    public static Image menuImage;
    /**
     * Loaded once, when the class is initialised, and drawn at the top of every screen by
     * paintBackground.
     */
    public static Image backgroundImage = Bootstrap.loadImage("/-/2.png");
    public static int levelIndex = 0;
    public static int menuIndex = 1;
    public static int previousMenuIndex = 1;
    public static int optionRow = 0;
    public static int option0Index = 1;
    public static int option1Index = 1;
    public static int option2Index = 1;
    public static int listCursor = 0;
    public static int gridCursor = 0;
    /**
     * Zero means no slide is running; any other value is the current frame of the main-menu text
     * slide, and main-menu keys are ignored meanwhile.
     */
    private static int slideFrame = 0;
    /**
     * Frame count of one slide; paintMenu resets slideFrame to 0 when it reaches this value.
     */
    private static int slideFrames = 6;
    /**
     * Saved and loaded with the game; when true, main-menu entry 0 is skipped while stepping
     * through the menu.
     */
    public static boolean wrapMenu = true;
    public static boolean exitRequested = false;
    public static int[] currentList;
    public static int titleId = 0;
    /**
     * Indexed by screen number; each slot holds the screen that back returns to, and 0 also marks
     * a slot as unset.
     */
    public static final int[] returnScreens = new int[20];
    /**
     * Indexed by screen number; holds the list cursor last used on each screen, so that screen's
     * choice can be read after leaving it.
     */
    public static final int[] menuSelections = new int[20];
    /**
     * Selects the soft-key labels in paintGameList, from 0 to 3.
     */
    public static int listMode = 0;
    /**
     * Set by showScreen, onTimer and onResume, and cleared at the end of paintScreen;
     * paintHighScores only draws while it is set.
     */
    public static boolean needsRedraw = true;
    /**
     * One Vector of Integer grid cells per player; onFire keeps each at six entries or fewer, and
     * saveGame pads it to six slots.
     */
    public static final Vector[] highScores = { new Vector(), new Vector() };
    public static Vector listItems = null;
    /**
     * Number of wrapped text rows that fit on the rule and text screens; onRight and paintGauge
     * both scroll against it.
     */
    public static int visibleRows = 252 / textHeight;
    public static int listScroll = 0;
    /**
     * Replaced by the record that loadGame reads, so its starting size only matters when nothing
     * has been loaded.
     */
    public static byte[] saveBuffer = new byte[512];
    public static RecordStore saveStore;

    /**
     * Loads first, so that the main-menu start entry follows the saved wrapMenu: 1 when it is
     * true, otherwise 0.
     */
    public DartsMenu() {
        loadGame();
        menuIndex = wrapMenu ? 1 : 0;
    }

    /**
     * Loads the image only once; later calls reuse the cached one.
     */
    public static void loadMenuImage() {
        if (menuImage == null) {
            menuImage = Bootstrap.loadImage("/-/MENU.png");
        }
    }

    /**
     * Every screen change goes through here, so the cursor and return bookkeeping below stays
     * consistent.
     */
    public static void showScreen(int screen) {
        if (currentScreen != -1) {
            Navigator.notifyTransition(4);
        } else {
            currentScreen = 0;
        }

        needsRedraw = true;
        // Stores the outgoing screen's cursor before switching, so the cases below can read the
        // choice that was just made; for example, menuSelections[14] in case 1 is the entry picked
        // on screen 14.
        menuSelections[currentScreen] = listCursor;
        listCursor = menuSelections[screen];

        switch (screen) {
            case 0:
                saveGame();
                break;
            case 1:
                // Wraps the rule text for the game type chosen on screen 14 to a width of 220.
                listItems = Bootstrap.wrapText(ruleTexts[menuSelections[14]], 220, 0);
                break;
            case 4:
                listMode = 0;
                currentList = playMenuTexts;
                titleId = menuTexts[1];
                break;
            case 5:
                listMode = 0;
                currentList = setupMenuTexts;
                titleId = playMenuTexts[1];
                break;
            case 6:
                listMode = 1;
                currentList = gameTypeTexts;
                titleId = setupMenuTexts[1];
                break;
            case 7:
                listMode = 0;
                currentList = playerTexts;
                titleId = setupMenuTexts[2];
                break;
            case 8:
            case 9:
                listMode = 1;
                currentList = playerTypeTexts;
                // The title is the player chosen on screen 7, and screens 8 and 9 both lead here
                // from it.
                titleId = playerTexts[menuSelections[7]];
                break;
            case 10:
            case 11:
                listMode = 1;
                currentList = skillTexts;
                if (screen == 10) {
                    titleId = playerTexts[0];
                } else {
                    titleId = playerTexts[1];
                }
                break;
            case 14:
                listMode = 3;
                currentList = gameTypeTexts;
                titleId = menuTexts[menuIndex];
                break;
            case 15:
                listItems = Bootstrap.wrapText(65, 220, 0);
                break;
        }

        // Only the first entry into a screen records its origin. Because 0 also means unset, a
        // screen entered from screen 0 is recorded again on its next entry.
        if (returnScreens[screen] == 0) {
            returnScreens[screen] = currentScreen;
        }

        currentScreen = screen;
        // Scrolling always starts from the top of a newly entered screen.
        listScroll = 0;
    }

    public final void onResume() {
        loadMenuImage();
        needsRedraw = true;
    }

    public final void onPause() {
    }

    /**
     * On the main menu this starts a slide. On the options screen it moves the value of the
     * selected row back. On the grid it moves one cell back.
     */
    public void onUp() {
        if (currentScreen == 0) {
            if (slideFrame != 0) {
                return;
            }

            previousMenuIndex = menuIndex;
            // Adding the length before the modulo keeps the result from going negative; with six
            // entries and wrapMenu set, menuIndex 1 becomes 0 and then 5.
            menuIndex = (menuIndex - 1 + menuTexts.length) % menuTexts.length;
            if (menuIndex == 0 && wrapMenu) {
                menuIndex = menuTexts.length - 1;
            }
            // Starts the slide; paintMenu advances it one frame per paint.
            slideFrame = 1;
        } else if (currentScreen == 3) {
            switch (optionRow) {
                case 0:
                    // At index 0 this subtracts 1 minus the length, which wraps to the last value;
                    // with three values, index 0 becomes 0 - (1 - 3) = 2.
                    option0Index -= option0Index == 0 ? 1 - optionTexts[1].length : 1;
                    break;
                case 1:
                    option1Index -= option1Index == 0 ? 1 - optionTexts[1].length : 1;
                    break;
                case 2:
                    option2Index -= option2Index == 0 ? 1 - optionTexts[2].length : 1;
                    break;
            }
        } else if (currentScreen == 12) {
            // Stepping back from cell 0 gives -1, and adding 7 moves it to cell 6, the end of the
            // first row.
            gridCursor--;
            if (gridCursor < 0) {
                gridCursor += 7;
            }
        }
    }

    public void onDown() {
        if (currentScreen == 0) {
            if (slideFrame != 0) {
                return;
            }

            previousMenuIndex = menuIndex;
            // With six entries and wrapMenu set, index 5 becomes 0 and then 1, so entry 0 is
            // skipped.
            menuIndex = (menuIndex + 1) % menuTexts.length;
            if (menuIndex == 0 && wrapMenu) {
                menuIndex = 1;
            }
            slideFrame = 1;
        } else if (currentScreen == 3) {
            switch (optionRow) {
                case 0:
                    // At the last value this adds 1 minus the length, which wraps back to index 0.
                    option0Index += option0Index == optionTexts[1].length - 1 ? 1 - optionTexts[1].length : 1;
                    break;
                case 1:
                    option1Index += option1Index == optionTexts[1].length - 1 ? 1 - optionTexts[1].length : 1;
                    break;
                case 2:
                    option2Index += option2Index == optionTexts[2].length - 1 ? 1 - optionTexts[2].length : 1;
                    break;
            }
        } else if (currentScreen == 12) {
            // Clamped at 27, the last of the 28 grid cells, so it does not wrap.
            gridCursor++;
            if (gridCursor >= 28) {
                gridCursor = 27;
            }
        }
    }

    /**
     * On the text screens this scrolls up, on the options screen it moves to the row above, on the
     * list screens it moves the cursor back, and on the grid it moves up one row. Each stops at
     * the first position.
     */
    public void onLeft() {
        switch (currentScreen) {
            case 1:
            case 15:
                listScroll -= listScroll == 0 ? 0 : 1;
                break;
            case 3:
                optionRow -= optionRow == 0 ? 0 : 1;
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
                listCursor -= listCursor == 0 ? 0 : 1;
                break;
            case 12:
                // Moving up one row of 7; from the first row the subtraction is undone, so the
                // cursor stays put.
                gridCursor -= 7;
                if (gridCursor < 0) {
                    gridCursor += 7;
                }
                break;
        }
    }

    public void onRight() {
        switch (currentScreen) {
            case 1:
            case 15:
                // Stops scrolling once the last row is on screen, so listScroll never goes past
                // size minus visibleRows.
                listScroll += listScroll + visibleRows >= listItems.size() ? 0 : 1;
                break;
            case 3:
                optionRow += optionRow == optionTexts[0].length - 1 ? 0 : 1;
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
                // Stops at the last entry of the current list.
                listCursor += listCursor == currentList.length - 1 ? 0 : 1;
                break;
            case 12:
                gridCursor += 7;
                // Moving past row 3 is undone, and then the cursor is clamped to 27 in case it
                // still points past the end.
                if (gridCursor / 7 >= 4) {
                    gridCursor -= 7;
                }
                if (gridCursor >= 28) {
                    gridCursor = 27;
                }
                break;
        }
    }

    /**
     * Ignored while the main-menu slide is running, so a selection cannot fire against a menuIndex
     * that is still being animated.
     */
    public void onFire() {
        if (currentScreen == 0 && slideFrame != 0) {
            return;
        }

        switch (currentScreen) {
            case 0:
                switch (menuIndex) {
                    case 0:
                        showScreen(app.appState);
                        break;
                    case 1:
                        showScreen(4);
                        break;
                    case 2:
                        showScreen(3);
                        break;
                    case 3:
                        showScreen(14);
                        break;
                    case 4:
                        showScreen(2);
                        break;
                    case 5:
                        saveGame();
                        // Saves before setting the quit flag, so the current state is kept on
                        // exit.
                        AppMain.quitRequested = true;
                        break;
                }
                break;
            case 3:
                // On the options screen, fire steps the selected row's value forward, just as the
                // down key does.
                onDown();
                break;
            case 4:
                switch (listCursor) {
                    case 0:
                        // Starts a game with a fixed argument, unlike screen 13, which passes the
                        // game type chosen on screen 6.
                        GameScreen.startGame(100);
                        showScreen(app.appState);
                        break;
                    case 1:
                        showScreen(5);
                        break;
                }
                break;
            case 5:
                switch (listCursor) {
                    case 0:
                        showScreen(13);
                        break;
                    case 1:
                        showScreen(6);
                        break;
                    case 2:
                        showScreen(7);
                        break;
                }
                break;
            case 6:
                showScreen(5);
                break;
            case 7:
                switch (listCursor) {
                    case 0:
                        showScreen(8);
                        break;
                    case 1:
                        showScreen(9);
                        break;
                }
                break;
            case 8:
            case 9:
                switch (listCursor) {
                    case 0:
                        showScreen(12);
                        break;
                    case 1:
                        if (currentScreen == 8) {
                            showScreen(10);
                        } else {
                            showScreen(11);
                        }
                        break;
                }
                break;
            case 10:
            case 11:
                showScreen(7);
                break;
            case 12:
                // The player chosen on screen 7, whose cursor showScreen stored on the way to this
                // grid.
                int listIndex = menuSelections[7];

                // Cells 0 to 26 append their index while the player has fewer than six entries;
                // cell 27 removes the last entry, and does nothing when the list is empty.
                if (gridCursor < 27 && highScores[listIndex].size() < 6) {
                    highScores[listIndex].addElement(new Integer(gridCursor));
                } else if (gridCursor == 27 && highScores[listIndex].size() > 0) {
                    highScores[listIndex].removeElementAt(highScores[listIndex].size() - 1);
                }
                break;
            case 14:
                showScreen(1);
                break;
        }
    }

    /**
     * On the screens listed it acts as fire. Screen 13 starts the game, and screen 14 opens the
     * text shown on screen 15.
     */
    public void onSoftKey() {
        switch (currentScreen) {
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
                onFire();
                break;
            case 13:
                // menuSelections[6] holds the cursor left on the game-type list of screen 6.
                GameScreen.startGame(menuSelections[6]);
                showScreen(app.appState);
                break;
            case 14:
                showScreen(15);
                break;
        }
    }

    /**
     * Fixed destinations for the top-level and text screens; the setup screens go back to the
     * screen recorded in returnScreens when they were first entered.
     */
    public void onBack() {
        switch (currentScreen) {
            case 1:
            case 15:
                showScreen(14);
                break;
            case 2:
            case 3:
            case 4:
            case 14:
                showScreen(0);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                showScreen(returnScreens[currentScreen]);
                break;
            case 12:
                showScreen(7);
                break;
            case 13:
                showScreen(5);
                break;
        }
    }

    /**
     * Every tick asks for a full repaint, so animations such as the main-menu slide keep moving.
     */
    public void onTimer(int tick) {
        needsRedraw = true;
    }

    public final void paintScreen(Graphics g) {
        switch (currentScreen) {
            case 0:
                paintMenu(g);
                break;
            case 1:
            case 15:
                paintListScreen(g);
                break;
            case 2:
                paintInfo(g);
                break;
            case 3:
                paintOptions(g);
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
                paintGameList(g);
                break;
            case 12:
                paintHighScores(g);
                break;
            case 13:
                paintStats(g);
                break;
        }

        // Cleared after every paint; paintHighScores depends on this to skip frames that it does
        // not need to redraw.
        needsRedraw = false;
    }

    /**
     * Draws the background and menu image, then either the still title of the selected entry or
     * one frame of the slide between the old and new entries.
     */
    public static void paintMenu(Graphics g) {
        paintBackground(g);
        g.drawImage(menuImage, 0, 0, 0);

        if (slideFrame != 0) {
            int offset = 0;
            // Works out the slide direction: +1 or -1. The first two tests and the third catch
            // moves that wrap around an end of the menu, or that skip entry 0, where
            // previousMenuIndex - menuIndex would be larger than one step. For example, going from
            // the last entry to 1 gives -1.
            if ((previousMenuIndex == 0 && menuIndex != 1) || (previousMenuIndex == 1 && menuIndex != 2 && menuIndex != 0)) {
                offset = 1;
            } else if (previousMenuIndex == menuTexts.length - 1 && menuIndex != menuTexts.length - 2) {
                offset = -1;
            } else {
                offset = previousMenuIndex - menuIndex;
            }

            // For example, with offset 1 at frame 3 of 6, the old text is drawn at 120 + 60 = 180
            // and the new text at 60. The new text reaches 120 as the frame count completes.
            drawText(menuTexts[previousMenuIndex], 120 + offset * (slideFrame * 120) / slideFrames, 285, Graphics.BOTTOM | Graphics.HCENTER, g);
            drawText(menuTexts[menuIndex], 120 + offset * (slideFrame * 120) / slideFrames - offset * 120, 285, Graphics.BOTTOM | Graphics.HCENTER, g);
            // Redraws the menu image over the left and right strips from y 149 onward, which
            // covers whatever part of the sliding texts lies outside the middle band.
            g.setClip(0, 149, 70, 149);
            g.drawImage(menuImage, 0, 0, 0);
            g.setClip(170, 149, 70, 149);
            g.drawImage(menuImage, 0, 0, 0);

            // The slide ends after slideFrames paints and returns to the still branch below.
            slideFrame++;
            if (slideFrame == slideFrames) {
                slideFrame = 0;
            }
        } else {
            drawText(menuTexts[menuIndex], 120, 285, Graphics.BOTTOM | Graphics.HCENTER, g);
        }
    }

    public static void paintListScreen(Graphics g) {
        paintBackground(g);
        drawSoftKeys(-1, softKeyTexts[1], g);

        // Holds the text id passed to drawWrappedText; the lines themselves come from listItems,
        // which showScreen wrapped from the same id.
        int titleColor = 0;
        if (currentScreen == 1) {
            titleColor = ruleTexts[menuSelections[14]];
            paintTitle(gameTypeTexts[menuSelections[14]], g);
        }
        if (currentScreen == 15) {
            titleColor = 65;
            paintTitle(64, g);
        }

        drawWrappedText(titleColor, 120, 32, Graphics.TOP | Graphics.HCENTER, 0, g, listItems, listScroll, visibleRows);
        // The range is the number of rows hidden below the view; when all rows fit, it is zero or
        // less and paintGauge draws nothing.
        paintGauge(120, 291, g, listScroll, listItems.size() - visibleRows);
    }

    public static void paintInfo(Graphics g) {
        paintBackground(g);
        paintTitle(menuTexts[menuIndex], g);

        drawSoftKeys(-1, softKeyTexts[0], g);
        // Centres a block of lines by font height alone, while the lines below are spaced font
        // height plus 3 apart.
        int y = (299 - Bootstrap.getFontHeight(0) * infoTexts.length) / 2;

        for (int i = 0; i < infoTexts.length; i++) {
            drawTextLine(infoTexts[i], 120, i * (Bootstrap.getFontHeight(0) + 3) + y, Graphics.TOP | Graphics.HCENTER, 0, g);
        }
    }

    /**
     * Draws one block for each option row, 50 pixels apart, each with its label, a value box and
     * the current value between two side texts; the selected row's box gets different colours.
     */
    public static void paintOptions(Graphics g) {
        paintBackground(g);
        paintTitle(menuTexts[menuIndex], g);
        drawSoftKeys(-1, softKeyTexts[0], g);
        // Shifts all drawing down 40 pixels; the translation is undone at the end so later
        // painting starts from the origin.
        g.translate(0, 40);

        int y = 0;
        for (int i = 0; i < optionTexts[0].length; i++) {
            drawText(optionTexts[0][i], 120, y, Graphics.TOP | Graphics.HCENTER, g);
            resetClip(g);
            if (i != optionRow) {
                drawBox(80, y + textHeight + 2, 80, textHeight + 2, 8947848, 4473924, g);
            } else {
                drawBox(80, y + textHeight + 2, 80, textHeight + 2, 4473924, 16777215, g);
            }

            drawText(24, 72, y + textHeight + 2, Graphics.TOP | Graphics.HCENTER, g);
            drawText(25, 168, y + textHeight + 2, Graphics.TOP | Graphics.HCENTER, g);
            drawText(i == 0 ? optionTexts[1][option0Index] : (i == 1 ? optionTexts[1][option1Index] : optionTexts[2][option2Index]), 120, y + textHeight + 2, Graphics.TOP | Graphics.HCENTER, g);

            y += 50;
        }

        // Subtracting the current translation returns the origin to (0, 0), whatever translations
        // were applied before.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    public static void paintBackground(Graphics g) {
        resetClip(g);
        g.setColor(0);
        // Fills the area below the background image with black, so nothing from the previous
        // screen shows through there.
        g.fillRect(0, backgroundImage.getHeight(), 240, 299);
        g.drawImage(backgroundImage, 0, 0, 0);
    }

    public static void paintTitle(int id, Graphics g) {
        drawText(id, 236, 4, Graphics.TOP | Graphics.RIGHT, g);
    }

    /**
     * Draws the list as a scrolling column of seven rows with the cursor's entry fixed in row 3
     * over a highlight box; the soft keys depend on listMode.
     */
    public static void paintGameList(Graphics g) {
        paintBackground(g);
        paintTitle(titleId, g);

        if (listMode == 0) {
            drawSoftKeys(-1, softKeyTexts[1], g);
        } else if (listMode == 1) {
            drawSoftKeys(softKeyTexts[2], softKeyTexts[1], g);
        } else if (listMode == 2) {
            drawSoftKeys(softKeyTexts[2], softKeyTexts[0], g);
        } else if (listMode == 3) {
            drawSoftKeys(softKeyTexts[3], softKeyTexts[0], g);
        }

        // Vertical reference for the highlighted row, about the screen's middle minus half a text
        // line.
        int baseY = 169 - textHeight / 2 - 2;
        int cursorRow = 3;

        resetClip(g);
        drawBox(50, baseY - textHeight - 2, 140, textHeight + 4, 4473924, 16777215, g);

        for (int row = 0; row < 7; row++) {
            // Row 3 always shows listCursor; with listCursor 0, rows 0 to 2 map to negative
            // indices and are skipped, so the list starts in the highlight.
            int index = listCursor - cursorRow + row;

            if (index < 0 || index >= currentList.length) {
                continue;
            }

            resetClip(g);
            // Rows above the cursor go up by one line plus 4 pixels each; for row 3 the offset is
            // zero and y is baseY minus half a line.
            int y = baseY - (textHeight + 4) * (cursorRow - row) - textHeight / 2;
            drawText(currentList[index], 120, y, Graphics.HCENTER | Graphics.VCENTER, g);
        }
    }

    public static void paintHighScores(Graphics g) {
        // Forces a redraw when framePhase(4) returns 0, in addition to the other events that set
        // needsRedraw.
        if (framePhase(4) == 0) {
            needsRedraw = true;
        }

        // Skips painting entirely when no redraw is needed.
        if (!needsRedraw) {
            return;
        }

        int index = menuSelections[7];
        paintBackground(g);
        paintTitle(playerTexts[index], g);
        g.translate(0, 15);
        resetClip(g);
        drawBox(20, 22, 200, 18, 4473924, 16777215, g);
        paintRowList(highScores[index], 30, 24, Graphics.TOP | Graphics.LEFT, g, 100);
        // Splits the cursor into column and row in a 7-wide grid; cell 16, for example, is row 2,
        // column 2.
        int selCol = gridCursor % 7;
        int selRow = gridCursor / 7;

        g.setColor(0);
        int cell = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 7; col++) {
                // Stops after cell 27, so only 28 cells are drawn even if the loop bounds grow.
                if (row * 7 + col >= 28) {
                    break;
                }

                int x = 15 + col * 32;
                int y = 65 + row * 54;

                if (col == selCol && row == selRow) {
                    resetClip(g);
                    drawBox(x - 8, y - 1, 16, 16, 4473924, 16777215, g);
                }

                drawFrame(47, row * 7 + col, 1, x, y, Graphics.TOP | Graphics.HCENTER, 0, g);
            }
        }

        g.translate(-g.getTranslateX(), -g.getTranslateY());
        drawSoftKeys(softKeyTexts[2], softKeyTexts[0], g);
    }

    /**
     * Sums up both players' setup before a game starts: the game type as title, then for each
     * player the type and either the skill or the row list of picked cells.
     */
    public static void paintStats(Graphics g) {
        paintBackground(g);
        paintTitle(gameTypeTexts[menuSelections[6]], g);
        drawSoftKeys(52, 53, g);
        g.translate(10, 40);

        int y = 0;
        int lineHeight = textHeight + 2;

        drawText(playerTexts[0], 2, 0, y, g);
        y += lineHeight;
        drawText(playerTypeTexts[menuSelections[8]], 12, y, 0, g);

        if (menuSelections[8] == 1) {
            y += lineHeight;
            drawText(skillTexts[menuSelections[10]], 12, y, 0, g);
        } else {
            y += lineHeight;
            paintRowList(highScores[0], 15, y, Graphics.TOP | Graphics.LEFT, g, 0);
        }

        // Leaves three line heights between the two player sections, whichever branch was drawn.
        y += (lineHeight + lineHeight + lineHeight);
        drawText(playerTexts[1], 2, y, 0, g);
        y += lineHeight;
        drawText(playerTypeTexts[menuSelections[9]], 12, y, 0, g);

        if (menuSelections[9] == 1) {
            y += lineHeight;
            drawText(skillTexts[menuSelections[11]], 12, y, 0, g);
        } else {
            y += lineHeight;
            paintRowList(highScores[1], 15, y, Graphics.TOP | Graphics.LEFT, g, 1);
        }

        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Draws each Integer in rows as frame 47 of its value, 12 pixels apart. For an empty list it
     * draws the empty text at loserTextIndex, but only for indexes 0 and 1; paintHighScores passes
     * 100, so an empty list draws nothing there.
     */
    public static void paintRowList(Vector rows, int x, int y, int anchor, Graphics g, int loserTextIndex) {
        if (rows.size() == 0 && loserTextIndex < 2) {
            drawText(emptyTexts[loserTextIndex], x, y, anchor, g);
            return;
        }

        // With a centred anchor, x is moved left by 9 per entry halved; for four entries, by 18.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= 9 * rows.size() / 2;
        }

        for (int i = 0; i < rows.size(); i++) {
            drawFrame(47, ((Integer) rows.elementAt(i)).intValue(), 1, x + i * 12, y, anchor, 0, g);
        }
    }

    public static void paintGauge(int x, int y, Graphics g, int value, int max) {
        // Draws nothing unless there is something to scroll.
        if (max <= 0) {
            return;
        }

        resetClip(g);
        g.setColor(16777215);

        int size = 8;
        // Each shade runs from 0 to 255 and is proportional to its share of max. For example, with
        // max 4 and value 1, the filled shade is 255/4 = 63 and the empty shade is 765/4 = 191.
        int filledShade = ((value << 8) - value) / max;
        int emptyShade = (((max - value) << 8) - (max - value)) / max;

        // Four rows of two shapes: the left one shrinks from x-8..x-2 toward the middle as i
        // grows, and the right one widens from x+2 outward, each in its own shade.
        for (int i = 0; i < size / 2; i++) {
            g.setColor(emptyShade, emptyShade, emptyShade);
            g.drawLine(x - size + i, y + i, x - size + i - 1 + (size - 1) - 2 * i, y + i);
            g.setColor(filledShade, filledShade, filledShade);
            g.drawLine(x + 2 - i, y + i, x + 2 - i + 2 * i, y + i);
        }
    }

    /**
     * Writes menu state, both players' picked cells and the GameScreen fields into one byte
     * record, replacing the previous save. Any failure is printed and swallowed, so no save is
     * written and the caller is not told.
     */
    public static void saveGame() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        try {
            // Leading marker that loadGame checks before reading anything else; the field order
            // after it must match loadGame exactly.
            out.writeInt(234);

            for (int i = 0; i < returnScreens.length; i++) {
                out.writeInt(returnScreens[i]);
            }
            for (int i = 0; i < menuSelections.length; i++) {
                out.writeInt(menuSelections[i]);
            }
            // Always writes six slots per player, padding with -1, so the record has a fixed size
            // and loadGame can tell padding from real cells.
            for (int i = 0; i < 6; i++) {
                if (highScores[0].size() <= i) {
                    out.writeInt(-1);
                } else {
                    out.writeInt(((Integer) highScores[0].elementAt(i)).intValue());
                }
            }
            for (int i = 0; i < 6; i++) {
                if (highScores[1].size() <= i) {
                    out.writeInt(-1);
                } else {
                    out.writeInt(((Integer) highScores[1].elementAt(i)).intValue());
                }
            }

            out.writeInt(GameScreen.state);
            out.writeInt(GameScreen.mode);
            out.writeInt(GameScreen.turn);
            out.writeInt(GameScreen.playerTypes[0]);
            out.writeInt(GameScreen.playerTypes[1]);

            for (int i = 0; i < GameScreen.playerStats[0].length; i++) {
                out.writeInt(GameScreen.playerStats[0][i]);
            }
            for (int i = 0; i < GameScreen.playerStats[1].length; i++) {
                out.writeInt(GameScreen.playerStats[1][i]);
            }

            out.writeInt(GameScreen.scores[0]);
            out.writeInt(GameScreen.scores[1]);
            out.writeInt(GameScreen.wins[0]);
            out.writeInt(GameScreen.wins[1]);
            out.writeInt(GameScreen.throwCount);
            out.writeInt(GameScreen.lastScore);
            out.writeInt(option0Index);
            out.writeInt(option1Index);
            out.writeInt(option2Index);
            out.writeBoolean(wrapMenu);
            System.out.println("G " + wrapMenu);

            for (int i = 0; i < GameScreen.scoreTable.length; i++) {
                for (int j = 0; j < GameScreen.scoreTable[i].length; j++) {
                    out.writeInt(GameScreen.scoreTable[i][j]);
                }
            }
            for (int i = 0; i < GameScreen.throwTable.length; i++) {
                for (int j = 0; j < GameScreen.throwTable[i].length; j++) {
                    out.writeInt(GameScreen.throwTable[i][j]);
                }
            }
            for (int i = 0; i < GameScreen.roundTotals.length; i++) {
                out.writeInt(GameScreen.roundTotals[i]);
            }
            for (int i = 0; i < GameScreen.hitTable.length; i++) {
                for (int j = 0; j < GameScreen.hitTable[i].length; j++) {
                    out.writeInt(GameScreen.hitTable[i][j]);
                }
            }

            out.writeInt(GameScreen.roundNumber);
            out.writeInt(GameScreen.startX);
            out.writeInt(GameScreen.startY);
            out.writeInt(GameScreen.flyStartX);
            out.writeInt(GameScreen.flyStartY);
            out.writeInt(GameScreen.targetX);
            out.writeInt(GameScreen.w);
            out.writeInt(GameScreen.x);

            // Deleting first keeps the store to a single record. A missing store throws, which is
            // printed and ignored so the save goes on.
            try {
                RecordStore.deleteRecordStore("Darts");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In a freshly created store the first added record gets id 1, which is the id
            // loadGame reads.
            saveStore = RecordStore.openRecordStore("Darts", true);
            try {
                // Closing in finally releases the store even if adding the record fails.
                saveStore.addRecord(buffer.toByteArray(), 0, buffer.size());
            } finally {
                saveStore.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads record 1 of the store back into the same fields, in the order saveGame wrote them.
     * With no store, or a wrong marker, nothing is changed and the defaults remain. If the record
     * ends early or the read fails, the fields read before the failure keep their new values and
     * the error is printed.
     */
    public static void loadGame() {
        try {
            // Opens without creating, so on the first run this throws and the catch below leaves
            // every default in place.
            saveStore = RecordStore.openRecordStore("Darts", false);
            try {
                saveBuffer = saveStore.getRecord(1);
            } finally {
                saveStore.closeRecordStore();
            }

            ByteArrayInputStream buffer = new ByteArrayInputStream(saveBuffer);
            DataInputStream in = new DataInputStream(buffer);

            // A wrong marker returns before any field is touched.
            if (in.readInt() != 234) {
                return;
            }

            for (int i = 0; i < returnScreens.length; i++) {
                returnScreens[i] = in.readInt();
            }
            for (int i = 0; i < menuSelections.length; i++) {
                menuSelections[i] = in.readInt();
            }

            // Clears both lists so loading does not append to entries already held.
            highScores[0].removeAllElements();
            highScores[1].removeAllElements();

            // Negative values are the -1 padding from saveGame and are skipped, so each list
            // returns to its saved length.
            for (int i = 0; i < 6; i++) {
                int value = in.readInt();
                if (value >= 0) {
                    highScores[0].addElement(new Integer(value));
                }
            }
            for (int i = 0; i < 6; i++) {
                int value = in.readInt();
                if (value >= 0) {
                    highScores[1].addElement(new Integer(value));
                }
            }

            GameScreen.state = in.readInt();
            GameScreen.mode = in.readInt();
            GameScreen.turn = in.readInt();
            GameScreen.playerTypes[0] = in.readInt();
            GameScreen.playerTypes[1] = in.readInt();

            for (int i = 0; i < GameScreen.playerStats[0].length; i++) {
                GameScreen.playerStats[0][i] = in.readInt();
            }
            for (int i = 0; i < GameScreen.playerStats[1].length; i++) {
                GameScreen.playerStats[1][i] = in.readInt();
            }

            GameScreen.scores[0] = in.readInt();
            GameScreen.scores[1] = in.readInt();
            GameScreen.wins[0] = in.readInt();
            GameScreen.wins[1] = in.readInt();
            GameScreen.throwCount = in.readInt();
            GameScreen.lastScore = in.readInt();
            option0Index = in.readInt();
            option1Index = in.readInt();
            option2Index = in.readInt();
            wrapMenu = in.readBoolean();
            System.out.println("G " + wrapMenu);

            for (int i = 0; i < GameScreen.scoreTable.length; i++) {
                for (int j = 0; j < GameScreen.scoreTable[i].length; j++) {
                    GameScreen.scoreTable[i][j] = in.readInt();
                }
            }
            for (int i = 0; i < GameScreen.throwTable.length; i++) {
                for (int j = 0; j < GameScreen.throwTable[i].length; j++) {
                    GameScreen.throwTable[i][j] = in.readInt();
                }
            }
            for (int i = 0; i < GameScreen.roundTotals.length; i++) {
                GameScreen.roundTotals[i] = in.readInt();
            }
            for (int i = 0; i < GameScreen.hitTable.length; i++) {
                for (int j = 0; j < GameScreen.hitTable[i].length; j++) {
                    GameScreen.hitTable[i][j] = in.readInt();
                }
            }

            GameScreen.roundNumber = in.readInt();
            GameScreen.startX = in.readInt();
            GameScreen.startY = in.readInt();
            GameScreen.flyStartX = in.readInt();
            GameScreen.flyStartY = in.readInt();
            GameScreen.targetX = in.readInt();
            GameScreen.w = in.readInt();
            GameScreen.x = in.readInt();

            System.out.println("LoadGame " + saveBuffer.length);
            System.out.println("GamaType " + GameScreen.mode);
            System.out.println("PlayerType " + GameScreen.playerTypes[0] + " " + GameScreen.playerTypes[1]);
            System.out.println("Score " + GameScreen.scores[0] + " " + GameScreen.scores[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
