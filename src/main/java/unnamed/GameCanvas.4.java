package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.BTB;

/**
 * A 240 x 320 canvas whose paint draws the screen chosen by the static screenState, then the
 * shared HUD and soft-key labels.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public boolean running = false;
    private  boolean exitRequested = false;
    private  long elapsedTime = 0L;
    public static byte frameDelay = 20;
    private BTB midlet = null;
    /**
     * Scratch buffer for building labels during paint; each use must leave it empty.
     */
    private StringBuffer pathBuffer = new StringBuffer();
    /**
     * Indexes 0 and 1 say whose turn it is; 2 to 4 give the game result.
     */
    private static final String[] turnLabels = {"You turn", "Other turn", "You win", "You lose", "Standoff"};
    /**
     * scoreLabels and bestScores run in parallel: entry i holds the name and score for rank i + 1.
     * Only the first scoreCount entries are drawn.
     */
    public static String[] scoreLabels = new String[5];
    public static int[] bestScores = new int[5];
    public static int scoreCount = 0;

    /**
     * Selects the case drawn by paint; it starts at 2, a play screen.
     */
    public static byte screenState = 2;
    public static long timeLimit = 500900L;
    private long elapsedTime3 = 0L;
    private byte phase = 0;
    private int frameCounter = 0;
    private int ballStartX = 0;
    private int ballStartY = 0;
    /**
     * ballPos[0] and ballPos[1] hold the current aim point.
     */
    private int[] ballPos = new int[4];
    private byte dragCount = 0;
    public static byte levelIndex = 0;
    private long startTime = 0L;
    private long idleTime = 0L;
    private long elapsedSec = 0L;
    private byte aimValue = 0;
    private byte menuIndex2 = 0;
    private String message = null;
    public boolean active = false;
    private byte index = 0;
    private byte buttonState = 0;
    private byte hintIndexA = 0;
    private byte cursorPos = 0;
    public static boolean invertDrag = false;
    private boolean finished = false;
    private byte menuState = 0;
    private long menuTimer = 0L;
    private boolean ballInPlay2 = false;
    private int counter = 0;
    private boolean gameStarted = false;
    private byte actionType = 0;
    private Image backBuffer = null;
    private Graphics backGraphics = null;
    private byte bonusCount = 0;
    private byte confirmIndex = 0;
    private boolean advance = false;
    public byte inputMode = 0;
    private byte scaleIndex = 0;
    private int ballRadius = 20;
    private boolean ballHit = false;
    private int aimAngle = 0;
    private int aimPower = 0;
    private boolean animating = false;
    private int holeX = 0;
    private int holeY = 0;
    private int ballX = 0;
    private int ballY = 0;
    private int animOffset = 0;
    private byte animState = 0;
    private boolean gameOver = false;
    private int animPhase = 0;
    private int retryCount = 0;
    private byte cursor = 0;
    public static byte selectedLevel = 0;
    /**
     * -1 means no result dialog on screen 19; 0 and 1 select the two dialogs.
     */
    private byte lastStageIndex = -1;
    private boolean hasMusic = false;
    private Image backdrop = null;
    private Image ballImage = null;
    private Image menuSheetImage = null;
    /**
     * Indexed by animPhase, so animPhase must stay between 0 and 17.
     */
    private Image[] backgroundImages = new Image[18];
    private Image cursorImage = null;
    private Image ballImage2 = null;
    private Image currentNextImage2 = null;
    private Image aimImage = null;
    private Image centerImage = null;
    private Image selectLevelImage = null;
    private Image selectLevelNextImage = null;
    private Image badgeImage = null;
    private Image extraImage = null;
    private Image extraImage2 = null;
    private Image overlayImage = null;
    private Image frontImage = null;
    private Image bannerImage = null;
    private Image hintImageA = null;
    private Image hintImageB = null;
    private int powerX;
    private int bottomBoundY;
    private boolean lastLevelFlag;
    public boolean exiting;
    private Image adImage = null;
    public boolean ballInPlay = false;
    private boolean adShown;
    private boolean adLoaded;

    /**
     * The order sets priority: exiting wins over the ad state, and both win over gameOver, which
     * draws nothing at all.
     */
    public final void paint(Graphics graphics) {
        if(this.exiting) {
            this.drawConnecting(graphics);
            return;
        }
        if(this.adShown) {
            if(this.adLoaded) {
                this.drawMainMenu(graphics);
                return;
            }
            this.drawExitDialog(graphics);
            return;
        }
        if(this.gameOver) {
            return;
        }
        this.clearScreen(graphics);
        // The label gives a case two ways to finish. "break screens" skips the leaderboard below,
        // while a plain "break" (case 3 and the 13/15 guard) drops into it. Swapping one form for
        // the other changes what the screen shows.
        screens: {
            switch(screenState) {
                case 0:
                    // The clip is reset first so an earlier, narrower clip cannot leave part of
                    // the screen unfilled.
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    break screens;
                case 1:
                    this.drawBackground(graphics);
                    if(this.running) {
                        if(this.animating) {
                            // drawImage anchors used here: 20 is TOP|LEFT, 24 is TOP|RIGHT, 3 is
                            // HCENTER|VCENTER, 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP.
                            graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        } else {
                            graphics.drawImage(this.menuSheetImage, 69, 245, 20);
                        }
                    }
                    break screens;
                case 2:
                    // drawGame renders into backGraphics before backBuffer is copied to the screen
                    // at (aimAngle, aimPower). The background frame goes first so the board covers
                    // it.
                    this.drawGame(this.backGraphics);
                    graphics.drawImage(this.backgroundImages[this.animPhase], 0, 0, 20);
                    graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                    graphics.setClip(0, 0, 240, 320);
                    // The cursor is anchored TOP|RIGHT, so ballX is its right edge.
                    graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                    // While animating, only the sliding sheet is drawn over the board and paint
                    // returns. Neither the HUD nor the soft-key labels appear.
                    if(this.animating) {
                        graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        return;
                    }

                    if(this.scaleIndex == 0) {
                        graphics.drawImage(this.menuSheetImage, 69, 245, 20);
                    }

                    if(this.active) {
                        // With menuIndex2 0, a set finished flag shows turnLabels[0]; with any
                        // other menuIndex2 it shows turnLabels[1]. The two sides read the same
                        // flag with opposite meaning.
                        if(this.menuIndex2 == 0) {
                            if(this.finished) {
                                UiUtil.drawOutlinedString(graphics, turnLabels[0], 238, 2, 24, 0, 16777215, UiUtil.fontPlain0);
                            } else {
                                UiUtil.drawOutlinedString(graphics, turnLabels[1], 238, 2, 24, 0, 16777215, UiUtil.fontPlain0);
                            }
                        } else if(!this.finished) {
                            UiUtil.drawOutlinedString(graphics, turnLabels[0], 238, 2, 24, 0, 16777215, UiUtil.fontPlain0);
                        } else {
                            UiUtil.drawOutlinedString(graphics, turnLabels[1], 238, 2, 24, 0, 16777215, UiUtil.fontPlain0);
                        }

                        if(this.gameStarted) {
                            // Every use of pathBuffer appends, draws, then empties it, so the next
                            // use starts from nothing. menuTimer is in milliseconds, so 12500
                            // shows as 12.
                            this.pathBuffer.append(UiUtil.gameLabels[0]);
                            this.pathBuffer.append(this.menuTimer / 1000L);
                            UiUtil.drawOutlinedString(graphics, this.pathBuffer.toString(), 3, 3, 20, 0, 16777215, UiUtil.fontSmall8);
                            this.pathBuffer.delete(0, this.pathBuffer.length());
                        }
                    }
                    break screens;
                case 3:
                    break;
                case 5:
                    this.drawGame(this.backGraphics);
                    graphics.drawImage(this.backgroundImages[this.animPhase], 0, 0, 20);
                    // scaleIndex 0 limits the board to the 180 x 230 window at (45, 40). The clip
                    // is reset to the full 240 x 320 screen before the cursor is drawn.
                    if(this.scaleIndex == 0) {
                        graphics.setClip(45, 40, 180, 230);
                    }
                    graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                    // When StageCanvas.selectedComment is set, only the badge is drawn, and both
                    // the result text and the choice dialog are skipped. The HUD in the second
                    // switch still runs.
                    if(StageCanvas.selectedComment) {
                        graphics.drawImage(this.badgeImage, 120, 160, 33);
                        break screens;
                    }
                    if(this.active) {
                        // Results are mirrored the same way. menuState 1 shows turnLabels[2] for
                        // menuIndex2 0 but turnLabels[3] for 1, and menuState 3 shows
                        // turnLabels[4] for both. Other menuState values draw no result.
                        switch(this.menuIndex2) {
                            case 0:
                                switch(this.menuState) {
                                    case 1:
                                        UiUtil.drawOutlinedString(graphics, turnLabels[2], 120, 160, 33, 16711680, 16776960, UiUtil.fontBold16);
                                        break;
                                    case 2:
                                        UiUtil.drawOutlinedString(graphics, turnLabels[3], 120, 160, 33, 16711680, 16776960, UiUtil.fontBold16);
                                        break;
                                    case 3:
                                        UiUtil.drawOutlinedString(graphics, turnLabels[4], 120, 160, 33, 16711680, 16776960, UiUtil.fontBold16);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                switch(this.menuState) {
                                    case 1:
                                        UiUtil.drawOutlinedString(graphics, turnLabels[3], 120, 160, 33, 16711680, 16776960, UiUtil.fontBold16);
                                        break;
                                    case 2:
                                        UiUtil.drawOutlinedString(graphics, turnLabels[2], 120, 160, 33, 16711680, 16776960, UiUtil.fontBold16);
                                        break;
                                    case 3:
                                        UiUtil.drawOutlinedString(graphics, turnLabels[4], 120, 160, 33, 16711680, 16776960, UiUtil.fontBold16);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break screens;
                    }
                    graphics.drawImage(this.selectLevelImage, 120, 160, 3);
                    graphics.drawImage(this.badgeImage, 120, 74, 33);
                    // When advance is set, the marker is pinned to the second choice whatever
                    // confirmIndex holds. Otherwise, confirmIndex values other than 0 and 1 draw
                    // no marker.
                    if(!this.advance) {
                        switch(this.confirmIndex) {
                            case 0:
                                graphics.drawImage(this.ballImage, UiUtil.choicePositions[0], UiUtil.choicePositions[1], 20);
                                break;
                            case 1:
                                graphics.drawImage(this.ballImage, UiUtil.choicePositions[2], UiUtil.choicePositions[3], 20);
                                break;
                            default:
                                break;
                        }
                    } else {
                        graphics.drawImage(this.ballImage, UiUtil.choicePositions[2], UiUtil.choicePositions[3], 20);
                    }
                    graphics.drawImage(this.selectLevelNextImage, 120, 84, 17);
                    break screens;
                case 6:
                    UiUtil.drawOutlinedString(graphics, this.message, 120, 160, 17, 16777215, 0, UiUtil.fontBold16);
                    break screens;
                case 7:
                    graphics.drawImage(this.backdrop, 0, 0, 20);
                    graphics.drawImage(this.overlayImage, 120, 160, 3);
                    // sizeRange holds x,y pairs, and buttonState << 1 picks the pair. For example,
                    // buttonState 2 reads entries 4 and 5.
                    graphics.drawImage(this.ballImage, UiUtil.sizeRange[this.buttonState << 1], UiUtil.sizeRange[(this.buttonState << 1) + 1], 20);
                    graphics.drawImage(this.frontImage, 120, 160, 3);
                    break screens;
                case 9: {
                    this.drawBackground(graphics);
                    if(this.animating) {
                        graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        return;
                    }
                    String title = UiUtil.menuMainLabels[1];
                    // Drawing the sheet at y = -26 leaves its top 26 px above the screen.
                    graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                    UiUtil.drawOutlinedString(graphics, title, 120, 50, 17, 0, 16777215, UiUtil.fontBold16);
                    int textY = 50 + (UiUtil.fontBold16.getHeight() + 10);
                    // retryCount is the scroll position for both the text and its scroll bar, so
                    // the two move together.
                    UiUtil.drawWrappedString(graphics, "在游戏菜单中可以修改缩放比例。游戏操作可参见教学关。游戏目标是让蓝色的球接触的红色的目标球。游戏中绿色的物体是固定的，蓝色的物体是可移动的，咖啡色的物体和线是可切割的。游戏中左软键是重置，右软键菜单界面,*号键为放大屏幕,按#键进入切割状态,游戏时间和动作会静止，按确定键或5号键出现起始切点，方向键控制刀的移动，出现的蓝色线为切积木的轨迹，按确定键或5号键完成切刀，如果有多余的刀数还可以在按#键进入切割状态，游戏中在完成切刀后蓝球碰到星星则增加过关积分，碰到红球则通过关卡, 在次过程中有如果有刀数可以进入切割状态，没有则只能等待蓝球停止运动或通过关卡。", 30, textY, 0, this.retryCount, 8, 56, UiUtil.fontSmall8);
                    UiUtil.drawTextScrollBar(graphics, "在游戏菜单中可以修改缩放比例。游戏操作可参见教学关。游戏目标是让蓝色的球接触的红色的目标球。游戏中绿色的物体是固定的，蓝色的物体是可移动的，咖啡色的物体和线是可切割的。游戏中左软键是重置，右软键菜单界面,*号键为放大屏幕,按#键进入切割状态,游戏时间和动作会静止，按确定键或5号键出现起始切点，方向键控制刀的移动，出现的蓝色线为切积木的轨迹，按确定键或5号键完成切刀，如果有多余的刀数还可以在按#键进入切割状态，游戏中在完成切刀后蓝球碰到星星则增加过关积分，碰到红球则通过关卡, 在次过程中有如果有刀数可以进入切割状态，没有则只能等待蓝球停止运动或通过关卡。", 212, textY, 180, this.retryCount, 56, 8);
                    break screens;
                }
                case 10:
                    if(this.menuIndex2 == 0) {
                        String waiting = "等待连接....";
                        UiUtil.fillRect(graphics, 0, 0, 240, 320, 0);
                        // Each bar is 20 px wider than the waiting text.
                        int barWidth = UiUtil.fontPlain0.stringWidth(waiting) + 20;
                        UiUtil.drawGradientBar(graphics, barWidth, 160 - UiUtil.fontPlain0.getHeight() - 10);
                        UiUtil.drawString(graphics, waiting, 120, 160, 33, 16711680, UiUtil.fontPlain0);
                        UiUtil.drawGradientBar(graphics, barWidth, 170);
                        break screens;
                    }

                    if(this.menuIndex2 == 1) {
                        UiUtil.drawString(graphics, UiUtil.modeLabels[1], 120, 160, 17, 16746496, UiUtil.fontBold16);
                    }
                    break screens;
                case 11:
                    this.drawGameOverlay(this.backGraphics);
                    graphics.drawImage(this.backgroundImages[this.animPhase], 0, 0, 20);

                    if(this.scaleIndex == 0) {
                        graphics.setClip(45, 40, 180, 230);
                    }

                    switch(this.animState) {
                        case 0:
                            // In this state the board is copied only when inputMode is 5.
                            if(this.inputMode == 5) {
                                graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                            }

                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.cursorImage, this.animOffset, this.ballY, 24);
                            break;
                        case 1: {
                            int imageX = 0;
                            int imageY = 0;
                            // While counter is below 2, ballImage2 is drawn at a position that
                            // depends on scaleIndex. From 2 on, the board is always copied and
                            // currentNextImage2 is drawn instead.
                            if(this.counter < 2) {
                                if(this.inputMode == 5) {
                                    graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                                }

                                graphics.setClip(0, 0, 240, 320);
                                switch(this.scaleIndex) {
                                    case 0:
                                        imageX = 28;
                                        imageY = 182;
                                        break;
                                    case 1:
                                        imageX = 0;
                                        imageY = 223;
                                        break;
                                    default:
                                        break;
                                }
                                graphics.drawImage(this.ballImage2, imageX, imageY, 20);
                                break;
                            }
                            graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                            graphics.setClip(0, 0, 240, 320);
                            switch(this.scaleIndex) {
                                case 0:
                                    imageX = 2;
                                    break;
                                case 1:
                                    imageX = 0;
                                    break;
                                default:
                                    break;
                            }
                            graphics.drawImage(this.currentNextImage2, imageX, 0, 20);
                            break;
                        }
                        case 2:
                            graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.cursorImage, this.animOffset, this.ballY, 24);
                            break;
                        default:
                            break;
                    }
                    break screens;
                case 12:
                    UiUtil.fillRect(graphics, 70, 110, 100, 100, 0);
                    UiUtil.fillRect(graphics, 73, 113, 94, 94, 13421772);
                    if(this.actionType == 0) {
                        UiUtil.fillRect(graphics, 73, 150 - UiUtil.smallFontHeight, 94, UiUtil.smallFontHeight, 16776960);
                    } else {
                        UiUtil.fillRect(graphics, 73, 170, 94, UiUtil.smallFontHeight, 16776960);
                    }

                    UiUtil.drawOutlinedString(graphics, UiUtil.modeLabels[2], 120, 150, 33, 16777215, 0, UiUtil.fontSmall8);
                    UiUtil.drawOutlinedString(graphics, UiUtil.modeLabels[3], 120, 170, 17, 16777215, 0, UiUtil.fontSmall8);
                    break screens;
                case 13:
                case 15: {
                    // Cases 13 and 15 share this body, but screen 15 draws the level table only
                    // when inputMode is 13. Otherwise the plain break sends it to the leaderboard,
                    // which then adds drawMenuCenter for screen 15.
                    if(screenState != 13 && this.inputMode != 13) {
                        break;
                    }
                    this.drawBackground(graphics);
                    if(this.animating) {
                        graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        return;
                    }
                    graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                    int rowHeight = UiUtil.smallFontHeight + 2;
                    UiUtil.drawOutlinedString(graphics, "选择关卡", 120, 58, 17, 0, 16777215, UiUtil.fontSmall8);
                    int tableY = 58 + (UiUtil.smallFontHeight + 3);
                    UiUtil.drawRect(graphics, 29, tableY, 184, rowHeight, 0);
                    UiUtil.drawString(graphics, "关卡", 49, tableY + 1, 20, 0, UiUtil.fontSmall8);
                    UiUtil.drawString(graphics, "星", 175, tableY + 1, 20, 0, UiUtil.fontSmall8);
                    int rowY = tableY + rowHeight;
                    // Seven visible rows, starting at the scrolled-to level
                    for(int level = this.bonusCount; level < this.bonusCount + 7; level++) {
                        // bonusCount + 6 must be a valid index into enabledFlags, offFlags and
                        // onFlags, or this loop throws ArrayIndexOutOfBoundsException.
                        if(UiUtil.enabledFlags[level]) {
                            UiUtil.fillRect(graphics, 29, rowY, 184, rowHeight, 16746496);
                        }
                        UiUtil.drawRect(graphics, 29, rowY, 184, rowHeight, 0);
                        this.pathBuffer.append(level + 1);
                        UiUtil.drawString(graphics, this.pathBuffer.toString(), 49, rowY + 1, 20, 0, UiUtil.fontSmall8);
                        this.pathBuffer.delete(0, this.pathBuffer.length());
                        this.pathBuffer.append(UiUtil.offFlags[level]);
                        this.pathBuffer.append("/");
                        this.pathBuffer.append(UiUtil.onFlags[level]);
                        UiUtil.drawString(graphics, this.pathBuffer.toString(), 175, rowY + 1, 20, 0, UiUtil.fontSmall8);
                        this.pathBuffer.delete(0, this.pathBuffer.length());
                        rowY += rowHeight;
                    }
                    // The selected row is drawn again over the scrolled list, and the +1 skips the
                    // header row. With bonusCount 3 and levelIndex 5 it lands at tableY + 3 *
                    // rowHeight, the third data row. levelIndex must lie within bonusCount to
                    // bonusCount + 6 for the row to fall inside the table.
                    int selectedY = tableY + (levelIndex - this.bonusCount + 1) * rowHeight;
                    UiUtil.fillRect(graphics, 29, selectedY, 184, rowHeight, 16776960);
                    UiUtil.drawRect(graphics, 29, selectedY, 184, rowHeight, 0);
                    this.pathBuffer.append(levelIndex + 1);
                    UiUtil.drawString(graphics, this.pathBuffer.toString(), 49, selectedY + 1, 20, 0, UiUtil.fontSmall8);
                    this.pathBuffer.delete(0, this.pathBuffer.length());
                    this.pathBuffer.append(UiUtil.offFlags[levelIndex]);
                    this.pathBuffer.append("/");
                    this.pathBuffer.append(UiUtil.onFlags[levelIndex]);
                    UiUtil.drawString(graphics, this.pathBuffer.toString(), 175, selectedY + 1, 20, 0, UiUtil.fontSmall8);
                    this.pathBuffer.delete(0, this.pathBuffer.length());
                    // The divider spans 8 rows: the header plus the 7 visible levels.
                    UiUtil.drawLine(graphics, 150, tableY, 150, tableY + rowHeight * 8, 0);
                    if(screenState == 15) {
                        this.drawMenuCenter(graphics);
                    }
                    break screens;
                }
                case 14: {
                    this.drawBackground(graphics);
                    if(this.animating) {
                        graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        return;
                    }

                    graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                    // lineHeight comes from fontBold0, the font of the contact lines, not from
                    // fontBold16, which is used for the title.
                    int lineHeight = UiUtil.fontBold0.getHeight() + 10;
                    UiUtil.drawOutlinedString(graphics, UiUtil.menuMainLabels[2], 120, 50, 17, 0, 16777215, UiUtil.fontBold16);
                    int lineY = 50 + (UiUtil.fontBold16.getHeight() + 10);
                    Font font = UiUtil.fontBold0;

                    for(int line = 0; line < UiUtil.contactInfo.length; ++line) {
                        UiUtil.drawOutlinedString(graphics, UiUtil.contactInfo[line], 120, lineY, 17, 0, 16777215, font);
                        lineY += lineHeight;
                    }
                    break screens;
                }
                case 16:
                    if(this.animating) {
                        this.drawBackground(graphics);
                        graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        return;
                    }

                    graphics.drawImage(this.backdrop, 0, 0, 20);
                    graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                    graphics.drawImage(this.bannerImage, 120, 160, 3);
                    break screens;
                case 17: {
                    this.drawGame(this.backGraphics);
                    graphics.drawImage(this.backgroundImages[this.animPhase], 0, 0, 20);
                    if(this.scaleIndex == 0) {
                        graphics.setClip(45, 40, 180, 230);
                    }

                    graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                    if(this.animating) {
                        graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        return;
                    }
                    graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                    short rowHeight = UiUtil.boldFontHeight;
                    int spacing = rowHeight + 10;
                    // The highlight's y matches the y of item number index, because items start at
                    // 160 - 3 * spacing and step by spacing. If boldFontHeight were 16, spacing
                    // would be 26, items would start at 82, and index 2 would be highlighted at
                    // 134.
                    UiUtil.fillRect(graphics, 20, 160 - spacing * 3 + spacing * this.index, 202, rowHeight, 16776960);
                    int itemY = 160 - spacing * 3;

                    for(int item = 0; item < UiUtil.menuPauseLabels.length; ++item) {
                        // Item 3 gets the current scale label appended: 半屏 for scaleIndex 0, 全屏
                        // otherwise.
                        if(item == 3) {
                            this.pathBuffer.append(UiUtil.menuPauseLabels[item]);
                            this.pathBuffer.append(this.scaleIndex == 0 ? "半屏" : "全屏");
                            UiUtil.drawOutlinedString(graphics, this.pathBuffer.toString(), 120, itemY, 17, 0, 16777215, UiUtil.fontSmall8);
                            this.pathBuffer.delete(0, this.pathBuffer.length());
                        } else {
                            UiUtil.drawOutlinedString(graphics, UiUtil.menuPauseLabels[item], 120, itemY, 17, 0, 16777215, UiUtil.fontSmall8);
                        }
                        itemY += spacing;
                    }
                    break screens;
                }
                case 18:
                    UiUtil.drawOutlinedString(graphics, "暂停中", 120, 50, 17, 0, 16777215, UiUtil.fontBold16);
                    // frameCounter % 3 == 0 makes the label white one frame in three and red
                    // otherwise, so it blinks while frameCounter advances.
                    UiUtil.drawOutlinedString(graphics, UiUtil.gameLabels[5], 120, 180, 17, 0, this.frameCounter % 3 == 0 ? 16777215 : 16711680, UiUtil.fontBold16);
                    break screens;
                case 19:
                    switch(this.cursor) {
                        case 0: {
                            this.drawHud(graphics);
                            graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                            int rowHeight = UiUtil.smallFontHeight + 2;
                            UiUtil.drawOutlinedString(graphics, "选择关卡", 120, 58, 17, 0, 16777215, UiUtil.fontSmall8);
                            int tableY = 58 + UiUtil.smallFontHeight + 3;
                            // The highlight is filled before the grid and text, so the lines and
                            // labels stay visible over it. selectedLevel + 1 skips the header row.
                            UiUtil.fillRect(graphics, 29, tableY + (selectedLevel + 1) * rowHeight, 184, rowHeight, 16776960);
                            UiUtil.drawRect(graphics, 29, tableY, 184, rowHeight, 0);
                            UiUtil.drawString(graphics, "关卡", 52, tableY + 1, 17, 0, UiUtil.fontSmall8);
                            UiUtil.drawString(graphics, "数据", 98, tableY + 1, 17, 0, UiUtil.fontSmall8);
                            UiUtil.drawString(graphics, "完成", 144, tableY + 1, 17, 0, UiUtil.fontSmall8);
                            UiUtil.drawString(graphics, "上传", 190, tableY + 1, 17, 0, UiUtil.fontSmall8);
                            int rowY = tableY + rowHeight;
                            String yes = "是";
                            String no = "否";

                            // There are always 7 rows, so visibleFlags, pressedFlags and
                            // hoverFlags each need at least 7 entries.
                            for(int row = 0; row < 7; ++row) {
                                UiUtil.drawRect(graphics, 29, rowY, 184, rowHeight, 0);
                                this.pathBuffer.append(row + 1);
                                UiUtil.drawString(graphics, this.pathBuffer.toString(), 52, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                this.pathBuffer.delete(0, this.pathBuffer.length());
                                if(UiUtil.visibleFlags[row]) {
                                    UiUtil.drawString(graphics, yes, 98, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                } else {
                                    UiUtil.drawString(graphics, no, 98, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                }

                                if(UiUtil.pressedFlags[row]) {
                                    UiUtil.drawString(graphics, yes, 144, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                } else {
                                    UiUtil.drawString(graphics, no, 144, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                }

                                if(UiUtil.hoverFlags[row]) {
                                    UiUtil.drawString(graphics, yes, 190, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                } else {
                                    UiUtil.drawString(graphics, no, 190, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                }

                                rowY += rowHeight;
                            }

                            // The three dividers split the 184 px table (x 29 to 213) into four 46
                            // px columns. The headers above are centered in each column at 52, 98,
                            // 144 and 190.
                            UiUtil.drawLine(graphics, 75, tableY, 75, tableY + rowHeight * 8, 0);
                            UiUtil.drawLine(graphics, 121, tableY, 121, tableY + rowHeight * 8, 0);
                            UiUtil.drawLine(graphics, 167, tableY, 167, tableY + rowHeight * 8, 0);
                            if(screenState == 15) {
                                this.drawMenuCenter(graphics);
                            }
                            break;
                        }
                        case 1:
                            this.drawHud(graphics);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                            break;
                        case 2: {
                            this.drawHud(graphics);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                            short rowHeight = UiUtil.boldFontHeight;
                            int spacing = rowHeight + 10;
                            UiUtil.fillRect(graphics, 20, 94 + spacing * this.index, 202, rowHeight, 16776960);
                            int itemY = 94;

                            for(int item = 0; item < UiUtil.testLabels.length; ++item) {
                                UiUtil.drawOutlinedString(graphics, UiUtil.testLabels[item], 120, itemY, 17, 0, 16777215, UiUtil.fontBold0);
                                itemY += spacing;
                            }
                            break;
                        }
                        case 3: {
                            this.drawGame(graphics);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                            if(this.ballInPlay2) {
                                UiUtil.drawOutlinedString(graphics, UiUtil.gameLabels[5], 120, 160, 17, 0, 16777215, UiUtil.fontBold0);
                            }

                            // While dragCount is 0, the aim marker follows ballPos shifted by
                            // (-12, -97), or stays at the start point when invertDrag is set. At 1
                            // it stays at the start point, and a line joins the current point to
                            // the start, with a dot at the current point.
                            int aimX = this.ballPos[0];
                            int aimY = this.ballPos[1];
                            if(this.ballHit) {
                                switch(this.dragCount) {
                                    case 0:
                                        if(invertDrag) {
                                            aimX = this.ballStartX - 12;
                                            aimY = this.ballStartY - 97;
                                        } else {
                                            aimX -= 12;
                                            aimY -= 97;
                                        }
                                        graphics.drawImage(this.aimImage, aimX, aimY, 20);
                                        break;
                                    case 1:
                                        graphics.drawImage(this.aimImage, this.ballStartX - 12, this.ballStartY - 97, 20);
                                        UiUtil.drawLine(graphics, aimX, aimY, this.ballStartX, this.ballStartY, 255);
                                        UiUtil.fillCircle(graphics, aimX, aimY, 2, 16711680);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            graphics.drawImage(this.extraImage2, this.powerX, 3, 20);
                            this.drawNumber(graphics, this.aimValue, this.bottomBoundY, 5);
                            break;
                        }
                        case 4: {
                            this.drawGame(graphics);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                            graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                            short rowHeight = UiUtil.boldFontHeight;
                            int spacing = rowHeight + 10;
                            UiUtil.fillRect(graphics, 20, 100 + spacing * this.index, 202, rowHeight, 16776960);
                            UiUtil.drawOutlinedString(graphics, "测试成功", 120, 60, 17, 0, 16777215, UiUtil.fontBold16);
                            int itemY = 100;

                            for(int item = 0; item < UiUtil.saveLabels.length; ++item) {
                                UiUtil.drawOutlinedString(graphics, UiUtil.saveLabels[item], 120, itemY, 17, 0, 16777215, UiUtil.fontBold0);
                                itemY += spacing;
                            }
                            break;
                        }
                        case 5: {
                            this.drawHud(graphics);
                            String title = UiUtil.menuMainLabels[1];
                            graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                            UiUtil.drawOutlinedString(graphics, title, 120, 50, 17, 0, 16777215, UiUtil.fontBold16);
                            int textY = 50 + (UiUtil.fontBold16.getHeight() + 10);
                            UiUtil.drawWrappedString(graphics, "必须有一个球，一个星，一个目标才能测试，测试成功可以上传关卡。只有矩形可以设置为可切割。", 30, textY, 0, this.retryCount, 8, 56, UiUtil.fontSmall8);
                            UiUtil.drawTextScrollBar(graphics, "必须有一个球，一个星，一个目标才能测试，测试成功可以上传关卡。只有矩形可以设置为可切割。", 212, textY, 180, this.retryCount, 56, 8);
                            break;
                        }
                        default:
                            break;
                    }

                    // This is drawn after the cursor case so the result dialog sits on top. The
                    // initial -1, and any value other than 0 or 1, draws no dialog.
                    switch(this.lastStageIndex) {
                        case 0:
                            graphics.drawImage(this.centerImage, 120, 160, 3);
                            UiUtil.drawOutlinedString(graphics, "保存成功", 120, 140, 33, 0, 16777215, UiUtil.fontBold16);
                            UiUtil.drawOutlinedString(graphics, "确  定", 120, 180, 33, 0, 16777215, UiUtil.fontBold16);
                            break;
                        case 1:
                            graphics.drawImage(this.centerImage, 120, 160, 3);
                            UiUtil.drawOutlinedString(graphics, "保存失败", 120, 140, 33, 0, 16777215, UiUtil.fontBold16);
                            UiUtil.drawOutlinedString(graphics, "返  回", 120, 180, 33, 0, 16777215, UiUtil.fontBold16);
                            break;
                        default:
                            break;
                    }
                    // drawMenuCenter goes last so it also covers the result dialog.
                    if(this.hasMusic) {
                        this.drawMenuCenter(graphics);
                    }
                    break screens;
                case 23:
                    graphics.drawImage(this.backdrop, 0, 0, 20);
                    graphics.drawImage(this.overlayImage, 120, 160, 3);
                    graphics.drawImage(this.ballImage, UiUtil.sizeRange[this.buttonState << 1], UiUtil.sizeRange[(this.buttonState << 1) + 1], 20);
                    graphics.drawImage(this.adImage, 120, 160, 3);
                    break screens;
                case 24:
                    this.drawGame(this.backGraphics);
                    graphics.drawImage(this.backgroundImages[0], 0, 0, 20);
                    // Here the clip starts at (45, 40) regardless of scaleIndex, and
                    // backgroundImages[0] is used instead of the animPhase frame.
                    graphics.setClip(45, 40, 240, 320);
                    graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.overlayImage, 120, 160, 3);
                    graphics.drawImage(this.ballImage, UiUtil.sizeRange[this.buttonState << 1], UiUtil.sizeRange[(this.buttonState << 1) + 1], 20);
                    graphics.drawImage(this.adImage, 120, 160, 3);
                    break screens;
                default:
                    break screens;
            }

            // Screens that leave the switch with a plain break show the leaderboard
            graphics.drawImage(this.backgroundImages[this.animPhase], 0, 0, 20);
            graphics.drawImage(this.menuSheetImage, 0, -26, 20);
            UiUtil.drawOutlinedString(graphics, "排行榜", 120, 58, 17, 0, 16777215, UiUtil.fontBold0);
            if(scoreCount != 0) {
                int tableY = 58 + (10 + UiUtil.fontBold0.getHeight());
                int rowHeight = UiUtil.smallFontHeight + 2;
                // nameRight leaves room for the longest name tfTopScore accepts, measured as that
                // many 'A' widths plus 10 px. This reads midlet, so midlet must be set before
                // scoreCount becomes nonzero. With charWidth 6 and getMaxSize 8, nameRight is 59 +
                // 48 + 10 = 117.
                int nameRight = 59 + UiUtil.fontSmall8.charWidth('A') * this.midlet.tfTopScore.getMaxSize() + 10;
                // `>>` binds looser than `-`, so this is 59 + (nameRight - 59) / 2, the middle of
                // the name column. With nameRight 117, nameX is 88 and scoreX is 117 + 48 = 165,
                // the middle of the space up to the table's right edge at 213 (29 + 184).
                int nameX = 59 + (nameRight - 59 >> 1);
                int scoreX = nameRight + (213 - nameRight >> 1);
                UiUtil.drawRect(graphics, 29, tableY, 184, rowHeight, 0);
                UiUtil.drawString(graphics, "排名", 44, tableY + 1, 17, 0, UiUtil.fontSmall8);
                UiUtil.drawString(graphics, "姓名", nameX, tableY + 1, 17, 0, UiUtil.fontSmall8);
                UiUtil.drawString(graphics, "分数", scoreX, tableY + 1, 17, 0, UiUtil.fontSmall8);
                int rowY = tableY + rowHeight;
                int tableHeight = rowHeight;

                // scoreLabels and bestScores hold 5 entries each, so scoreCount must stay between
                // 0 and 5.
                for(int rank = 0; rank < scoreCount; ++rank) {
                    UiUtil.drawRect(graphics, 29, rowY, 184, rowHeight, 0);
                    this.pathBuffer.append(rank + 1);
                    UiUtil.drawOutlinedString(graphics, this.pathBuffer.toString(), 44, rowY, 17, 0, 16777215, UiUtil.fontSmall8);
                    this.pathBuffer.delete(0, this.pathBuffer.length());
                    UiUtil.drawOutlinedString(graphics, scoreLabels[rank], nameX, rowY, 17, 0, 16777215, UiUtil.fontSmall8);
                    this.pathBuffer.append(bestScores[rank]);
                    UiUtil.drawOutlinedString(graphics, this.pathBuffer.toString(), scoreX, rowY, 17, 0, 16777215, UiUtil.fontSmall8);
                    this.pathBuffer.delete(0, this.pathBuffer.length());
                    rowY += rowHeight;
                    tableHeight += rowHeight;
                }

                UiUtil.drawLine(graphics, 59, tableY, 59, tableY + tableHeight, 0);
                UiUtil.drawLine(graphics, nameRight, tableY, nameRight, tableY + tableHeight, 0);
                if(screenState == 15) {
                    this.drawMenuCenter(graphics);
                }
            }
        }

        // This second switch runs after either kind of break, so screens 2 and 5 get their HUD
        // drawn over whatever the first switch drew. Any early return above (animating, the
        // blinking label) skips this switch and the soft-key labels as well.
        switch(screenState) {
            case 2:
            case 5: {
                // From level 101 on (levelIndex 100 or more, since levelIndex + 1 > 100) the board
                // is covered by the text page unless lastLevelFlag is set. The return also skips
                // the soft-key labels.
                if(!this.lastLevelFlag && levelIndex + 1 > 100) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    InputMapper.drawTextPage(graphics, purchaseTexts);
                    return;
                }

                // This is the same aim marker as on screen 19; ballPos[0] and ballPos[1] hold the
                // current point.
                int aimX = this.ballPos[0];
                int aimY = this.ballPos[1];
                if(this.ballHit) {
                    switch(this.dragCount) {
                        case 0:
                            if(invertDrag) {
                                aimX = this.ballStartX - 12;
                                aimY = this.ballStartY - 97;
                            } else {
                                aimX -= 12;
                                aimY -= 97;
                            }
                            graphics.drawImage(this.aimImage, aimX, aimY, 20);
                            break;
                        case 1:
                            graphics.drawImage(this.aimImage, this.ballStartX - 12, this.ballStartY - 97, 20);
                            UiUtil.drawLine(graphics, aimX, aimY, this.ballStartX, this.ballStartY, 255);
                            UiUtil.fillCircle(graphics, aimX, aimY, 2, 16711680);
                            break;
                        default:
                            break;
                    }
                }

                // On screen 2 with ballInPlay2 set, an inactive game shows only the blinking label
                // and returns before the HUD. An active one shows the label with seconds from
                // menuTimer and goes on.
                if(this.ballInPlay2 && screenState == 2) {
                    if(!this.active) {
                        UiUtil.drawOutlinedString(graphics, UiUtil.gameLabels[5], 120, 160, 33, 0, this.frameCounter % 3 == 0 ? 16777215 : 16711680, UiUtil.fontBold16);
                        return;
                    }

                    this.pathBuffer.append(UiUtil.gameLabels[4]);
                    this.pathBuffer.append(this.menuTimer / 1000L);
                    UiUtil.drawOutlinedString(graphics, this.pathBuffer.toString(), 120, 160, 33, 0, 16777215, UiUtil.fontBold16);
                    this.pathBuffer.delete(0, this.pathBuffer.length());
                }

                graphics.drawImage(this.extraImage2, this.powerX, 3, 20);
                UiUtil.drawOutlinedString(graphics, "按‘#’键开始切刀", 238, 20, 24, 0, 16777215, UiUtil.fontPlain0);
                this.drawNumber(graphics, this.aimValue, this.bottomBoundY, 5);
                this.drawHelp(graphics);

                // timeLimit is a long cast to int for display; the default 500900 fits.
                if(!this.active && !StageCanvas.selectedComment) {
                    graphics.drawImage(this.extraImage, 3, 3, 20);
                    this.drawNumber(graphics, (int) timeLimit, 6 + this.extraImage.getWidth(), 5);
                }

                if(this.ballInPlay) {
                    this.pathBuffer.append(UiUtil.gameLabels[8]);
                    UiUtil.drawOutlinedString(graphics, this.pathBuffer.toString(), 120, 160, 33, 65280, 16777215, UiUtil.fontBold16);
                    this.pathBuffer.delete(0, this.pathBuffer.length());
                    this.drawHelp(graphics);
                }

                // Frames per second since the start time
                this.elapsedSec = (System.currentTimeMillis() - this.startTime) / 1000L;
                this.idleTime += 1L;
                // During the first second elapsedSec is 0, so the division is skipped and
                // ballRadius keeps its last value. For example, 600 counted paints over 20 s gives
                // 30. idleTime only counts paints of screens 2 and 5 that reach this point.
                if(this.elapsedSec != 0L) {
                    this.ballRadius = (int) (this.idleTime / this.elapsedSec);
                }
                break;
            }
            default:
                break;
        }

        // A value of -1 in hintIndexA or cursorPos hides that soft-key label; any other value
        // indexes buttonLabels. The right label is anchored TOP|RIGHT at x 240, so it ends at the
        // screen edge, and screen 1 never shows it.
        if(this.hintIndexA != -1) {
            this.drawImageLabel(graphics, this.hintImageA, UiUtil.buttonBoxes[0], UiUtil.buttonBoxes[1], 20, UiUtil.buttonLabels[this.hintIndexA], UiUtil.fontSmall8);
        }

        if(this.cursorPos != -1 && screenState != 1) {
            this.drawImageLabel(graphics, this.hintImageB, 240, UiUtil.buttonBoxes[5], 24, UiUtil.buttonLabels[this.cursorPos], UiUtil.fontSmall8);
        }
    }

}
