package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import main.BTB;

public final class GameCanvas extends Canvas implements Runnable {
    public boolean running = false;
    private boolean exitRequested = false;
    public static byte MAX_ITEMS = 27;
    private long elapsedTime = 0L;
    public static byte frameDelay = 20;
    /**
     * Static initializer runs only once (1000 / 20 = 50). Every later change to frameDelay must
     * recompute this value, as the settings and level-select cases do. The byte cast needs
     * frameDelay of at least 8: 1000 / 7 = 142 would wrap to a negative byte.
     */
    public static byte frameDelay2 = (byte) (1000 / GameCanvas.frameDelay);
    private BTB midlet = null;
    public static int scoreCount = 0;
    public static int[] bestScores = new int[5];
    public static int currentScore = 0;
    public static byte screenState = 2;
    private long lastTick = 0L;
    private long elapsedTime2 = 0L;
    public static long timeLimit = 500900L;
    private long elapsedTime3 = 0L;
    private boolean ballMoving = false;
    private byte phase = 0;
    private boolean dragging = false;
    private byte cutStep = 0;
    public static byte levelIndex = 0;
    private long startTime = 0L;
    private long idleTime = 0L;
    public static boolean initialized = false;
    public SteppingWorld board = new SteppingWorld(new Vector2(0.0F, 20.0F), 4, new BodyParams(20, 5));
    public boolean continueSaved;
    private Body ballBody = null;
    private Body goal = null;
    private Body pressed = null;
    private byte dragCount = 0;
    private byte gameMode = 0;
    public boolean active = false;
    private byte index = 0;
    private byte optionCursor = 0;
    private byte subIndex = 0;
    public static boolean invertDrag = false;
    private boolean ballInPlay2 = false;
    private boolean deferred = false;
    private byte settingsIndex = 0;
    private boolean settingsDone = false;
    private boolean anyRemoved = false;
    private byte bonusCount = 0;
    private byte confirmIndex = 0;
    private boolean advance = false;
    private byte buttonState = 0;
    public byte previousScreen = 0;
    private byte buttonHold = 0;
    private int cutStartX = 0;
    private int cutStartY = 0;
    private int iconW = 10;
    private int iconH = 50;
    private int ballRadius = 20;
    private boolean ballHit = false;
    private int aimAngle = 0;
    private int aimPower = 0;
    private int tutorialPage = 0;
    private boolean animating = false;
    private int holeX = 0;
    private int holeY = 0;
    private int ballY = 0;
    private int animPhase = 0;
    private boolean allUnlocked = false;
    private int textScroll = 0;
    public static byte[] counters = new byte[7];
    public byte shapeType = 0;
    private byte shapeVariant = 0;
    public int[] defaultLayout = { 120, 160, 40, 40, 1000, 10, 1 };
    public static final int[] defaultParams = { 120, 160, 40, 40, 1000, 10, 1 };
    private byte editMode = 2;
    private boolean holdingBody = false;
    private byte editorState = 0;
    public static byte selectedLevel = 0;
    private byte lastStageIndex = -1;
    private boolean confirmVisible = false;
    public HelpScreen helpScreen = new HelpScreen();
    public StageCanvas menuForm = null;
    private Image backdrop = null;
    private Image levelImage = null;
    private Image bladeEnd = null;
    private Image currentNextImage2 = null;
    private Image ballImage2 = null;
    private Image ballImage3 = null;
    private Image[] ballImages = new Image[4];
    private Image[] ballImages2 = new Image[4];
    private Image bannerImage = null;
    public boolean hasBgm;
    private boolean lastLevelFlag;
    private PayStorage netSession;
    public boolean exiting;
    public int dragX = 0;
    public int dragMode = 0;
    public AudioHandler audioHandler = null;
    public boolean ballInPlay = false;
    private Image exitBg;
    public String downloadUrl;
    private boolean adShown;
    private boolean adLoaded;

    /**
     * Sends one key press to the handler for the current screen. The exit overlay (adShown) is
     * checked before the initialized flag, so it keeps working even before initialization. Keys 48
     * to 57, 42 and 35 are the MIDP number, star and pound key codes. The negative codes are
     * device-specific, and most cases accept a negative code together with a number key, e.g. -2
     * together with 56.
     */
    private final void handleKeyAction(int keyCode) {
        // Two-step exit overlay. While adLoaded is false, -6 only sets adLoaded and -7 closes the
        // overlay. Once adLoaded is set, -6 opens downloadUrl and quits, and -7 quits straight
        // away.
        if (adShown) {
            if (adLoaded) {
                if (keyCode == -6) {
                    try {
                        midlet.platformRequest(downloadUrl);
                        BTB.quitApp();
                        return;
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (keyCode == -7) {
                    BTB.quitApp();
                    return;
                }
            } else {
                if (keyCode == -6) {
                    adLoaded = true;
                    return;
                }
                if (keyCode == -7) {
                    adShown = false;
                    exitBg = null;
                }
            }
            return;
        }
        if (!initialized) {
            return;
        }

        // Each case handles keys for one screenState. Nothing follows this switch, so "break
        // screen" ends the method just as "return" does. A plain "break" inside a nested switch
        // only leaves that nested switch and then reaches the case's own trailing code.
        screen: switch (screenState) {
            case 0:
                return;
            case 1:
                if (animating) {
                    return;
                }
                switch (keyCode) {
                    case -5:
                    case 53:
                        switch (index) {
                            case 0:
                                handleKey((byte) 16);
                                animating = true;
                                break;
                            case 1:
                                animating = true;
                                handleKey((byte) 9);
                                break;
                            case 2:
                                animating = true;
                                handleKey((byte) 14);
                                break;
                            case 3:
                                handleKey((byte) 23);
                                break;
                            case 4:
                                // Entry 4 sets exiting even when the platform request throws, and
                                // the exception is ignored.
                                try {
                                    midlet.platformRequest(downloadUrl);
                                } catch (Exception e) {
                                }
                                exiting = true;
                                break;
                            case 5:
                                // If the image fails to load, the overlay is still shown with
                                // exitBg left null.
                                try {
                                    exitBg = Image.createImage("/menu/last.png");
                                } catch (Exception e) {
                                    System.out.println(e.getMessage());
                                }
                                adShown = true;
                                break;
                            default:
                                break;
                        }
                        // This runs after every entry, including 4, 5 and any index without an
                        // entry.
                        holeX = 69;
                        holeY = 245;
                        break;
                    case -2:
                    case 56:
                        // The cursor wraps to 0 after the last main menu label. Line 194 wraps
                        // from 0 to the last label.
                        index = ++index < UiUtil.mainMenuLabels.length ? index : (byte) 0;
                        break screen;
                    case -1:
                    case 50:
                        index = (byte) (--index >= 0 ? (int) index : UiUtil.mainMenuLabels.length - 1);
                        break screen;
                    default:
                        break;
                }
                return;
            case 2:
                // The key is mapped to a value for Notice.show. A result of -2 quits the
                // application. A result of 6 sets lastLevelFlag and stores record 2, so this
                // prompt does not appear again.
                if (!lastLevelFlag && levelIndex + 1 > 100) {
                    int key = 0;
                    switch (keyCode) {
                        case -7:
                            key = 64;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            key = 32;
                            break;
                        default:
                            break;
                    }
                    int result;
                    if ((result = Notice.show(key)) == -2) {
                        BTB.quitApp();
                        return;
                    }
                    if (result == 6) {
                        lastLevelFlag = true;
                        byte[] flag = {1};
                        netSession.writeRecord(2, flag);
                    }
                    return;
                }
                // The first key after a ballInPlay2 pause is consumed. It resets lastTick and
                // elapsedTime2 so the paused time is not counted.
                if (ballInPlay2) {
                    ballInPlay2 = false;
                    lastTick = System.currentTimeMillis();
                    elapsedTime2 = 0L;
                    return;
                }
                if (keyCode == -7) {
                    // With stages pending reload, -7 hands the display back to menuForm and sets
                    // exitRequested instead of opening the pause menu.
                    if (StageCanvas.reloadStages) {
                        BTB.instance.dis.setCurrent(menuForm);
                        menuForm.requestRepaint();
                        exitRequested = true;
                        return;
                    }
                    if (active) {
                        resetRound();
                        return;
                    }
                    animating = true;
                    holeX = 69;
                    holeY = 255;
                    handleKey((byte) 17);
                    return;
                }
                switch (keyCode) {
                    case -6:
                        continueSaved = true;
                        break;
                    case -5:
                    case 53:
                        dragging = true;
                        dragMode = 2;
                        dragX = 0;
                        break;
                    case 35:
                        // Cut state starts only when cuts remain and invertDrag is set. dragX is
                        // reset either way.
                        if (dragCount > 0 && invertDrag) {
                            ballHit = true;
                            ballInPlay = true;
                            dragMode = 1;
                        }
                        dragX = 0;
                        break;
                    case 42:
                        advanceScale();
                        break;
                    case 48:
                        if (ballInPlay) {
                            cutStep = 0;
                            dragging = false;
                        }
                        break;
                    default:
                        break;
                }
                // Keys that reached here were already handled by the switch above. They are
                // offered to item selection next, and otherwise recorded in KeyFlags while both
                // invertDrag and ballInPlay hold.
                if (active && canSelectItem()) {
                    return;
                }
                if (invertDrag && ballInPlay) {
                    KeyFlags.addFlag(keyCode);
                    return;
                }
                break;
            case 3:
                if (keyCode == -6) {
                    handleKey((byte) 15);
                    return;
                }
                if (keyCode == -7) {
                    if (allUnlocked) {
                        allUnlocked = false;
                        animating = true;
                        handleKey((byte) 1);
                        return;
                    }
                    handleKey((byte) 17);
                    return;
                }
                break;
            case 5:
                // While stages are being reloaded only -7 is handled, and it returns to menuForm.
                if (StageCanvas.reloadStages) {
                    switch (keyCode) {
                        case -7:
                            BTB.instance.dis.setCurrent(menuForm);
                            menuForm.requestRepaint();
                            exitRequested = true;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (active) {
                    resetRound();
                    return;
                }
                switch (keyCode) {
                    case -7:
                    case -5:
                    case 53:
                        switch (confirmIndex) {
                            case 0:
                                // While advance is set, entry 0 cannot be chosen and up/down
                                // always move the cursor to entry 1.
                                if (advance) {
                                    return;
                                }
                                ballMoving = true;
                                break;
                            case 1:
                                handleKey((byte) 13);
                                index = 0;
                                // The stored limit is multiplied by 1000 each time this option
                                // runs.
                                timeLimit *= 1000L;
                                // bonusCount is the first row of a seven-row window over the level
                                // list. Moving forward pushes the window so levelIndex stays
                                // within bonusCount..bonusCount+6. Example: levelIndex 10 with
                                // bonusCount 2 fails 10 < 8, so bonusCount becomes 4 and the
                                // window shows 4..10.
                                bonusCount = (byte) (levelIndex < bonusCount + 7 - 1 ? (int) bonusCount : levelIndex - 6);
                                startCountdown();
                                break;
                            default:
                                break;
                        }
                        advance = false;
                        confirmIndex = 0;
                        break;
                    case -2:
                    case 56:
                        if (advance) {
                            confirmIndex = 1;
                            return;
                        }
                        // The two-entry cursor wraps: 1 moves to 0 going down, and 0 moves to 1
                        // going up.
                        confirmIndex = ++confirmIndex < 2 ? confirmIndex : (byte) 0;
                        return;
                    case -1:
                    case 50:
                        if (advance) {
                            confirmIndex = 1;
                            return;
                        }
                        confirmIndex = --confirmIndex >= 0 ? confirmIndex : (byte) 1;
                        return;
                    default:
                        break;
                }
                break;
            case 6:
                if (keyCode == -7) {
                    animating = true;
                    handleKey((byte) 1);
                    return;
                }
                break;
            case 7:
                switch (keyCode) {
                    case -7:
                        handleKey((byte) 1);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        gameMode = optionCursor;
                        // This mode runs with a 15 ms delay, which gives frameDelay2 = 66.
                        frameDelay = 15;
                        frameDelay2 = (byte) (1000 / frameDelay);
                        settingsIndex = 0;
                        settingsDone = false;
                        break screen;
                    case -2:
                    case 56:
                        optionCursor = ++optionCursor < 2 ? optionCursor : (byte) 0;
                        break screen;
                    case -1:
                    case 50:
                        optionCursor = --optionCursor >= 0 ? optionCursor : (byte) 1;
                        break screen;
                    default:
                        break;
                }
                return;
            case 9:
                if (animating) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                        textScroll = 0;
                        holeX = 0;
                        holeY = -26;
                        animating = true;
                        handleKey((byte) 1);
                        break;
                    case -2:
                        {
                            // scroll the help text down while there is more text below
                            textScroll += 8;
                            int length;
                            // The help text scrolls in steps of 8 under a 56-character window. A
                            // step is kept only when the text is longer than 56 and textScroll +
                            // 56 <= length + 8, which caps textScroll at length - 48. Otherwise
                            // the step is undone. Both exits leave the nested switch, so this
                            // block never falls through into case -1.
                            if ((length = "\u5728\u6e38\u620f\u83dc\u5355\u4e2d\u53ef\u4ee5\u4fee\u6539\u7f29\u653e\u6bd4\u4f8b\u3002\u6e38\u620f\u64cd\u4f5c\u53ef\u53c2\u89c1\u6559\u5b66\u5173\u3002\u6e38\u620f\u76ee\u6807\u662f\u8ba9\u84dd\u8272\u7684\u7403\u63a5\u89e6\u7684\u7ea2\u8272\u7684\u76ee\u6807\u7403\u3002\u6e38\u620f\u4e2d\u7eff\u8272\u7684\u7269\u4f53\u662f\u56fa\u5b9a\u7684\uff0c\u84dd\u8272\u7684\u7269\u4f53\u662f\u53ef\u79fb\u52a8\u7684\uff0c\u5496\u5561\u8272\u7684\u7269\u4f53\u548c\u7ebf\u662f\u53ef\u5207\u5272\u7684\u3002\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u662f\u91cd\u7f6e\uff0c\u53f3\u8f6f\u952e\u83dc\u5355\u754c\u9762,*\u53f7\u952e\u4e3a\u653e\u5927\u5c4f\u5e55,\u6309#\u952e\u8fdb\u5165\u5207\u5272\u72b6\u6001,\u6e38\u620f\u65f6\u95f4\u548c\u52a8\u4f5c\u4f1a\u9759\u6b62\uff0c\u6309\u786e\u5b9a\u952e\u62165\u53f7\u952e\u51fa\u73b0\u8d77\u59cb\u5207\u70b9\uff0c\u65b9\u5411\u952e\u63a7\u5236\u5200\u7684\u79fb\u52a8\uff0c\u51fa\u73b0\u7684\u84dd\u8272\u7ebf\u4e3a\u5207\u79ef\u6728\u7684\u8f68\u8ff9\uff0c\u6309\u786e\u5b9a\u952e\u62165\u53f7\u952e\u5b8c\u6210\u5207\u5200\uff0c\u5982\u679c\u6709\u591a\u4f59\u7684\u5200\u6570\u8fd8\u53ef\u4ee5\u5728\u6309#\u952e\u8fdb\u5165\u5207\u5272\u72b6\u6001\uff0c\u6e38\u620f\u4e2d\u5728\u5b8c\u6210\u5207\u5200\u540e\u84dd\u7403\u78b0\u5230\u661f\u661f\u5219\u589e\u52a0\u8fc7\u5173\u79ef\u5206\uff0c\u78b0\u5230\u7ea2\u7403\u5219\u901a\u8fc7\u5173\u5361, \u5728\u6b21\u8fc7\u7a0b\u4e2d\u6709\u5982\u679c\u6709\u5200\u6570\u53ef\u4ee5\u8fdb\u5165\u5207\u5272\u72b6\u6001\uff0c\u6ca1\u6709\u5219\u53ea\u80fd\u7b49\u5f85\u84dd\u7403\u505c\u6b62\u8fd0\u52a8\u6216\u901a\u8fc7\u5173\u5361\u3002"
                                    .length()) > 56 && textScroll + 56 <= length + 8) {
                                break;
                            }
                            textScroll -= 8;
                            break screen;
                        }
                    case -1:
                        textScroll -= 8;
                        if (textScroll < 0) {
                            textScroll = 0;
                            break screen;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 10:
                // In gameMode 0 any of -7, -5 or 53 ends the round and moves to screen 7.
                if (gameMode == 0) {
                    switch (keyCode) {
                        case -7:
                        case -5:
                        case 53:
                            resetRound();
                            handleKey((byte) 7);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 12:
                // In gameMode 1 only -7 is accepted here; it leaves to screen 1 and resets the
                // round.
                if (gameMode == 1) {
                    if (keyCode == -7) {
                        handleKey((byte) 1);
                        resetRound();
                    }
                    return;
                }
                switch (keyCode) {
                    case -7:
                        handleKey((byte) 1);
                        resetRound();
                        return;
                    case -6:
                    case -5:
                    case 53:
                        if (gameMode == 0) {
                            settingsDone = true;
                            refreshOptions();
                            startNewGame();
                            return;
                        }
                        break;
                    case -2:
                    case 56:
                        settingsIndex = ++settingsIndex < 2 ? settingsIndex : (byte) 0;
                        break;
                    case -1:
                    case 50:
                        settingsIndex = --settingsIndex >= 0 ? settingsIndex : (byte) 1;
                        break;
                    default:
                        break;
                }
                refreshOptions();
                return;
            case 13:
                if (animating) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                        animating = true;
                        holeX = 0;
                        holeY = -26;
                        handleKey((byte) 1);
                        break screen;
                    case -6:
                    case -5:
                    case 53:
                        // The menu images are dropped and a collection is requested before the
                        // level starts, so that memory is free for the game.
                        backdrop = null;
                        levelImage = null;
                        System.gc();
                        // This path returns to a 20 ms delay, which gives frameDelay2 = 50.
                        frameDelay = 20;
                        frameDelay2 = (byte) (1000 / frameDelay);
                        startNewGame();
                        break screen;
                    case -4:
                    case 54:
                        // A five-level jump is clamped to the last level instead of wrapping.
                        // Example: 23 + 5 = 28, so with MAX_ITEMS 27 the result is 26.
                        levelIndex = (byte) (levelIndex + 5 < MAX_ITEMS ? levelIndex + 5 : MAX_ITEMS - 1);
                        bonusCount = (byte) (levelIndex < bonusCount + 7 - 1 ? (int) bonusCount : levelIndex - 6);
                        break screen;
                    case -3:
                    case 52:
                        levelIndex = (byte) (levelIndex - 5 >= 0 ? levelIndex - 5 : 0);
                        // Moving back pulls the window start down to levelIndex, so the selection
                        // stays visible. Example: bonusCount 4 and levelIndex 2 gives bonusCount
                        // 2.
                        bonusCount = levelIndex >= bonusCount ? bonusCount : levelIndex;
                        break screen;
                    case -2:
                    case 56:
                        levelIndex = (byte) (++levelIndex < MAX_ITEMS ? (int) levelIndex : MAX_ITEMS - 1);
                        bonusCount = (byte) (levelIndex < bonusCount + 7 - 1 ? (int) bonusCount : levelIndex - 6);
                        break screen;
                    case -1:
                    case 50:
                        levelIndex = --levelIndex >= 0 ? levelIndex : (byte) 0;
                        bonusCount = levelIndex >= bonusCount ? bonusCount : levelIndex;
                        break screen;
                    case 42:
                        handleKey((byte) 15);
                        break;
                    default:
                        break;
                }
                return;
            case 14:
                if (animating) {
                    return;
                }
                if (keyCode == -7) {
                    holeX = 0;
                    holeY = -26;
                    animating = true;
                    handleKey((byte) 1);
                    return;
                }
                break;
            case 15:
                switch (keyCode) {
                    case -7:
                        handleKey(previousScreen);
                        buttonState = 0;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // buttonState 0 is the confirming choice. It clears scores when coming
                        // from screen 3 and level progress when coming from screen 13. Both
                        // choices, and key -7, return to previousScreen with the cursor reset to
                        // 0.
                        if (buttonState == 0) {
                            switch (previousScreen) {
                                case 3:
                                    currentScore = 0;
                                    scoreCount = 0;
                                    for (int i = 0; i < bestScores.length; i++) {
                                        bestScores[i] = 0;
                                    }
                                    break;
                                case 13:
                                    resetLevelProgress();
                                    break;
                                default:
                                    break;
                            }
                        }
                        handleKey(previousScreen);
                        buttonState = 0;
                        break screen;
                    case -2:
                    case 56:
                        buttonState = ++buttonState < 2 ? buttonState : (byte) 0;
                        break screen;
                    case -1:
                    case 50:
                        buttonState = --buttonState >= 0 ? buttonState : (byte) 1;
                        break screen;
                    default:
                        break;
                }
                return;
            case 16:
                switch (keyCode) {
                    case -7:
                    case -5:
                        // Keys -7 and -5 advance a page, and going past page 7 leaves for level
                        // select at level 0. Key 53 is not handled here.
                        tutorialPage++;
                        if (tutorialPage >= 8) {
                            tutorialPage = 0;
                            handleKey((byte) 13);
                            levelIndex = 0;
                            bonusCount = 0;
                            bannerImage = null;
                            System.gc();
                            return;
                        }
                        break;
                    case -6:
                        handleKey((byte) 13);
                        levelIndex = 0;
                        bonusCount = 0;
                        bannerImage = null;
                        System.gc();
                        break screen;
                    case -4:
                    case 54:
                        // Left and right clamp the page to 0..7 instead of wrapping.
                        tutorialPage = ++tutorialPage < 8 ? tutorialPage : 7;
                        break;
                    case -3:
                    case 52:
                        tutorialPage = --tutorialPage >= 0 ? tutorialPage : 0;
                        break;
                    // Unlisted keys return before loadTutorialImage, so only page changes reload
                    // the image.
                    default:
                        return;
                }
                loadTutorialImage();
                return;
            case 17:
                if (animating) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                        // Key -7 and menu entry 0 resume the game identically: timers, ballRadius
                        // and the menu cursor are all reset.
                        animating = true;
                        holeX = 0;
                        holeY = -26;
                        startTime = System.currentTimeMillis();
                        ballRadius = 20;
                        idleTime = 0L;
                        index = 0;
                        lastTick = System.currentTimeMillis();
                        handleKey((byte) 2);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        switch (index) {
                            case 0:
                                animating = true;
                                holeX = 0;
                                holeY = -26;
                                startTime = System.currentTimeMillis();
                                ballRadius = 20;
                                idleTime = 0L;
                                index = 0;
                                lastTick = System.currentTimeMillis();
                                handleKey((byte) 2);
                                break;
                            case 1:
                                handleKey((byte) 24);
                                break;
                            case 2:
                                handleKey((byte) 3);
                                break;
                            case 3:
                                advanceScale();
                                break;
                            case 4:
                                handleKey((byte) 13);
                                index = 0;
                                // Both continue options restore timeLimit from elapsedTime3 and
                                // realign the level-list window before the countdown restarts.
                                timeLimit = elapsedTime3;
                                bonusCount = (byte) (levelIndex < bonusCount + 7 - 1 ? (int) bonusCount : levelIndex - 6);
                                startCountdown();
                                break;
                            case 5:
                                index = 0;
                                timeLimit = elapsedTime3;
                                bonusCount = (byte) (levelIndex < bonusCount + 7 - 1 ? (int) bonusCount : levelIndex - 6);
                                startCountdown();
                                animating = true;
                                handleKey((byte) 1);
                                break screen;
                            default:
                                break screen;
                        }
                        break;
                    case -2:
                    case 56:
                        index = ++index < UiUtil.pauseMenuLabels.length ? index : (byte) 0;
                        break screen;
                    case -1:
                    case 50:
                        index = (byte) (--index >= 0 ? (int) index : UiUtil.pauseMenuLabels.length - 1);
                        break screen;
                    default:
                        break;
                }
                return;
            case 18:
                handleKey(previousScreen);
                // Any key returns to previousScreen. lastTick is reset so the time spent on this
                // screen is not counted.
                startCountdown();
                lastTick = System.currentTimeMillis();
                return;
            case 19:
                // level editor
                if (lastStageIndex != -1) {
                    lastStageIndex = -1;
                    return;
                }
                if (confirmVisible) {
                    switch (keyCode) {
                        case -7:
                            handleKey((byte) 19);
                            buttonState = 0;
                            confirmVisible = false;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            switch (buttonState) {
                                case 0:
                                    switch (editorState) {
                                        case 0:
                                            // Deleting a slot clears its saved, tested and
                                            // submitted flags for selectedLevel.
                                            UiUtil.slotSaved[selectedLevel] = false;
                                            UiUtil.slotTested[selectedLevel] = false;
                                            UiUtil.slotSubmitted[selectedLevel] = false;
                                            buttonState = 0;
                                            confirmVisible = false;
                                            return;
                                        case 2:
                                            editorState = 0;
                                            handleKey((byte) 19);
                                            index = 0;
                                            buttonState = 0;
                                            confirmVisible = false;
                                            return;
                                        default:
                                            buttonState = 0;
                                            confirmVisible = false;
                                            return;
                                    }
                                case 1:
                                    handleKey((byte) 19);
                                    break;
                                default:
                                    break;
                            }
                            buttonState = 0;
                            confirmVisible = false;
                            return;
                        case -2:
                        case 56:
                            buttonState = 1;
                            return;
                        case -1:
                        case 50:
                            buttonState = 0;
                            return;
                        default:
                            break;
                    }
                    return;
                }
                editor: switch (editorState) {
                    case 0:
                        switch (keyCode) {
                            case -7:
                                handleKey((byte) 1);
                                break;
                            case -6:
                            case -5:
                            case 53:
                                // Counters and layout go back to defaults before loading the slot,
                                // so nothing carries over from the previously edited slot. A slot
                                // that fails to load starts as an empty board with walls.
                                for (int i = 0; i < counters.length; i++) {
                                    counters[i] = 0;
                                }
                                System.arraycopy(defaultParams, 0, defaultLayout, 0, defaultParams.length);
                                if (!loadEditorLevel()) {
                                    board.clear();
                                    createWalls();
                                }
                                shapeVariant = 0;
                                shapeType = 0;
                                editorState = 1;
                                handleKey((byte) 19);
                                break;
                            case -2:
                            case 56:
                                // Editor slots are 0..6 and the cursor clamps at both ends instead
                                // of wrapping.
                                selectedLevel = ++selectedLevel < 7 ? selectedLevel : (byte) 6;
                                break;
                            case -1:
                            case 50:
                                selectedLevel = --selectedLevel > 0 ? selectedLevel : (byte) 0;
                                break;
                            case 42:
                                confirmVisible = true;
                                handleKey((byte) 19);
                                break screen;
                            default:
                                break screen;
                        }
                        break;
                    case 1:
                        switch (keyCode) {
                            case -7:
                                index = 0;
                                // Entry 0 of the editor menu (test play) can be selected only when
                                // counters[4], counters[5] and counters[6] are each exactly 1.
                                // Otherwise the cursor starts on entry 1.
                                if (index == 0 && (counters[6] != 1 || counters[4] != 1 || counters[5] != 1)) {
                                    index = 1;
                                }
                                editorState = 2;
                                handleKey((byte) 19);
                                break screen;
                            case -6:
                                {
                                    BodyList bodies = board.bodies;
                                    // Bodies at indices 0 to 2 are never taken by this key; index
                                    // 3 is the first one it picks up. With three or fewer bodies
                                    // the key does nothing. A body already held is placed before
                                    // the next one is taken.
                                    if (bodies.size() > 3) {
                                        if (holdingBody) {
                                            placeBody();
                                        }
                                        Body body = bodies.get(3);
                                        editBody(body);
                                        holdingBody = true;
                                        board.removeBody(body);
                                        break;
                                    }
                                    break screen;
                                }
                            case -5:
                                holdingBody = false;
                                placeBody();
                                System.arraycopy(defaultParams, 0, defaultLayout, 0, defaultParams.length);
                                break;
                            case -4:
                            case 54:
                                // defaultLayout[5] is the step for arrow moves of the position in
                                // [0] and [1]. Example: x 120 with step 10 becomes 130.
                                defaultLayout[0] += defaultLayout[5];
                                break;
                            case -3:
                            case 52:
                                defaultLayout[0] -= defaultLayout[5];
                                break;
                            case -2:
                            case 56:
                                defaultLayout[1] += defaultLayout[5];
                                break;
                            case -1:
                            case 50:
                                defaultLayout[1] -= defaultLayout[5];
                                break;
                            case 35:
                                {
                                    editMode = 3;
                                    // The size form gets width and height fields for shapeType 0,
                                    // a radius field for shapeType 1, and only position fields for
                                    // other shapes. Returning here skips the trailing "break"
                                    // paths.
                                    if (0 < UiUtil.shapeLabels.length) {
                                        midlet.formCreateSize.append(midlet.tfCreateX);
                                        midlet.formCreateSize.append(midlet.tfCreateY);
                                        midlet.tfCreateX.setString(Integer.toString(defaultLayout[0]));
                                        midlet.tfCreateY.setString(Integer.toString(defaultLayout[1]));
                                        switch (shapeType) {
                                            case 0:
                                                {
                                                    midlet.formCreateSize.append(midlet.tfCreateW);
                                                    midlet.formCreateSize.append(midlet.tfCreateH);
                                                    midlet.tfCreateW.setString(Integer.toString(defaultLayout[2]));
                                                    midlet.tfCreateH.setString(Integer.toString(defaultLayout[3]));
                                                    break;
                                                }
                                            case 1:
                                                {
                                                    midlet.formCreateSize.append(midlet.tfCreateR);
                                                    midlet.tfCreateR.setString(Integer.toString(defaultLayout[2]));
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        midlet.dis.setCurrent(midlet.formCreateSize);
                                        return;
                                    }
                                    break;
                                }
                            case 42:
                                {
                                    editMode = 2;
                                    midlet.tfCreateStep.setString(Integer.toString(defaultLayout[5]));
                                    midlet.tfCreateM.setString(Integer.toString(defaultLayout[4]));
                                    midlet.tfCreateC.setString(Integer.toString(defaultLayout[6]));
                                    midlet.dis.setCurrent(midlet.formCreateStep);
                                    break;
                                }
                            case 49:
                                // shapeType cycles through 0..4.
                                if (shapeType < 4) {
                                    shapeType++;
                                    break;
                                }
                                shapeType = 0;
                                break;
                            case 51:
                                // Variants exist only for shapeType 0. For other shapes the key
                                // does nothing. Variants cycle through 0..2.
                                if (shapeType != 0) {
                                    return;
                                }
                                if (shapeVariant < 2) {
                                    shapeVariant++;
                                    break;
                                }
                                shapeVariant = 0;
                                break;
                            case 55:
                                break;
                            case 57:
                                {
                                    BodyList bodies = board.bodies;
                                    // Same index-3 rule as key -6, but the taken body is not kept
                                    // as held.
                                    if (bodies.size() > 3) {
                                        Body body = bodies.get(3);
                                        editBody(body);
                                        board.removeBody(body);
                                        holdingBody = false;
                                        break;
                                    }
                                    break screen;
                                }
                            default:
                                break screen;
                        }
                        break;
                    case 2:
                        switch (keyCode) {
                            case -7:
                                index = 0;
                                editorState = 1;
                                handleKey((byte) 19);
                                break;
                            case -6:
                            case -5:
                            case 53:
                                switch (index) {
                                    case 0:
                                        {
                                            // goal and pressed are taken off the board before
                                            // serializing, so they are not saved with the level.
                                            // Icon size and cut start point are doubled from the
                                            // UiUtil values.
                                            board.removeBody(goal);
                                            board.removeBody(pressed);
                                            iconW = (int) (UiUtil.iconSize[0] * 2.0F);
                                            iconH = (int) (UiUtil.iconSize[1] * 2.0F);
                                            cutStartX = (int) (UiUtil.cutStartPoint[0] * 2.0F);
                                            cutStartY = (int) (UiUtil.cutStartPoint[1] * 2.0F);
                                            serializeEditorLevel();
                                            ballInPlay2 = true;
                                            editorState = 3;
                                            phase = 1;
                                            // The test run gets as many cuts as counters[6]. The
                                            // editor -6 key restores the same count when the test
                                            // restarts.
                                            dragCount = counters[6];
                                            aimAngle = 0;
                                            aimPower = 0;
                                            ballY = 294;
                                            animPhase = 0;
                                            bladeEnd = ballImages2[2];
                                            ballImage3 = ballImages2[3];
                                            currentNextImage2 = ballImages[2];
                                            ballImage2 = ballImages[3];
                                            handleKey((byte) 19);
                                            startCountdown();
                                            break;
                                        }
                                    case 1:
                                        serializeEditorLevel();
                                        if (saveEditorLevel()) {
                                            lastStageIndex = 0;
                                            break;
                                        }
                                        lastStageIndex = 1;
                                        break;
                                    case 2:
                                        editorState = 5;
                                        handleKey((byte) 19);
                                        break;
                                    case 3:
                                        index = 0;
                                        editorState = 1;
                                        handleKey((byte) 19);
                                        break;
                                    case 4:
                                        confirmVisible = true;
                                        handleKey((byte) 19);
                                        break editor;
                                    default:
                                        break editor;
                                }
                                break;
                            case -2:
                            case 56:
                                index = ++index < UiUtil.editorMenuLabels.length ? index : (byte) 0;
                                // Moving down onto entry 0 while the counters are not all 1 skips
                                // it and lands on entry 1.
                                if (index == 0 && (counters[6] != 1 || counters[4] != 1 || counters[5] != 1)) {
                                    index = 1;
                                    break editor;
                                }
                                break;
                            case -1:
                            case 50:
                                index = (byte) (--index >= 0 ? (int) index : UiUtil.editorMenuLabels.length - 1);
                                // Moving up onto entry 0 while the counters are not all 1 skips it
                                // by wrapping to entry 4.
                                if (index == 0 && (counters[6] != 1 || counters[4] != 1 || counters[5] != 1)) {
                                    index = 4;
                                    break editor;
                                }
                                break;
                            default:
                                break;
                        }
                        break screen;
                    case 3:
                        // During test play the first key after a ballInPlay2 pause only dismisses
                        // the pause.
                        if (ballInPlay2) {
                            ballInPlay2 = false;
                            return;
                        }
                        switch (keyCode) {
                            case -7:
                                exitEditorTest();
                                break screen;
                            case -6:
                                ballBody.setPosition(UiUtil.ballStartPosition[0], UiUtil.ballStartPosition[1]);
                                restartTest(board);
                                dragCount = counters[6];
                                phase = 1;
                                ballInPlay2 = true;
                                startCountdown();
                                break;
                            case 35:
                                // '#' toggles cut state during test play. Leaving it clears the
                                // cut progress. Entering it requires at least one remaining cut.
                                if (ballInPlay) {
                                    cutStep = 0;
                                    dragging = false;
                                    ballHit = false;
                                    ballInPlay = false;
                                    break;
                                }
                                if (dragCount > 0) {
                                    ballHit = true;
                                    ballInPlay = true;
                                    break;
                                }
                                break screen;
                            case 48:
                                cutStep = 0;
                                dragging = false;
                                break;
                            default:
                                break screen;
                        }
                        break;
                    case 4:
                        switch (keyCode) {
                            case -7:
                                exitEditorTest();
                                break;
                            case -6:
                            case -5:
                            case 53:
                                switch (index) {
                                    case 0:
                                        if (saveEditorLevel()) {
                                            lastStageIndex = 0;
                                            break;
                                        }
                                        lastStageIndex = 1;
                                        break;
                                    case 1:
                                        // A slot that has already been submitted does not open the
                                        // help screen.
                                        if (!UiUtil.slotSubmitted[selectedLevel]) {
                                            BTB.instance.dis.setCurrent(helpScreen.screen);
                                            break;
                                        }
                                        break screen;
                                    case 2:
                                        exitEditorTest();
                                        break screen;
                                    default:
                                        break screen;
                                }
                                break;
                            case -2:
                            case 56:
                                index = ++index < UiUtil.slotMenuLabels.length ? index : (byte) 0;
                                break screen;
                            case -1:
                            case 50:
                                index = (byte) (--index >= 0 ? (int) index : UiUtil.slotMenuLabels.length - 1);
                                break screen;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (keyCode) {
                            case -7:
                                textScroll = 0;
                                editorState = 2;
                                handleKey((byte) 19);
                                break;
                            case -2:
                                {
                                    // scroll the editor help text down while there is more text below
                                    textScroll += 8;
                                    int length;
                                    // Same scroll limit as the main help screen: undo the step
                                    // once textScroll would pass length - 48, or when the text
                                    // fits in 56 characters. "break editor" then reaches the
                                    // "break screen" after this switch.
                                    if ((length = "\u5fc5\u987b\u6709\u4e00\u4e2a\u7403\uff0c\u4e00\u4e2a\u661f\uff0c\u4e00\u4e2a\u76ee\u6807\u624d\u80fd\u6d4b\u8bd5\uff0c\u6d4b\u8bd5\u6210\u529f\u53ef\u4ee5\u4e0a\u4f20\u5173\u5361\u3002\u53ea\u6709\u77e9\u5f62\u53ef\u4ee5\u8bbe\u7f6e\u4e3a\u53ef\u5207\u5272\u3002"
                                            .length()) > 56 && textScroll + 56 <= length + 8) {
                                        break;
                                    }
                                    textScroll -= 8;
                                    break editor;
                                }
                            case -1:
                                textScroll -= 8;
                                if (textScroll < 0) {
                                    textScroll = 0;
                                    break editor;
                                }
                                break;
                            default:
                                break;
                        }
                        break screen;
                    default:
                        break;
                }
                return;
            case 23:
                switch (keyCode) {
                    case -7:
                        handleKey((byte) 1);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        handleKey((byte) 1);
                        // This screen only records the choice and never starts or stops
                        // audioHandler.
                        hasBgm = optionCursor == 0;
                        break screen;
                    case -2:
                    case 56:
                        optionCursor = 1;
                        break screen;
                    case -1:
                    case 50:
                        optionCursor = 0;
                        break screen;
                    default:
                        break;
                }
                return;
            case 24:
                switch (keyCode) {
                    case -7:
                        handleKey((byte) 17);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        handleKey((byte) 17);
                        // The old hasBgm is compared with the new choice before it is overwritten,
                        // so audio starts or stops only when the setting actually changes.
                        if (hasBgm && optionCursor == 1) {
                            audioHandler.stop();
                        }
                        if (!hasBgm && optionCursor == 0) {
                            audioHandler.play();
                        }
                        hasBgm = optionCursor == 0;
                        break screen;
                    case -2:
                    case 56:
                        optionCursor = 1;
                        break screen;
                    case -1:
                    case 50:
                        optionCursor = 0;
                        break screen;
                    default:
                        break;
                }
                return;
            // Keys are ignored on this screen.
            case 106:
                return;
            default:
                break;
        }
    }
}
