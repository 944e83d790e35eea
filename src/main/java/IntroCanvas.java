/*
 * Plays a startup sequence on a full-screen canvas: a logo screen, a yes/no question about turning
 * sound on, then a keyframed animation of three image slots over a background, after which it
 * hands over to the menu. A worker thread started in the constructor drives everything through
 * run, which repaints, sleeps and advances the static state and frameIndex, while paint only draws
 * whatever state says. keyPressed, reached directly or through pointerPressed on the two button
 * areas, ends the question by setting state 2 and clearing waitingForSound. Images load lazily
 * inside paint and are dropped once no longer needed, and the finally block of run asks the midlet
 * to load menu and game images and switch screens.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 开场介绍运行类
 *
 */
public final class IntroCanvas extends Canvas implements Runnable {

    /**
     * Copied from the midlet's screen size; used for all centring and to choose between xPositions
     * and xPositionsAlt.
     */
    private int width;
    private int height;
    private Midlet midlet;// MIDlet
    /**
     * Set by the soft-key answer and read by run at frameIndex 0 to decide whether the MIDI player
     * starts or is closed.
     */
    private static boolean musicOn = false;
    /**
     * Cleared when the last frame has played or when paint fails to load the animation images;
     * either one ends the animation loop in run.
     */
    private static boolean running = true; // 是否运行单帧循环
    /**
     * state, running, firstRun, waitingForSound and frameIndex are static. A later instance
     * therefore skips the logo wait and resumes frameIndex where the last one stopped.
     */
    private static boolean firstRun = true;
    private static boolean waitingForSound = false; // 是否在等待用户选择是否开启声音
    private Image soundAskImage = null;
    /**
     * 0 shows the logo, 1 shows the logo plus the sound question, 2 plays the animation; -1 only
     * until the first constructor calls setState(0).
     */
    private static int state = -1;
    private String resourcePath = "/logo";
    /**
     * When false, paint skips the sound question and goes straight to state 2.
     */
    private static boolean introEnabled = true;
    private Image logoImage = null, bgLogoImage = null;
    // 按键事件类型，用于模拟键盘事件取得ASK的左右软件
    private int softKeyLeft = Midlet.KEY_SOFT_LEFT, softKeyRight = Midlet.KEY_SOFT_RIGHT;
    // 坐标区域，第一个为YES，第二为NO
    private static final int[][] buttonBounds = {
        {0, 295, 48, 25},// YES
        {192, 295, 48, 25} // NO
    };
    private volatile Thread thread;
    /**
     * 0 means no frame has been shown yet, so the first pacing check in run is skipped.
     */
    private long lastFrameTime = 0;
    /**
     * Used both as the display time of most frame rows and as the minimum gap run keeps between
     * two frames.
     */
    private static int frameDelay = 40;

    /**
     * Alternate pictures for image 5, chosen by that slot's Y offset in paint.
     */
    private Image logo51Image = null;
    private Image logo52Image = null;

    private Player player;
    private Image bgImage = null;
    /**
     * Holds logo0 to logo5; the image numbers in the frame table index straight into it.
     */
    private Image[] logoImages;
    private static int frameIndex = 0; // 当前帧索引
    /**
     * X offsets of the three slots from the background's left edge on screens narrower than 240;
     * xPositionsAlt is used from 240 up.
     */
    private int[] xPositions = {35, 88, 140};
    private int[] xPositionsAlt = {48, 119, 191};
    /**
     * Y offsets added to 134 for images 0 to 4; offsets[6] = 2, for example, puts an image's
     * centre at y 136.
     */
    private int[] offsets = {16, 14, 5, 1, -3, -2, 2};
    /**
     * For image 5, the values 18, 15 and -2 select which picture is drawn and where; 0 matches no
     * branch, so nothing is drawn for that slot.
     */
    private int[] keyOffsets = {18, 15, -2, 0};
    /**
     * 运行帧，{图片0,Y偏移,图片1,Y偏移,图片2,Y偏移,时间}
     * 如果图片索引为-1，那么为空白
     */
    private int[][] frames = {
        {2, offsets[6], 0, offsets[6], 1, offsets[6], 500},
        {2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay},
        {2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay},
        {2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2},
        {-1, keyOffsets[0], -1, keyOffsets[0], -1, keyOffsets[0], frameDelay},
        {-1, keyOffsets[0], 5, keyOffsets[0], -1, keyOffsets[0], frameDelay},
        {-1, keyOffsets[0], 5, keyOffsets[1], -1, keyOffsets[0], frameDelay},
        {-1, keyOffsets[0], 5, keyOffsets[2], -1, keyOffsets[0], frameDelay},
        {-1, keyOffsets[0], 5, keyOffsets[3], -1, keyOffsets[0], frameDelay},
        {-1, keyOffsets[0], 5, keyOffsets[0], -1, keyOffsets[0], frameDelay},
        {-1, keyOffsets[0], 5, keyOffsets[1], 5, keyOffsets[0], frameDelay, 1},
        {-1, keyOffsets[0], 5, keyOffsets[2], 5, keyOffsets[1], frameDelay},
        {5, keyOffsets[0], 5, keyOffsets[3], 5, keyOffsets[2], frameDelay},
        {5, keyOffsets[1], 5, keyOffsets[0], 5, keyOffsets[3], frameDelay},
        {5, keyOffsets[2], 5, keyOffsets[1], 5, keyOffsets[0], frameDelay},
        {5, keyOffsets[3], 5, keyOffsets[2], 5, keyOffsets[1], frameDelay},
        {5, keyOffsets[0], 5, keyOffsets[3], 5, keyOffsets[2], frameDelay},
        {5, keyOffsets[1], 5, keyOffsets[0], 5, keyOffsets[3], frameDelay},
        {5, keyOffsets[2], 2, offsets[0], 5, keyOffsets[0], frameDelay},
        {5, keyOffsets[3], 2, offsets[1], 5, keyOffsets[1], frameDelay},
        {5, keyOffsets[0], 2, offsets[2], 5, keyOffsets[2], frameDelay},
        {5, keyOffsets[1], 2, offsets[3], 5, keyOffsets[3], frameDelay},
        {5, keyOffsets[2], 2, offsets[4], 5, keyOffsets[0], frameDelay},
        {5, keyOffsets[3], 2, offsets[5], 5, keyOffsets[1], frameDelay},
        {3, offsets[0], 2, offsets[6], 5, keyOffsets[2], frameDelay},
        {3, offsets[1], 2, offsets[6], 5, keyOffsets[3], frameDelay},
        {3, offsets[2], 2, offsets[6], 5, keyOffsets[0], frameDelay},
        {3, offsets[3], 2, offsets[6], 5, keyOffsets[1], frameDelay},
        {3, offsets[4], 2, offsets[6], 5, keyOffsets[2], frameDelay},
        {3, offsets[5], 2, offsets[6], 5, keyOffsets[3], frameDelay},
        {4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay},
        {4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay},
        {4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay},
        {4, offsets[6], 2, offsets[6], 3, offsets[6], 1000}
    };

    /**
     * Failures while creating the player are ignored, so the intro still runs silently with player
     * left null. The canvas is made current and the thread started before state is set to 0.
     */
    public IntroCanvas(Midlet midlet, Displayable nextScreen, int x, int y) {
        setFullScreenMode(true);
        this.midlet = midlet;
        width = midlet.SCREEN_WIDTH;
        height = midlet.SCREEN_HEIGHT;
        try {
            // Loads the MIDI tune from the resource folder; a loop count of 1 plays it once.
            player = Manager.createPlayer(this.getClass().getResourceAsStream(resourcePath + "/sound1.mid"), "audio/midi");
            player.realize();
            player.setLoopCount(1);
        } catch (Exception e) {
        }
        Display.getDisplay(midlet).setCurrent(this);
        thread = new Thread(this);
        thread.start();
        setState(0);
    }

    /*
     * 1. 变量state表示当前状态位置,主要有些逻辑控制在那处运行 2. 变量introEnabled表示是否可以显示开场画面
     */
    private static void setState(int currentState) {
        // state is static, so the value written here is also what a later instance starts with.
        if (state != currentState) {
            state = currentState;
        }
    }

    /**
     * 加载2个LOGO
     */
    private boolean loadLogos() {
        // Loads each logo only once. On failure both are cleared, so paint never draws one without
        // the other, and the false result makes paint move on to state 1.
        try {
            if (logoImage == null) {
                logoImage = Image.createImage(resourcePath + "/logo.png");
            }
            if (bgLogoImage == null) {
                bgLogoImage = Image.createImage(resourcePath + "/b.png");
            }
            return true;
        } catch (IOException e) {
            logoImage = null;
            bgLogoImage = null;
            System.out.println("asd" + e);
            return false;
        }
    }

    /**
     * 询问是否开启声音
     */
    private boolean loadSoundAsk() {
        // A false result makes paint fall back to drawing text instead of the question image.
        try {
            if (soundAskImage == null) {
                soundAskImage = Image.createImage(resourcePath + "/soundAsk.png");
            }
            return true;
        } catch (IOException e) {
            soundAskImage = null;
            return false;
        }
    }

    protected final void pointerPressed(int x, int y) {
        /**
         * 判断是否在YES,NO的选择区域
         */
        int index = -1;
        for (int i = 0; i < buttonBounds.length; i++) {
            int bx = buttonBounds[i][0];
            int by = buttonBounds[i][1];
            int bw = buttonBounds[i][2];
            int bh = buttonBounds[i][3];
            // Bounds are exclusive on every side. A tap at (10, 300) hits YES because 0 < 10 < 48
            // and 295 < 300 < 320, while (48, 300) hits nothing.
            if (x > bx && x < bx + bw && y > by && y < by + bh) {
                index = i;
                break;
            }
        }
        int keyCode;
        // A tap is turned into the matching soft key so touch and keys share the answer logic in
        // keyPressed; taps outside both areas are ignored.
        switch (index) {
            case 0:
                keyCode = softKeyLeft;
                break;
            case 1:
                keyCode = softKeyRight;
                break;
            default:
                return;
        }
        keyPressed(keyCode);
    }

    // 按键事件，左软键开启声音，右软键关闭声音
    public final void keyPressed(int keyCode) {
        // Keys only count while waiting for the sound answer. Setting state 2 and clearing
        // waitingForSound lets run leave its wait loop and start the animation.
        if (waitingForSound) {
            if (keyCode == softKeyLeft) {
                musicOn = true;
                running = true;
                waitingForSound = false;
                // Midlet.soundOn is the flag the menu later reads to show the sound label.
                Midlet.soundOn = true;
            } else if (keyCode == softKeyRight) {
                musicOn = false;
                running = true;
                waitingForSound = false;
                Midlet.soundOn = false;
            }
            // Only the two soft keys end the question; any other key leaves waitingForSound set
            // and run keeps polling.
            if (keyCode == softKeyLeft || keyCode == softKeyRight) {
                setState(2);
                // 释放内存
                logoImage = null;
                bgLogoImage = null;
                soundAskImage = null;
            }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void paint(Graphics g) {
        // The whole screen is cleared every paint, so each state redraws from scratch.
        g.setColor(0);// 设置文本为黑色
        g.fillRect(0, 0, width, height);// 将文本填满

        switch (state) {
            // 这并非真正开场画面，仅仅是ASK画面
            case 0:
            case 1:
                // States 0 and 1 share the logo drawing; state 1 adds the question below.
                if (loadLogos()) {
                    // 绘制LOGO
                    g.drawImage(logoImage, width / 2 - logoImage.getWidth()
                            / 2, height / 2 - logoImage.getHeight() - 5,
                            0);
                    // The second logo's top sits at the middle, pushed down by its own height when
                    // 128 < height <= 176; with height 176 and a 20 px image it starts at 108.
                    g.drawImage(bgLogoImage,
                            (width - bgLogoImage.getWidth()) / 2, height / 2
                            + (height > 128
                            && height <= 176 ? bgLogoImage
                            .getHeight() : 0),
                            Graphics.LEFT | Graphics.TOP);
                } else {// LOGO加载不成功
                    // If the logos cannot load, the logo stage is dropped and the question is
                    // shown at once.
                    setState(1);
                }
                // 第一次运行需要显示logo,然后询问是否开启声音，如果否，则后来不再运行
                if (!introEnabled) {
                    // With the intro disabled, the question is skipped and the logos are released
                    // right away.
                    setState(2);
                    // 释放内存
                    logoImage = null;
                    bgLogoImage = null;
                    return;
                }
                // 询问是否开启声音
                if (state == 1) {
                    // The question image is drawn with its bottom-left corner at the screen's
                    // bottom-left; the fallback draws strings at bottom centre and in both bottom
                    // corners instead.
                    if (loadSoundAsk()) {
                        g.drawImage(soundAskImage, 0, height, Graphics.BOTTOM
                                | Graphics.LEFT);
                    } else {// 失败就换一种方式实现
                        g.setColor(255, 255, 255);
                        g.drawString("", width / 2, height - 25,
                                Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawString("", 1, height - 1,
                                Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString("", width - 1, height - 1,
                                Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
                break;
            case 2:
                // 载入图片
                if (!this.loadGameImages()) {
                    // Stops the animation loop; run's finally block then hands over to the menu.
                    running = false;
                    return;
                }
                if (running) {
                    g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
                    g.setColor(0x0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

                    int xAdd;
                    // The background is centred horizontally at the top; its left edge is the base
                    // that every slot's x offset is added to.
                    g.drawImage(bgImage, (width - bgImage.getWidth()) / 2, 0,
                            0);
                    // 循环造成三个LOGO
                    for (int j = 0; j < 3; j++) {
                        // 如果当前索引为不为-1
                        if (frames[frameIndex][j << 1] != -1) {
                            // For slot j, column j<<1 (0, 2 or 4) holds the image number and the
                            // next column its Y offset; the slot's x comes from the table that
                            // matches the screen width.
                            xAdd = (width < 240 ? xPositions[j]
                                    : xPositionsAlt[j]);
                            // Image 3 is always drawn at slot 0's x and image 4 at slot 2's,
                            // whichever slot holds them. In the last row slot 0 holds 4 and slot 2
                            // holds 3, so the two swap sides.
                            if (frames[frameIndex][j << 1] == 3) {
                                xAdd = (width < 240 ? xPositions[0]
                                        : xPositionsAlt[0]);
                            } else if (frames[frameIndex][j << 1] == 4) {
                                xAdd = (width < 240 ? xPositions[2]
                                        : xPositionsAlt[2]);
                            }
                            // Image 5 is drawn as one of three pictures picked by its Y offset
                            // instead of being shifted by it.
                            if (frames[frameIndex][j << 1] == 5) {
                                // Moves the logo51 and logo52 pictures one pixel left in slots 1
                                // and 2.
                                int[] xAdds = {0, -1, -1};
                                // 加上屏幕的水平中间
                                if (frames[frameIndex][(j << 1) + 1] == keyOffsets[0]) {
                                    // Offset 18: logo51 with its top at y 107.
                                    g.drawImage(logo51Image, (width - bgImage.getWidth()) / 2 + xAdd
                                            + xAdds[j], 107,
                                            Graphics.HCENTER | Graphics.TOP);
                                } else if (frames[frameIndex][(j << 1) + 1] == keyOffsets[1]) {
                                    // Offset 15: logo5 centred at y 134, the same as an unshifted
                                    // image.
                                    g.drawImage(logoImages[frames[frameIndex][j << 1]],
                                            (width - bgImage.getWidth()) / 2 + xAdd, 134,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (frames[frameIndex][(j << 1) + 1] == keyOffsets[2]) {
                                    // Offset -2: logo52 with its top at y 106.
                                    g.drawImage(logo52Image, (width - bgImage.getWidth()) / 2 + xAdd
                                            + xAdds[j], 106,
                                            Graphics.HCENTER | Graphics.TOP);
                                }
                            } else {
                                // Images 0 to 4 are centred at the slot's x and at 134 plus the
                                // row's Y offset; row 2 puts image 2 in slot 0 at y 139.
                                g.drawImage(logoImages[frames[frameIndex][j << 1]],
                                        (width - bgImage.getWidth()) / 2 + xAdd,
                                        frames[frameIndex][(j << 1) + 1] + 134, Graphics.HCENTER
                                        | Graphics.VCENTER);
                            }
                        }
                    }
                }
                break;
        }
    }

    public final void run() {
        try {
            // Only the first run shows the logo for 2 seconds; later instances go straight to the
            // sound question wait loop.
            if (firstRun) {
                repaint();
                serviceRepaints();
                Thread.sleep(2000);
                setState(1);
                waitingForSound = true;
                firstRun = false;
            }
            // 等待用户选择是否开启声音
            while (waitingForSound) {
                // Polls every 200 ms until keyPressed clears waitingForSound.
                repaint();
                serviceRepaints();
                Thread.sleep(200);
            }
            while (running) {
                // Music is settled once at the first frame: started if sound was chosen, otherwise
                // closed and dropped. Any exception from start or close is swallowed.
                if (frameIndex == 0) {
                    try {
                        if (musicOn) {
                            if (player != null) {
                                player.start();
                            }
                        } else {
                            player.close();
                            player = null;
                        }
                    } catch (Exception ex) {
                    }
                }
                repaint();
                serviceRepaints();
                // Column 6 is the row's display time: 500 ms for the first row, 1000 ms for the
                // last and 40 ms for the rest, so the 34 rows take about 2.8 s.
                Thread.sleep(frames[frameIndex][6]);
                // 移动下一帧
                frameIndex++;
                // 如果上个周期到现在的时间小于设置的帧停留间隔
                long elapsed;
                // Tops the cycle up to frameDelay. If 25 ms passed since the last frame, it sleeps
                // 15 ms more; cycles that took 40 ms or more get no extra wait.
                if (lastFrameTime != 0 && (elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
                    Thread.sleep(frameDelay - elapsed);
                }
                lastFrameTime = System.currentTimeMillis();
                // 如果帧结束
                if (frameIndex >= frames.length) {
                    running = false;
                }
            }
        } catch (Exception ex) {
            // The return still runs the finally block, so an interrupted intro also hands over to
            // the menu.
            return;
        } finally {
            // Runs after both a normal end and an exception: releases the intro's images and
            // player, then has the midlet load the menu and game images and switch canvases.
            this.releaseImages();
            System.out.println("mainMidlet==" + midlet);

            midlet.loadMenuImg();
            midlet.loadGameImg();

            midlet.setCanvas(midlet, null, "开始");
        }
    }

    /**
     * 加载资源图片
     */
    private boolean loadGameImages() {
        // Each image is loaded only once; any exception returns false, which makes paint end the
        // animation.
        try {
            if (bgImage == null) {
                bgImage = Image.createImage(resourcePath + "/bg.png");
            }
            if (logoImages == null) {
                // Six images, logo0 to logo5, matching image numbers 0 to 5 in the frame table.
                logoImages = new Image[6];
                for (int i = 0; i < 6; i++) {
                    logoImages[i] = Image.createImage(resourcePath + "/logo" + i + ".png");
                }
            }
            if (logo51Image == null) {
                logo51Image = Image.createImage(resourcePath + "/logo51.png");
            }
            if (logo52Image == null) {
                logo52Image = Image.createImage(resourcePath + "/logo52.png");
            }
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * 释放图片所占内存
     */
    private void releaseImages() {
        soundAskImage = null;
        bgImage = null;
        logo51Image = null;
        logo52Image = null;
        if (player != null) {
            // The player is deallocated and closed before being dropped so its resources are
            // released.
            player.deallocate();
            player.close();
            player = null;
        }
    }
}
