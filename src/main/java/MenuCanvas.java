/*
 * Draws and drives the main menu: a cover screen that waits for one key, then a scrolling list of
 * eight items showing the selected item with its neighbours, plus an exit confirmation screen and
 * a closing image screen. screenState decides what paint draws and how keyPressed reads keys. A
 * Timer started by the constructor repaints every 100 ms, so state changes in keyPressed appear on
 * the next tick even without an explicit repaint. The timer is cancelled before the selected
 * item's label is handed to the midlet to switch to gameScreen, and the sound item's label follows
 * the shared Midlet.soundOn flag.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuCanvas extends Canvas {

    /**
     * These labels are compared by reference; currentLabel is only ever set to one of these two
     * objects, so == is enough.
     */
    static String onLabel = "\u5f00";
    static String offLabel = "\u5173";
    static String currentLabel = onLabel;
    /**
     * Eight items indexed 0 to 7; index 5 is the sound item and is overwritten with currentLabel
     * on each menu paint. The selected entry is passed to setCanvas.
     */
    private String[] menuItems = {
            "\u6559\u5b66\u6a21\u5f0f",
            "\u8ff7\u56fe\u6a21\u5f0f",
            "\u8ba1\u65f6\u6a21\u5f0f",
            "\u66f4\u591a\u6e38\u620f",
            "\u6e38\u620f\u5e2e\u52a9",
            currentLabel,
            "\u5173\u4e8e",
            "\u9000\u51fa\u6e38\u620f"
    };

    /**
     * selectedIndex stays within 0..7, and previousIndex and nextIndex are its wrapped neighbours,
     * recomputed together on UP and DOWN.
     */
    private int selectedIndex = 1;
    private int previousIndex = 0;
    private int nextIndex = 2;

    private Midlet midlet;
    /**
     * Built with the menu and passed to setCanvas whenever an item is opened.
     */
    private PuzzleCanvas gameScreen = new PuzzleCanvas();
    private Timer timer;
    private TimerTask refreshTask;
    private Image lastImage = null;

    /**
     * -1 is the menu, 0 the exit confirmation, 1 the closing image.
     */
    public int screenState = -1;

    public MenuCanvas() {
    }

    public MenuCanvas(Midlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        startTimer();
    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn until the four menu images exist.
        if (midlet.coverImg == null || midlet.barMenuImg == null || midlet.arrowImg == null || midlet.menuImg == null) {
            return;
        }

        if (screenState == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
            graphics.setColor(-1);
            // The prompt is placed for six small-font characters, shifted one character left; with
            // width 240 and 12 px glyphs x = (240 - 72) / 2 - 12 = 72.
            graphics.drawString("\u662f\u5426\u79bb\u5f00\u6e38\u620f",
                    (midlet.SCREEN_WIDTH - Midlet.FONT_SMALL_WIDTH * 6) / 2 - Midlet.FONT_SMALL_WIDTH,
                    (midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT) / 2,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawString("\u786e\u5b9a", 5, midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT - 5,
                    Graphics.TOP | Graphics.LEFT);
            graphics.drawString("\u8fd4\u56de", midlet.SCREEN_WIDTH - Midlet.FONT_SMALL_WIDTH * 3 - 5,
                    midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT - 5,
                    Graphics.TOP | Graphics.LEFT);
        } else if (screenState == 1) {
            if (lastImage == null) {
                // Loaded on first use and kept for later paints.
                lastImage = midlet.createImage("/logo/last.png");
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
            graphics.drawImage(lastImage,
                    (midlet.SCREEN_WIDTH - lastImage.getWidth()) / 2,
                    (midlet.SCREEN_HEIGHT - lastImage.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setColor(-1);
            graphics.drawString("\u8fdb\u5165", 5, midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT - 5, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("\u9000\u51fa", midlet.SCREEN_WIDTH - Midlet.FONT_SMALL_WIDTH * 3 - 5,
                    midlet.SCREEN_HEIGHT - Midlet.FONT_SMALL_HEIGHT - 5,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            // Keeps the label in step with Midlet.soundOn, which the intro or this menu may have
            // changed.
            if (Midlet.soundOn) {
                currentLabel = onLabel;
            } else {
                currentLabel = offLabel;
            }
            menuItems[5] = currentLabel;

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, midlet.SCREEN_WIDTH, midlet.SCREEN_HEIGHT);
            graphics.drawImage(midlet.coverImg, 0, 0, Graphics.LEFT | Graphics.TOP);
            if (midlet.paused) {
                // Menu coordinates below are relative to a point 32 px right of and 58 px below
                // the screen's top-left corner.
                graphics.translate(32, 58);
                graphics.drawImage(midlet.barMenuImg, 88, 120, Graphics.HCENTER | Graphics.TOP);
                // The two clips show different 13 px halves of arrowImg: the left clip shows its
                // right half, the right clip its left half.
                graphics.setClip(48, 152, 13, 10);
                graphics.drawImage(midlet.arrowImg, 35, 152, Graphics.LEFT | Graphics.TOP);
                graphics.setClip(115, 152, 13, 10);
                graphics.drawImage(midlet.arrowImg, 115, 152, Graphics.LEFT | Graphics.TOP);

                // With sound off, item 5 shows strip row 8 (104 = 150 - 46), the row after the
                // eight items.
                if (selectedIndex == 5 && currentLabel == offLabel) {
                    graphics.setClip(63, 150, 49, 13);
                    if (Midlet.soundOn) {
                        graphics.drawImage(midlet.menuImg, 14, 72, Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.drawImage(midlet.menuImg, 14, 46, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    graphics.setClip(63, 150, 49, 13);
                    // menuImg is a strip of 13 px rows; drawing at 150 - index * 13 lines that
                    // item's row up with the 13 px window at y 150. For index 3 the strip starts
                    // at 111, so row 3 lands at 150. The selected row is taken from the part of
                    // the image 49 px to the right of the part used for the neighbours.
                    graphics.drawImage(midlet.menuImg, 14, 150 - selectedIndex * 13, Graphics.LEFT | Graphics.TOP);
                }

                if (previousIndex == 5 && currentLabel == offLabel) {
                    // The previous item's window is 20 px above the selected one; the off label
                    // again maps to row 8 (130 - 26 = 104).
                    graphics.setClip(63, 130, 49, 13);
                    if (Midlet.soundOn) {
                        graphics.drawImage(midlet.menuImg, 63, 52, Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.drawImage(midlet.menuImg, 63, 26, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    graphics.setClip(63, 130, 49, 13);
                    graphics.drawImage(midlet.menuImg, 63, 130 - previousIndex * 13, Graphics.LEFT | Graphics.TOP);
                }

                if (nextIndex == 5 && currentLabel == offLabel) {
                    // The next item's window is 20 px below the selected one; 170 - 66 = 104 again
                    // selects row 8.
                    graphics.setClip(63, 170, 49, 13);
                    if (Midlet.soundOn) {
                        graphics.drawImage(midlet.menuImg, 63, 92, Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.drawImage(midlet.menuImg, 63, 66, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    graphics.setClip(63, 170, 49, 13);
                    graphics.drawImage(midlet.menuImg, 63, 170 - nextIndex * 13, Graphics.LEFT | Graphics.TOP);
                }

                graphics.translate(-32, -58);
            } else {
                graphics.setColor(0, 0, 0);
                // Before the first key, only firstImg is shown, centred 5 px above the bottom over
                // a black strip.
                graphics.fillRect(0, midlet.SCREEN_HEIGHT - midlet.firstImg.getHeight() - 5,
                        midlet.SCREEN_WIDTH, 13);
                graphics.drawImage(midlet.firstImg,
                        (midlet.SCREEN_WIDTH - midlet.firstImg.getWidth()) / 2,
                        midlet.SCREEN_HEIGHT - midlet.firstImg.getHeight() - 5,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Cleared on every key press on this screen.
        PuzzleCanvas.menuOpen = false;
        if (screenState == -1) {
            // The first key only reveals the menu and frees firstImg; it is not used as a menu
            // command.
            if (!midlet.paused) {
                midlet.paused = true;
                midlet.firstImg = null;
                return;
            }

            // Left soft key toggles sound on item 5 and opens the selected item on any other,
            // including exit.
            if (keyCode == Midlet.KEY_SOFT_LEFT) {
                if (selectedIndex == 5) {
                    if (currentLabel == onLabel) {
                        currentLabel = offLabel;
                        Midlet.soundOn = false;
                        Midlet.stopSound();
                    } else if (currentLabel == offLabel) {
                        currentLabel = onLabel;
                        Midlet.soundOn = true;
                    }
                    repaint();
                } else {
                    timer.cancel();
                    midlet.setCanvas(midlet, gameScreen, menuItems[selectedIndex]);
                }
                return;
            }

            // The remaining keys are read as game actions.
            int gameAction = getGameAction(keyCode);

            // The exit and sound items are left to the FIRE branch below.
            if (gameAction == FIRE && selectedIndex != 5 && selectedIndex != 7) {
                timer.cancel();
                midlet.setCanvas(midlet, gameScreen, menuItems[selectedIndex]);
            }
            // Wraps at both ends: from item 0, UP selects 7 with neighbours 6 and 0.
            if (gameAction == UP) {
                selectedIndex = selectedIndex - 1;
                if (selectedIndex < 0) selectedIndex = 7;
                previousIndex = selectedIndex - 1;
                if (previousIndex < 0) previousIndex = 7;
                nextIndex = selectedIndex + 1;
                if (nextIndex > 7) nextIndex = 0;
                repaint();
            } else if (gameAction == DOWN) {
                selectedIndex = selectedIndex + 1;
                if (selectedIndex > 7) selectedIndex = 0;
                previousIndex = selectedIndex - 1;
                if (previousIndex < 0) previousIndex = 7;
                nextIndex = selectedIndex + 1;
                if (nextIndex > 7) nextIndex = 0;
                repaint();
            } else if (gameAction == FIRE) {
                // Exit only switches to the confirmation screen; the timer repaints it within 100
                // ms.
                if (selectedIndex == 7) {
                    if (screenState == -1) {
                        screenState = 0;
                    }
                }
                if (selectedIndex == 5) {
                    if (currentLabel == onLabel) {
                        currentLabel = offLabel;
                        Midlet.soundOn = false;
                        Midlet.stopSound();
                    } else if (currentLabel == offLabel) {
                        currentLabel = onLabel;
                        Midlet.soundOn = true;
                    }
                    repaint();
                    return;
                }
            } else {
                timer.cancel();
                midlet.setCanvas(midlet, gameScreen, menuItems[selectedIndex]);
            }
        } else if (screenState == 0) {
            // Left soft key moves on to the closing image. Right soft key returns to the menu.
            // Other keys only repaint.
            if (keyCode == Midlet.KEY_SOFT_LEFT) {
                screenState = 1;
            } else if (keyCode == Midlet.KEY_SOFT_RIGHT) {
                screenState = -1;
            } else {
                repaint();
            }
        } else if (screenState == 1) {
            // Hands a URL to the device with platformRequest, then stops sound and ends the
            // MIDlet; if any step throws, the method returns and the application keeps running.
            if (keyCode == Midlet.KEY_SOFT_LEFT) {
                try {
                    midlet.platformRequest("http://games.example");
                    Midlet.stopSound();
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                    return;
                } catch (Exception ex) {
                    return;
                }
            } else if (keyCode == Midlet.KEY_SOFT_RIGHT) {
                // Right soft key ends the application without the platform request.
                Midlet.stopSound();
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            }
            repaint();
        }
    }

    /**
     * Touch input is ignored on the menu.
     */
    protected final void pointerPressed(int x, int y) {
    }

    /**
     * 启动每100毫秒重绘一次菜单的定时器
     */
    public final void startTimer() {
        // A new Timer is made on each call, since a cancelled java.util.Timer cannot schedule
        // again; the first repaint runs at once and then every 100 ms.
        timer = new Timer();
        refreshTask = new MenuRefreshTask(this);
        timer.schedule(refreshTask, 0, 100);
    }
}
