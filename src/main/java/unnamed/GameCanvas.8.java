package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public boolean running = false;
    private boolean exitRequested = false;
    private long elapsedTime = 0L;
    public static byte frameDelay = 20;
    /**
     * Computed once when the class loads, so changing frameDelay later leaves this period
     * unchanged. 1000 / 20 gives 50 ms per frame. A frameDelay below 8 would give more than 127,
     * and the byte cast would turn it negative.
     */
    public static byte frameDelay2 = (byte) (1000 / frameDelay);
    public static byte screenState = 2;
    private long elapsedTime3 = 0L;
    private byte phase = 0;
    private int ballStartX = 0;
    private int ballStartY = 0;
    private int[] ballPos = new int[4];
    private byte dragCount = 0;
    public static byte levelIndex = 0;
    private long startTime = 0L;
    private long idleTime = 0L;
    public static boolean initialized = false;
    public static boolean stopRequested = false;
    public static boolean debugMode = false;
    public SteppingWorld board = new SteppingWorld(new Vector2(0.0F, 20.0F), 4, new BodyParams(20, 5));
    public Thread gameThread = null;
    private byte countB = 0;
    private byte menuIndex2 = 0;
    public boolean active = false;
    private byte cursorPos = 0;
    public static boolean invertDrag = false;
    private boolean finished = false;
    private byte menuState = 0;
    private long menuTimer = 0L;
    private long lastPressTime = 0L;
    private boolean ballInPlay2 = false;
    private int counter = 0;
    private boolean resetFlag = false;
    private boolean gameStarted = false;
    private boolean deferred = false;
    private byte actionType = 0;
    private boolean flagT = false;
    private boolean changed = false;
    private byte[] commandBuffer = new byte[10];
    private boolean anyRemoved = false;
    private byte bufferLen = 0;
    public byte inputMode = 0;
    private byte pendingRemovals = 0;
    private boolean flag = false;
    private int cutStartX = 0;
    private int cutStartY = 0;
    private int iconW = 10;
    private int iconH = 50;
    private static float scale = 1.5F;
    /**
     * The initial scale of 1.5 matches index 0. advanceScale steps before reading, so its first
     * call switches to 2.0.
     */
    private static final float[] scaleFactors = { 1.5F, 2.0F }; 
    private byte scaleIndex = 0;
    private int ballRadius = 20;
    private boolean ballHit = false;
    private boolean ballVisible = false;
    private int aimAngle = 0;
    private int aimPower = 0;
    private int ballY = 0;
    private int animOffset = 0;
    private byte animState = 0;
    private int animPhase = 0;
    private int penalty = 0;
    private byte cursor = 0;
    public StageCanvas menuForm = null;
    private Image iconA = null;
    private Image backdrop = null;
    private Image ballImage = null;
    private Image levelImage = null;
    private Image bladeEnd = null;
    private Image[] backgroundImages = new Image[18];
    private Image cursorImage = null;
    private Image ballImage2 = null;
    private Image currentNextImage2 = null;
    private Image ballImage3 = null;
    private Image aimImage = null;
    private Image numberImage = null;
    private Image[] ballImages = new Image[4];
    private Image[] ballImages2 = new Image[4];
    private Image centerImage = null;
    private Image checkBtn = null;
    private Image selectLevelImage = null;
    private Image selectLevelNextImage = null;
    private Image badgeImage = null;
    private Image extraImage = null;
    private Image extraImage2 = null;
    private Image overlayImage = null;
    private Image bannerImage = null;
    public boolean hasBgm;
    public boolean exiting;
    public AudioHandler audioHandler = null;
    private Image adImage = null;
    public boolean ballInPlay = false;
    private Image exitBg;
    public static final String[] menuLabels = { "更多精彩游戏", "尽在游戏频道", "games.example" };

    /**
     * Does nothing while active is set. Each switch moves penalty by -9 or +9, so going there and
     * back leaves it unchanged.
     */
    private final void advanceScale() {
        if (!active) {
            // Wraps around the factor list, so with two entries the index goes 0, 1, 0, 1.
            scaleIndex = ++scaleIndex < scaleFactors.length ? scaleIndex : (byte) 0;
            scale = scaleFactors[scaleIndex];
            switch (scaleIndex) {
                case 0:
                    aimAngle = 45;
                    aimPower = 40;
                    ballY = 260;
                    animPhase = 0;
                    penalty -= 9;
                    bladeEnd = ballImages2[0];
                    ballImage3 = ballImages2[1];
                    ballImage2 = ballImages[0];
                    currentNextImage2 = ballImages[1];
                    break;
                case 1:
                    aimAngle = 0;
                    aimPower = 0;
                    ballY = 294;
                    animPhase = 1;
                    penalty += 9;
                    bladeEnd = ballImages2[2];
                    ballImage3 = ballImages2[3];
                    ballImage2 = ballImages[2];
                    currentNextImage2 = ballImages[3];
                    break;
                default:
                    break;
            }
            // Base sizes are scaled and truncated. A base of 15 gives 22 at 1.5 (from 22.5) and 30
            // at 2.0.
            cutStartX = (int) (UiUtil.sizes[0] * scale);
            cutStartY = (int) (UiUtil.sizes[1] * scale);
            iconW = (int) (UiUtil.yPositions[0] * scale);
            iconH = (int) (UiUtil.yPositions[1] * scale);
        }
    }

    public final void keyReleased(int keyCode) {
        if (screenState == 2) {
            // Releases are ignored while ballInPlay2 is set, so flags set during that time stay
            // set.
            if (ballInPlay2) return;
            if (invertDrag && ballInPlay) {
                KeyFlags.removeFlag(keyCode);
            }
        }
    }

    /**
     * Item 0 can be selected only before finished is set, and item 1 only after. Any other index
     * is never selectable.
     */
    private final boolean canSelectItem() {
        switch (menuIndex2) {
            case 0:
                if (finished) return false;
                break;
            case 1:
                if (!finished) return false;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * If the canvas was hidden with inputMode 19 and cursor 4, key 19 is replayed when it becomes
     * visible again.
     */
    public final void showNotify() {
        initialized = true;
        exiting = false;
        if (hasBgm) audioHandler.resume();
        if (inputMode == 19 && cursor == 4) {
            handleKey((byte) 19);
        }
    }

    /**
     * exitRequested is handled only once. It is cleared before the stage load picks state 21
     * (success) or 20. Otherwise every state except 1 gets key 18 on hide.
     */
    public final void hideNotify() {
        initialized = false;
        if (hasBgm) audioHandler.pause();
        if (exitRequested) {
            exitRequested = false;
            if (menuForm.loadStages()) {
                screenState = 21;
            } else {
                screenState = 20;
            }
        } else if (screenState != 1) {
            handleKey((byte) 18);
        }
    }

    /**
     * Runs the frame loop until stopRequested is set. Unless debugMode is set, it then clears the
     * stop flag and starts a new thread on this same object, so the loop keeps restarting.
     */
    public final void run() {
        gameStarted = true;
        long timeA = 0L;
        long timeB = 0L;
        if (menuIndex2 == 0) {
            // The press timer is reset only when menu item 0 is selected.
            lastPressTime = System.currentTimeMillis();
        }
        startTime = System.currentTimeMillis();
        idleTime = 0L;
        // This is set to frameDelay (20), so the < 5 exit check below fires only if ballRadius
        // drops during a frame.
        ballRadius = frameDelay;
        while (!stopRequested) {
            long currentTimeMillis = System.currentTimeMillis();
            // While hidden, the loop keeps its pace but does not update or draw.
            if (initialized) {
                updateState();
                repaint();
                serviceRepaints();
            }
            long sleepTime;
            // sleepTime here is the time spent in the frame's work. The sleep fills the rest of
            // the period: 12 ms of work at 50 ms sleeps 38. A frame that runs over still sleeps 1
            // ms to yield.
            if ((sleepTime = System.currentTimeMillis() - currentTimeMillis) < frameDelay2) {
                try {
                    Thread.sleep(frameDelay2 - sleepTime);
                } catch (Exception e) {
                    Exception e1 = e;
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                    Exception e1 = e;
                    e.printStackTrace();
                }
            }
            if (ballRadius < 5) {
                stopRequested = true;
            }
        }
        if (!debugMode) {
            stopRequested = false;
            initialized = true;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Fields are written in a fixed order. flag and deferred are cleared as soon as they are
     * written. When resetFlag is set, it writes 2 in place of dragCount and clears itself.
     */
    private final void saveGameState() {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;
        try {
            try {
                byteStream = new ByteArrayOutputStream();
                dataStream = new DataOutputStream(byteStream);
                dataStream.writeByte(screenState);
                dataStream.writeBoolean(flag);
                flag = false;
                dataStream.writeBoolean(deferred);
                deferred = false;
                dataStream.writeBoolean(ballHit);
                dataStream.writeInt(ballStartX);
                dataStream.writeInt(ballStartY);
                if (resetFlag) {
                    dataStream.writeByte(2);
                    resetFlag = false;
                } else {
                    dataStream.writeByte(dragCount);
                }
                dataStream.writeInt(ballPos[0]);
                dataStream.writeInt(ballPos[1]);
                dataStream.writeInt(ballPos[2]);
                dataStream.writeInt(ballPos[3]);
            } catch (Exception e) {
                Exception e1 = e;
                e.printStackTrace();
            }
        } finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (Exception e1) {
                System.out.println("close stream error");
                e1.printStackTrace();
            }
        }
    }

    /**
     * Every layout starts with the screenState byte, and the rest depends on that state. States
     * other than 2, 5, 11 and 12 write nothing.
     */
    private final void writeGameState() {
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;
        try {
            try {
                byteStream = new ByteArrayOutputStream();
                dataStream = new DataOutputStream(byteStream);
                switch (screenState) {
                    case 2:
                        dataStream.writeByte(screenState);
                        dataStream.writeByte(countB);
                        dataStream.writeBoolean(finished);
                        dataStream.writeBoolean(ballInPlay2);
                        dataStream.writeBoolean(gameStarted);
                        // menuTimer is stored truncated to int.
                        dataStream.writeInt((int) menuTimer);
                        if (finished) {
                            dataStream.writeBoolean(ballHit);
                            dataStream.writeInt(ballStartX);
                            dataStream.writeInt(ballStartY);
                            if (resetFlag) {
                                dataStream.writeByte(2);
                                resetFlag = false;
                            } else if (dragCount < 2) {
                                dataStream.writeByte(dragCount);
                            } else {
                                dataStream.writeByte(0);
                            }
                            dataStream.writeInt(ballPos[0]);
                            dataStream.writeInt(ballPos[1]);
                            dataStream.writeInt(ballPos[2]);
                            dataStream.writeInt(ballPos[3]);
                        }
                        dataStream.writeBoolean(changed);
                        if (changed) {
                            // flag must be cleared before the check below so a changed board
                            // always writes its body list.
                            flag = false;
                            changed = false;
                        }
                        // -99 terminates each list in the stream
                        if (anyRemoved) {
                            // Commands are written from last to first.
                            for (int i = bufferLen - 1; i >= 0; i--) {
                                dataStream.writeByte(commandBuffer[i]);
                            }
                            dataStream.writeByte(-99);
                            bufferLen = 0;
                            anyRemoved = false;
                        } else {
                            dataStream.writeByte(-99);
                        }
                        if (!flag) {
                            BodyList bodyList;
                            int bodyCount = (bodyList = board.bodies).size();
                            // Each non-static body is written as its index byte followed by x, y
                            // and angle floats. Static bodies are skipped, so indices can have
                            // gaps. The index must stay below 128 so its byte can never be read as
                            // the -99 terminator.
                            for (int i = 0; i < bodyCount; i++) {
                                Body body;
                                if (!((body = bodyList.get(i)) instanceof StaticBody)) {
                                    dataStream.writeByte((byte) i);
                                    dataStream.writeFloat(body.position.x);
                                    dataStream.writeFloat(body.position.y);
                                    dataStream.writeFloat(body.angle);
                                }
                            }
                        }
                        // This ends the body list, and it is written even when the list is
                        // skipped.
                        dataStream.writeByte(-99);
                        break;
                    case 5:
                        dataStream.writeByte(screenState);
                        dataStream.writeByte(menuState);
                        break;
                    case 11:
                        dataStream.writeByte(screenState);
                        dataStream.writeByte(animState);
                        dataStream.writeInt(animOffset);
                        dataStream.writeInt(counter);
                        dataStream.writeBoolean(ballVisible);
                        break;
                    case 12:
                        dataStream.writeByte(screenState);
                        dataStream.writeByte(actionType);
                        dataStream.writeBoolean(flagT);
                        if (flagT) {
                            // levelIndex is reset before writing, so the stored value is always 0.
                            levelIndex = 0;
                            dataStream.writeByte(levelIndex);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Exception e1 = e;
                e.printStackTrace();
            }
        } finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (Exception e1) {
                System.out.println("close stream error");
                e1.printStackTrace();
            }
        }
    }

    /**
     * Drops image references for the given screen code and then always calls System.gc(), even for
     * unknown codes. Code 2 nulls the backgroundImages array itself, so it has to be recreated
     * before it is indexed again.
     */
    private final void clearImages(byte code) {
        switch (code) {
            case 1:
                System.out.println("clear menu");
                backdrop = null;
                levelImage = null;
                ballImage = null;
                break;
            case 2:
                System.out.println("clear game");
                iconA = null;
                numberImage = null;
                cursorImage = null;
                aimImage = null;
                extraImage = null;
                extraImage2 = null;
                bladeEnd = null;
                ballImage3 = null;
                backgroundImages = null;
                break;
            case 5:
                System.out.println("clear win");
                selectLevelImage = null;
                selectLevelNextImage = null;
                badgeImage = null;
                ballImage = null;
                break;
            case 11:
                System.out.println("clear loading");
                ballImage2 = null;
                currentNextImage2 = null;
                break;
            case 15:
                System.out.println("clear check");
                centerImage = null;
                checkBtn = null;
                ballImage = null;
                break;
            case 16:
                System.out.println("clear teach");
                bannerImage = null;
                break;
            case 23:
            case 24:
                System.out.println("clear setting");
                adImage = null;
                overlayImage = null;
                break;
        }
        System.gc();
    }

    private void drawExitDialog(Graphics graphics) {
        // Layout assumes a fixed 240x320 screen. Anchor 17 is HCENTER|TOP, 24 is RIGHT|TOP and 0
        // is top-left.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(exitBg, 0, 0, 0);
        graphics.setColor(0xffffff);
        graphics.drawString("确定退出吗？", 120, 160, 17);
        // Placing the top of the text one font height above the bottom edge puts soft-key labels
        // flush with the screen's bottom corners.
        graphics.drawString("是", 0, 320 - UiUtil.smallFontHeight, 0);
        graphics.drawString("否", 240, 320 - UiUtil.smallFontHeight, 24);
    }

    private void drawMainMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(exitBg, 0, 0, 0);
        // Rows use anchor 33 (HCENTER|BOTTOM) and start just above the center. With a 16-pixel
        // font, the rows end at y = 134, 153 and 172.
        int y = 160 - UiUtil.smallFontHeight - 10;
        graphics.setColor(0xffffff);
        for (int index = 0; index < menuLabels.length; index++) {
            graphics.drawString(menuLabels[index], 120, y, 33);
            y += UiUtil.smallFontHeight + 3;
        }
        graphics.drawString("确定", 0, 320 - UiUtil.smallFontHeight, 0);
        graphics.drawString("退出", 240, 320 - UiUtil.smallFontHeight, 24);
    }

    /**
     * Unlike the other screens, this one draws black text on a white background.
     */
    private static void drawConnecting(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawString("网络连接中......", 120, 160, 17);
    }
}
