package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.BTB;

/**
 * A canvas that runs the game loop. Screen state, level and score are kept in static fields, so
 * they are shared by every instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public boolean running = false;
    public static GameCanvas instance = null;
    public static byte MAX_ITEMS = 27;
    private long elapsedTime = 0;
    public static byte frameDelay = 20;
    private BTB midlet = null;
    public static int scoreCount = 0;
    public static byte screenState = 2;
    private long lastTick = 0;
    private long elapsedTime2 = 0;
    public static long timeLimit = 500900;
    private long elapsedTime3 = 0;
    private boolean ballMoving = false;
    private byte phase = 0;
    private boolean dragging = false;
    private int frameCounter = 0;
    private int ballStartX = 0;
    private int ballStartY = 0;
    /**
     * Holds the stroke as start x, start y, end x, end y.
     */
    private int[] ballPos = new int[4];
    private byte dragCount = 0;
    private int hitCount = 0;
    private int moveStep = 1;
    private boolean changed = false;
    public static byte levelIndex = 0;
    private int keyState = 0;
    /**
     * Gravity is +20 on y, which points down the screen because screen y grows downward.
     */
    public SteppingWorld board = new SteppingWorld(new Vector2(0.0F, 20.0F), 4, new BodyParams(20, 5));
    public boolean continueSaved;
    private Body ballBody = null;
    private Body goal = null;
    private Body pressed = null;
    private byte aimValue = 0;
    private byte countB = 0;
    private byte menuIndex2 = 0;
    public boolean active = false;
    private byte index = 0;
    private byte cursorPos = 0;
    private byte index2 = 0;
    public static boolean invertDrag = false;
    private boolean finished = false;
    private byte menuState = 0;
    private long menuTimer = 0;
    private long lastPressTime = 0;
    private long accumulated = 0;
    private boolean ballInPlay2 = false;
    private int counter = 0;
    private boolean resetFlag = false;
    private boolean gameStarted = false;
    private boolean advance = false;
    private byte actionType = 0;
    private boolean queueFlushed = false;
    private byte[] commandBuffer = new byte[10];
    private boolean anyRemoved = false;
    private byte bufferLen = 0;
    private byte endingStage = 0;
    private boolean allLevelsDone = false;
    public byte inputMode = 0;
    private byte pendingRemovals = 0;
    private int[] removeQueue = new int[12];
    private boolean strokeFired = false;
    private boolean ballVisible = false;
    private boolean panelActive = false;
    private int ballX = 0;
    private int animOffset = 0;
    private byte animState = 0;
    private boolean firstRun = true;
    private static final byte[] limits = {2, 2, 4, 10, 1, 1, 1};
    private byte cursor = 0;
    public static byte selectedLevel = 0;
    private Image iconA = null;
    private Image backdrop = null;
    private Image ballImage = null;
    private Image levelImage = null;
    private Image ballSmallImage = null;
    private Image finishSmallImage = null;
    private boolean lastLevelFlag;
    public int scoreBoardX = 0;
    public boolean ballInPlay = false;

    /**
     * Advances one frame of the screen state machine selected by screenState. Most states return
     * early once their panel animation has taken the frame.
     */
    private final void updateState() {
        switch (screenState) {
            case -1:
                // Images are loaded only on the first frame in this state. That frame returns
                // without doing anything else.
                if (firstRun) {
                    loadImages();
                    firstRun = false;
                    return;
                }
                break;

            case 0: {
                // Counting from 0, the value reaches 61 and falls in the 60..80 band, so it resets
                // to 0 and clears lastPressTime once every 61 frames. The other bands change
                // nothing. A value already at 80 or more is never reset.
                scoreBoardX++;
                if (scoreBoardX > 0 && scoreBoardX < 20) {
                    break;
                }
                if (scoreBoardX > 20 & scoreBoardX < 40) {
                    break;
                }
                if (scoreBoardX > 40 & scoreBoardX < 60) {
                    break;
                }
                if (scoreBoardX > 60 & scoreBoardX < 80) {
                    lastPressTime = 0;
                    scoreBoardX = 0;
                    break;
                }
                break;
            }

            case 1: {
                if (panelActive) {
                    frameCounter++;
                    expandPanel();
                    return;
                }
                break;
            }

            case 2: {
                if (panelActive) {
                    expandPanel();
                } else {
                    // The counter wraps from 99999 to 0 rather than growing without bound. The
                    // System.gc() check below therefore fires at 0, 30000, 60000 and 90000, and
                    // again at 0 only 10000 frames after that.
                    frameCounter = ++frameCounter < 100000 ? frameCounter : 0;
                    int tappedItem = 0;
                    boolean roundOver = false;

                    if (ballInPlay2) {
                        if (!active) {
                            // While a stroke is in play but the game is not active, the whole
                            // frame is skipped, including input, physics and the periodic
                            // System.gc().
                            break;
                        }
                        if (menuIndex2 == 0) {
                            // lastPressTime is reset every frame in both branches below, so
                            // accumulated is the sum of frame intervals since the stroke started.
                            // elapsedTime is the unbroken time spent at the target and drops to 0
                            // as soon as the target is left.
                            accumulated += System.currentTimeMillis() - lastPressTime;
                            if (isAtTarget()) {
                                elapsedTime += System.currentTimeMillis() - lastPressTime;
                                lastPressTime = System.currentTimeMillis();
                            } else {
                                elapsedTime = 0;
                                lastPressTime = System.currentTimeMillis();
                            }
                            menuTimer = 3100 - accumulated;
                            // The window ends after 3100 ms in total, or after 3100 ms
                            // continuously at the target, whichever comes first. Flipping finished
                            // here decides which counter the 10900 ms timeout below decrements
                            // next.
                            if (menuTimer <= 0 || elapsedTime >= 3100) {
                                finished = !finished;
                                ballInPlay2 = false;
                                gameStarted = true;
                                lastPressTime = System.currentTimeMillis();
                                elapsedTime = 0;
                                roundOver = checkCountdownDone();
                            }
                        }
                    }
                    // move the cursor with the held directions, undoing the step when it lands outside
                    if (invertDrag) {
                        changed = false;
                        keyState = KeyFlags.getFlags();
                        // Bits 1 and 2 move up and down, and bits 4 and 8 move left and right.
                        // Opposing bits held together cancel out, but still count as movement for
                        // acceleration.
                        if ((keyState & 1) != 0) {
                            ballStartY -= moveStep;
                            changed = true;
                        }
                        if ((keyState & 2) != 0) {
                            ballStartY += moveStep;
                            changed = true;
                        }
                        if ((keyState & 4) != 0) {
                            ballStartX -= moveStep;
                            changed = true;
                        }
                        if ((keyState & 8) != 0) {
                            ballStartX += moveStep;
                            changed = true;
                        }
                        // The undo reverses exactly the steps just taken, with the same moveStep,
                        // so the cursor returns to its last inside position. This must run before
                        // moveStep is changed below, or the undo would use a different step size.
                        if (UiUtil.isOutside((float) ballStartX, (float) ballStartY)) {
                            if ((keyState & 1) != 0) {
                                ballStartY += moveStep;
                            }
                            if ((keyState & 2) != 0) {
                                ballStartY -= moveStep;
                            }
                            if ((keyState & 4) != 0) {
                                ballStartX += moveStep;
                            }
                            if ((keyState & 8) != 0) {
                                ballStartX -= moveStep;
                            }
                        }
                        // speed up while a direction stays held
                        if (changed) {
                            hitCount++;
                            // moveStep never exceeds 10, so the divisor is at least 1 and never
                            // zero. Starting from 2, a held direction needs 9 frames to reach 4,
                            // then 7 to reach 6, 5 to reach 8 and 3 to reach 10. From the initial
                            // step of 1 the sequence is 1, 3, 5, 7, 9, then clamps at 10.
                            if ((hitCount % (11 - moveStep)) == 0) {
                                moveStep = (moveStep + 2) < 10 ? (moveStep + 2) : 10;
                                hitCount = 0;
                            }
                        } else {
                            // Releasing every direction resets the step to 2, not to the initial
                            // 1.
                            moveStep = 2;
                            hitCount = 0;
                        }
                    }
                    // the first two presses mark the start and end of a stroke
                    if (dragging) {
                        switch (dragCount) {
                            case 0:
                                ballPos[0] = ballStartX;
                                ballPos[1] = ballStartY;
                                break;
                            case 1:
                                ballPos[2] = ballStartX;
                                ballPos[3] = ballStartY;
                                break;
                            default:
                                break;
                        }
                        if (++dragCount >= 2) {
                            // simulateStroke runs even when active is false. Only the state
                            // changes that follow depend on active.
                            if (simulateStroke(false, null, 0) && active) {
                                ballInPlay2 = true;
                                gameStarted = false;
                                resetFlag = true;
                                switch (menuIndex2) {
                                    case 0: {
                                        lastPressTime = System.currentTimeMillis();
                                        accumulated = 0;
                                        break;
                                    }
                                    case 1: {
                                        strokeFired = true;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            dragCount = 0;
                        }
                        dragging = false;
                    }

                    if (active) {

                        switch (menuIndex2) {
                            case 0: {
                                if (gameStarted) {
                                    // This is a 10900 ms limit counted from lastPressTime. On
                                    // expiry the side picked by finished loses one from aimValue
                                    // or countB. That happens before checkCountdownDone runs and
                                    // before finished flips.
                                    menuTimer = 10900 - (System.currentTimeMillis() - lastPressTime);
                                    if (menuTimer <= 0) {
                                        dragCount = 0;
                                        if (finished) {
                                            aimValue--;
                                        } else {
                                            countB--;
                                        }
                                        roundOver = checkCountdownDone();
                                        finished = !finished;
                                        lastPressTime = System.currentTimeMillis();
                                        menuTimer = 0;
                                    }
                                }
                                boolean flushed = false;
                                // Entries are handed over from the highest index down.
                                // pendingRemovals is decremented before the call, so with 3
                                // pending the indices passed are 2, 1, then 0.
                                while (pendingRemovals > 0) {
                                    pendingRemovals--;
                                    simulateStroke(true, removeQueue, pendingRemovals);
                                    flushed = true;
                                }
                                if (flushed) {
                                    queueFlushed = true;
                                }
                                // The world is advanced four times per frame. The pool is cleared
                                // after every step, so no pooled vector may be kept across a step.
                                for (int iter = 0; iter < 4; iter++) {
                                    board.stepFrame();
                                    VectorPool.clear();
                                }
                                // When actionType is 1 and ballBody does not touch goal, there is
                                // no break, so execution continues into the case 0 checks.
                                switch (actionType) {
                                    case 1:
                                        if (CircleContactResolver.canCollide(ballBody, goal)) {
                                            handleKey((byte) 5);
                                            if (finished) {
                                                menuState = 1;
                                                return;
                                            }
                                            menuState = 2;
                                            return;
                                        }
                                    case 0: {
                                        BodyList bodyList = board.bodies;
                                        for (int idx = 0; idx < bodyList.size(); idx++) {
                                            Body body;
                                            // A break inside this loop only leaves the for loop.
                                            // The switch then ends at the break below, and
                                            // writeGameState still runs this frame.
                                            if (!(body = bodyList.get(idx)).isSettled() && isBelowLimit((Vector2) body.position)) {
                                                if (body.equals(ballBody)) {
                                                    handleKey((byte) 5);
                                                    if (finished) {
                                                        menuState = 2;
                                                        break;
                                                    }
                                                    menuState = 1;
                                                    break;
                                                }
                                                bodyList.remove(body);
                                                // The recorded value is the body's position in the
                                                // list at the moment of removal. commandBuffer holds
                                                // 10 entries.
                                                commandBuffer[bufferLen] = (byte) idx;
                                                bufferLen++;
                                                anyRemoved = true;
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                writeGameState();
                                break;
                            }
                            case 1: {
                                if (!finished) {
                                    saveGameState();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // roundOver may have been set early in the frame. It is acted on only
                        // here, after the stroke, physics and state write for this frame have
                        // completed.
                        if (roundOver) {
                            handleKey((byte) 5);
                            return;
                        }
                    } else {
                        // elapsedTime2 accumulates wall-clock time. timeLimit shows the rest of
                        // elapsedTime3 in whole seconds, floored at 0. For example, 60000 minus
                        // 45500 shows 14.
                        elapsedTime2 += System.currentTimeMillis() - lastTick;
                        lastTick = System.currentTimeMillis();
                        timeLimit = elapsedTime3 - elapsedTime2;
                        timeLimit = timeLimit >= 0 ? timeLimit / 1000 : 0;
                        if (ballInPlay) {
                            break;
                        }
                        for (int i = 0; i < 4; i++) {
                            board.stepFrame();
                            VectorPool.clear();
                        }
                        // Each touch of pressed while phase is above 0 subtracts 10000 ms from the
                        // elapsed time, adding 10 s to the display. phase caps how many times this
                        // can happen.
                        if (phase > 0 && CircleContactResolver.canCollide(pressed, ballBody)) {
                            phase--;
                            elapsedTime2 -= 10000;
                        }
                        if (CircleContactResolver.canCollide(ballBody, goal)) {
                            UiUtil.enabledFlags[levelIndex] = true;
                            // offFlags is set to 1 only when every phase bonus was used up before
                            // the goal was reached.
                            UiUtil.offFlags[levelIndex] = (byte) (phase == 0 ? 1 : 0);
                            if (allStagesUnlocked()) {
                                handleKey((byte) 3);
                                if (isQualifying()) {
                                    midlet.dis.setCurrent(midlet.formTopScore);
                                } else {
                                    reset();
                                }
                                continueSaved = false;
                                return;
                            }
                            handleKey((byte) 5);
                            // levelIndex is also the index into the UiUtil flag arrays. Reaching
                            // MAX_ITEMS ends the run instead of advancing.
                            if (levelIndex + 1 >= MAX_ITEMS) {
                                allLevelsDone = true;
                                endingStage = 1;
                            }
                        }
                        if (continueSaved) {
                            setScreenState(levelIndex);
                        }
                    }

                    if (frameCounter % 30000 == 0) {
                        System.gc();
                    }
                }
                break;
            }
            case 3: {
                frameCounter = ++frameCounter < 100000 ? frameCounter : 0;
                if (continueSaved) {
                    continueSaved = false;
                    setScreenState(0);
                    return;
                }
                break;
            }
            case 5: {
                if (active) {
                    writeGameState();
                    return;
                }
                if (ballMoving) {
                    // Both paths advance levelIndex and clear the pool before switching to the
                    // loading state 11. The notice flag is set only when lastLevelFlag is set or
                    // the next index would reach 100.
                    if (!lastLevelFlag) {
                        if (levelIndex + 1 < 100) {
                            ballMoving = false;
                            levelIndex++;
                            VectorPool.clear();
                            handleKey((byte) 11);
                            return;
                        }
                    }
                    ballMoving = false;
                    levelIndex++;
                    VectorPool.clear();
                    handleKey((byte) 11);
                    Notice.levelDone = 1;
                    return;
                }
                break;
            }
            case 6:
                return;
            case 7:
                return;
            case 9: {
                frameCounter++;
                if (panelActive) {
                    collapsePanel();
                    return;
                }
                break;
            }

            case 11: {
                if (active && menuIndex2 == 1) {
                    return;
                }
                // slide out, load over a few frames, then slide back in
                switch (animState) {
                    // The screen slides out at 16 pixels per frame until the offset reaches 0. It
                    // then spends four frames loading and slides back in at 16 pixels per frame.
                    // From an offset of 64, the slide out takes 4 frames.
                    case 0: {
                        animOffset -= 16;
                        if (animOffset <= 0) {
                            animState = 1;
                            animOffset = 0;
                        }
                        break;
                    }
                    case 1: {
                        if (counter < 4) {
                            // Loading frames 0 and 2 collect garbage. Frame 1 starts the level
                            // only when inputMode is 5 and otherwise collects garbage. Frame 3
                            // does nothing.
                            switch (counter) {
                                case 0:
                                case 2:
                                    System.gc();
                                    break;
                                case 1:
                                    if (inputMode == 5) {
                                        startLevel();
                                        break;
                                    }
                                    System.gc();
                                    break;
                                default:
                                    break;
                            }
                            counter++;
                            break;
                        } else {
                            ballVisible = true;
                            counter = 0;
                            animState = 2;
                            break;
                        }
                    }
                    case 2: {
                        animOffset += 16;
                        // The slide-in ends, and control passes to state 2, once the offset passes
                        // ballX minus 8.
                        if (animOffset > ballX - 8) {
                            handleKey((byte) 2);
                            ballVisible = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (active) {
                    writeGameState();
                    return;
                }
                break;
            }

            case 13: {
                if (panelActive) {
                    frameCounter++;
                    collapsePanel();
                    return;
                }
                break;
            }

            case 14: {
                if (panelActive) {
                    frameCounter++;
                    collapsePanel();
                    return;
                }
                break;
            }

            case 16: {
                if (panelActive) {
                    frameCounter++;
                    collapsePanel();
                    return;
                }
                break;
            }
            case 17:
                if (panelActive) {
                    collapsePanel();
                    return;
                }
                break;

            case 18: {
                frameCounter = ++frameCounter < 100000 ? frameCounter : 0;
                System.gc();
                break;
            }

            case 19: {
                switch (cursor) {
                    case 0:
                    case 1:
                    case 2:
                        return;
                    // This follows the same input and stroke rules as state 2, without the timed
                    // turns. Touching the goal marks pressedFlags for selectedLevel and saves the
                    // slot. It also moves cursor to 4, so later frames here return at once.
                    case 3: {
                        frameCounter = ++frameCounter < 100000 ? frameCounter : 0;
                        int tappedItem = 0;
                        if (ballInPlay2) {
                            return;
                        }
                        // move the cursor with the held directions, undoing the step when it lands outside
                        if (invertDrag) {
                            changed = false;
                            keyState = KeyFlags.getFlags();
                            if ((keyState & 1) != 0) {
                                ballStartY -= moveStep;
                                changed = true;
                            }
                            if ((keyState & 2) != 0) {
                                ballStartY += moveStep;
                                changed = true;
                            }
                            if ((keyState & 4) != 0) {
                                ballStartX -= moveStep;
                                changed = true;
                            }
                            if ((keyState & 8) != 0) {
                                ballStartX += moveStep;
                                changed = true;
                            }
                            if (UiUtil.isOutside((float) ballStartX, (float) ballStartY)) {
                                if ((keyState & 1) != 0) {
                                    ballStartY += moveStep;
                                }
                                if ((keyState & 2) != 0) {
                                    ballStartY -= moveStep;
                                }
                                if ((keyState & 4) != 0) {
                                    ballStartX += moveStep;
                                }
                                if ((keyState & 8) != 0) {
                                    ballStartX -= moveStep;
                                }
                            }
                            // speed up while a direction stays held
                            if (changed) {
                                hitCount++;
                                if ((hitCount % (11 - moveStep)) == 0) {
                                    moveStep = (moveStep + 2) < 10 ? (moveStep + 2) : 10;
                                    hitCount = 0;
                                }
                            } else {
                                moveStep = 2;
                                hitCount = 0;
                            }
                        }
                        // the first two presses mark the start and end of a stroke
                        if (dragging) {
                            switch (dragCount) {
                                case 0:
                                    ballPos[0] = ballStartX;
                                    ballPos[1] = ballStartY;
                                    break;
                                case 1:
                                    ballPos[2] = ballStartX;
                                    ballPos[3] = ballStartY;
                                    break;
                                default:
                                    break;
                            }
                            if (++dragCount >= 2) {
                                if (simulateStroke(false, null, 0) && active) {
                                    ballInPlay2 = true;
                                    gameStarted = false;
                                    resetFlag = true;
                                    switch (menuIndex2) {
                                        case 0: {
                                            lastPressTime = System.currentTimeMillis();
                                            accumulated = 0;
                                            break;
                                        }
                                        case 1: {
                                            strokeFired = true;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                                dragCount = 0;
                            }
                            dragging = false;
                        }

                        if (ballInPlay) {
                            return;
                        }
                        for (int i = 0; i < 4; i++) {
                            board.stepFrame();
                            VectorPool.clear();
                        }
                        if (phase > 0 && CircleContactResolver.canCollide(pressed, ballBody)) {
                            phase--;
                            elapsedTime2 -= 10000;
                        }
                        if (CircleContactResolver.canCollide(ballBody, goal)) {
                            UiUtil.pressedFlags[selectedLevel] = true;
                            index = 0;
                            cursor = 4;
                            handleKey((byte) 19);
                            saveSlot();
                        }
                        if (continueSaved) {
                            setScreenState(levelIndex);
                        }
                        if (frameCounter % 30000 == 0) {
                            System.gc();
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            default:
                break;
        }
    }

    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        // The clip is widened first so the fill covers the full 240 by 320 area whatever clip was
        // left by earlier drawing.
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
    }

    private final void drawBackground(Graphics graphics) {
        // Anchor 20 is TOP | LEFT. levelBoxes stores x,y pairs, and index << 1 selects the pair
        // for index.
        graphics.drawImage(backdrop, 0, 0, 20);
        graphics.drawImage(ballImage, UiUtil.levelBoxes[index << 1], UiUtil.levelBoxes[(index << 1) + 1], 20);
        // Anchor 3 is HCENTER | VCENTER, and 120,160 is the centre of the 240 by 320 screen.
        graphics.drawImage(levelImage, 120, 160, 3);
    }


    private void drawMark(Graphics graphics, byte kind, int x, int y, int fill, int inner) {
        switch (kind) {
            case 0: {
                // This is a 15 pixel shape with a 2 pixel border in fill. The inner size 11 is 15
                // minus 2 on each side.
                UiUtil.fillRect(graphics, x, y, 15, 15, fill);
                UiUtil.fillRect(graphics, x + 2, y + 2, 11, 11, inner);
                break;
            }
            case 1:
                UiUtil.fillCircleCorner(graphics, x, y, 15, fill);
                UiUtil.fillCircleCorner(graphics, x + 2, y + 2, 11, inner);
                return;
            case 2:
                graphics.drawImage(iconA, x, y, 20);
                return;
            case 3:
                graphics.drawImage(ballSmallImage, x, y, 20);
                return;
            case 4:
                graphics.drawImage(finishSmallImage, x, y, 20);
                return;
            // Any other kind draws nothing.
            default:
                return;
        }
    }


    // two stacked boxes, the upper one with a plus and the lower one with a minus
    private static void drawIcon(Graphics graphics, int x, int y) {
        int offset = 0;
        UiUtil.fillRect(graphics, x, y, 10, 10, 0xCCCCCC);
        UiUtil.drawRect(graphics, x, y, 10, 10, 0x000000);
        // The lower box starts 13 pixels down, leaving a 3 pixel gap below the 10 pixel upper box.
        int y2 = y + 13;
        UiUtil.fillRect(graphics, x, y2, 10, 10, 0xCCCCCC);
        UiUtil.drawRect(graphics, x, y2, 10, 10, 0x000000);

        // The 6 by 2 and 2 by 6 bars cross at the centre of the 10 pixel box to form the plus. The
        // lower box gets only the horizontal bar.
        UiUtil.fillRect(graphics, x + 2, y + 4, 6, 2, 0x000000);
        UiUtil.fillRect(graphics, x + 4, y + 2, 2, 6, 0x000000);
        UiUtil.fillRect(graphics, x + 2, y2 + 4, 6, 2, 0x000000);
    }
}
