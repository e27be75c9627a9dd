package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.BTB;

/**
 * A canvas that runs the game loop. Screen state, level and score are kept in static fields, so
 * they are shared by every instance.
 * A 240 x 320 canvas whose paint draws the screen chosen by the static screenState, then the
 * shared HUD and soft-key labels.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Only screen 1's paint reads this flag. The main menu sheet, sliding or at rest, is drawn
     * there only while it is true; otherwise the menu shows just its backdrop, selector and text.
     */
    public boolean running = false;
    /**
     * The constructor sets this to the newest canvas, so constructing a second canvas replaces the
     * first one in this shared static field.
     */
    public static GameCanvas instance = null;
    /**
     * Set each time the display is handed to stageCanvas, from the main menu or from stored-stage
     * play. hideNotify reads it once and clears it, then picks screen 21 or 20 from the result of
     * stageCanvas.loadStages instead of opening the pause screen.
     */
    private boolean exitRequested = false;
    /**
     * Number of built-in levels in the level list. reset clears that many entries of levelsDone
     * and starsEarned, the list keys keep levelIndex at most MAX_ITEMS - 1 (26 with the value 27),
     * and winning that last level sets advance so that the win screen offers no next level.
     */
    public static byte MAX_ITEMS = 27;
    /**
     * Milliseconds the ball has stayed at rest during the wait after a cut in two-side variant 0.
     * It drops to 0 on every frame the ball moves, and together with accumulated it decides when
     * the 3100 ms wait ends.
     */
    private long elapsedTime = 0L;
    public static byte initialCount = 20;
    /**
     * Target frames per second. It seeds measuredFrameRate in run and in the level setups. The
     * two-side start assigns 15 and the level-list start assigns 20, each time recomputing
     * framePeriod next to it.
     */
    public static byte frameRate = 20;
    /**
     * Evaluated once at class load, so 1000 / 20 gives 50; assigning frameRate later does not
     * update this value.
     * Static initializer runs only once (1000 / 20 = 50). Every later change to frameRate must
     * recompute this value, as the settings and level-select cases do. The byte cast needs
     * frameRate of at least 8: 1000 / 7 = 142 would wrap to a negative byte.
     * Computed once when the class loads, so changing frameRate later leaves this period
     * unchanged. 1000 / 20 gives 50 ms per frame. A frameRate below 8 would give more than 127,
     * and the byte cast would turn it negative.
     */
    public static byte framePeriod = (byte) (1000 / frameRate);
    /**
     * The owning MIDlet, used for its display, the name form and the editor forms with their text
     * fields, and platformRequest.
     */
    private BTB midlet = null;
    /**
     * Shared scratch buffer for resource paths and HUD text. Every user appends, reads toString
     * and then deletes the whole content, so the buffer is empty between uses; a caller that
     * skipped the delete would leave a prefix on the next path or label.
     */
    private StringBuffer pathBuffer = new StringBuffer();
    /**
     * Indices 0 and 1 name whose turn it is in the two-side mode. Indices 2, 3 and 4 are the win,
     * loss and standoff results, which paint picks on screen 5 from menuState and menuIndex2.
     */
    private static final String[] turnLabels = new String[]{
            "You turn",
            "Other turn",
            "You win",
            "You lose",
            "Standoff"
    };
    // Score tracking
    public static int currentScore = 0;
    /**
     * Names of the top-five table, in the same row order as bestScores; recordScore and
     * insertScore fill them from the name text field of the MIDlet.
     */
    public static String[] scoreLabels = new String[5];
    /**
     * Times of the top-five table, largest first, because insertScore places a new time before the
     * first row it is not smaller than. Rows past scoreCount stay 0, and isQualifying relies on
     * that through currentScore while the table is not full.
     */
    public static int[] bestScores = new int[5];
    /**
     * Number of filled rows of the top-five table, from 0 to 5. While it is 0 the leaderboard
     * shows only its title and no table.
     */
    public static int scoreCount = 0;
    /**
     * Current screen id, shared by every instance. setState changes it, and hideNotify also writes
     * 20 or 21 directly. It starts at 2, but the constructor switches to the main menu, screen 1,
     * before the game thread starts.
     */
    public static byte screenState = 2;
    /**
     * Time of the last timer update in solo play. updateState adds the gap to timeUsed outside
     * knife mode, and the first key after the start prompt, the pause screen and the pause menu's
     * resume reset it, so paused time is not charged.
     */
    private long lastTick = 0L;
    /**
     * Milliseconds charged against the level budget. Each star touch subtracts 10000, so the value
     * can go negative and the shown time can rise above the budget the level started with.
     */
    private long timeUsed = 0L;
    /**
     * Holds milliseconds while no level runs (500900 at start and after reset) and whole seconds
     * left while a solo level runs, since updateState rewrites it every solo frame. On the
     * next-level path startLevel multiplies it by 1000 again, so the seconds left on one level
     * become the budget of the next; after the last level it is the time scored and stored in the
     * top-five table.
     */
    public static long timeLimit = 500900L;
    /**
     * Millisecond budget the current level started with. The solo timer shows it minus timeUsed,
     * and the pause menu's level-list and main-menu exits and the stored-stage exits copy it back
     * into timeLimit.
     */
    private long timeLeftAtStart = 0L;
    /**
     * Set by the next-level choice on the win screen. The next frame of screen 5 clears it,
     * advances levelIndex, empties the vector pool and opens the loading screen.
     */
    private boolean ballMoving = false;
    /**
     * Star bonuses left on this level: 1 after a solo or editor-test setup, 0 after the two-side
     * stage setup. The star image is drawn, and the star can be collected, only while the value is
     * above 0.
     */
    private byte starsLeft = 0;
    /**
     * Set by the select key. The next frame of screen 2, or of editor test play, consumes it to
     * record one stroke point at the knife position and then clears it.
     */
    private boolean dragging = false;
    private boolean endIsShown = false;
    private byte cutStep = 0;
    /**
     * Frames since the last setState. Screens 2, 3, 18 and editor test play wrap it to 0 at
     * 100000, paint uses frameCounter % 3 to blink prompts between white and red, and the play
     * screens collect garbage whenever it is a multiple of 30000.
     */
    private int frameCounter = 0;
    /**
     * Knife position in screen pixels. Each level start resets it to the screen centre (120, 160),
     * and held direction keys move it by moveStep.
     */
    private int knifeX = 0;
    private int knifeY = 0;
    /**
     * Holds the stroke as start x, start y, end x, end y.
     * ballPos[0] and ballPos[1] hold the current aim point.
     * Stroke start x, y and end x, y, in screen pixels.
     */
    private int[] ballPos = new int[4];
    /**
     * Stroke points taken so far: 0 before the first select and 1 after it. Taking the second
     * point runs cutAlongStroke and resets the count to 0, and the 0 key in knife mode clears it
     * to cancel a started stroke.
     */
    private byte dragCount = 0;
    private byte gameMode = 0;
    /**
     * Frames a direction has been held since the knife last sped up; moveStep grows each time this
     * reaches 11 - moveStep.
     */
    private int hitCount = 0;
    /**
     * Knife pixels per frame. With directions held it grows by 2 each time hitCount reaches 11 -
     * moveStep: from 2 it takes 9 frames to reach 4, then 7 more to reach 6, then 5 to reach 8 and
     * 3 to reach 10, where it stays. A frame with no direction held sets it back to 2.
     */
    private int moveStep = 1;
    private boolean gameOver2 = false;
    /**
     * Zero-based built-in level. It is shown as levelIndex + 1, it names the stage files, and it
     * indexes levelsDone, starsEarned and starsAvailable.
     */
    public static byte levelIndex = 0;
    private int keyState = 0;
    /**
     * KeyFlags snapshot for this frame: bit 1 moves the knife up (y decreases), bit 2 down, bit 4
     * left and bit 8 right.
     */
    private int heldKeys = 0;
    /**
     * paint divides paintCount by the whole seconds since startTime to get measuredFrameRate.
     * Level starts and the pause menu's resume reset both values, so the rate measures the current
     * stretch of play.
     */
    private long startTime = 0L;
    private long paintCount = 0L;
    private long elapsedSec = 0L;

    /**
     * Gate for the game loop and for key input. run updates and paints only while it is true, and
     * handleKeyAction ignores every key except those for the exit overlay while it is false.
     * showNotify sets it, hideNotify clears it, and resetBoard sets it when Settings.touchEnabled
     * is false.
     */
    public static boolean initialized = false;
    /**
     * Ends run's loop at the end of the current frame. run sets it when measuredFrameRate falls
     * below 5, and clears it again before it starts the next thread.
     */
    public static boolean stopRequested = false;

    /**
     * When false, run starts a new game thread after its loop ends, so a stop only restarts the
     * loop; when true, the game thread ends for good.
     */
    public static boolean debugMode = false;

    /**
     * The physics world holding every body and joint. A solo build starts with the floor and two
     * walls, and createWalls also adds three, so the editor code draws, reads and exports bodies
     * only from index 3 on; a two-side build starts with just the two walls.
     */
    public SteppingWorld board = new SteppingWorld(new Vector2(0.0F, 20.0F), 4, new BodyParams(20, 5));
    /**
     * Restart request. -6 on screen 2 sets it, the next solo frame calls restartLevel for the same
     * level, and restartLevel clears it only after startLevel has used it to keep the level's
     * starting budget.
     */
    public boolean continueSaved;
    public Thread gameThread = null;
    /**
     * Line body whose end points are set to each knife stroke in world units; cutAlongStroke
     * queries the board's contacts against it.
     */
    private Body aimLine = null;
    /**
     * Line body reused as the segment between the two ends of each joint, tested for crossing
     * against aimLine.
     */
    private Body probe = null;
    /**
     * The ball, goal and star are circles of radius 7, 2 and 4. In play only the ball joins the
     * board, while goal and star are tested against it with CircleContactResolver.canCollide and
     * drawn as images; in the editor spawnBody and loadSlot wake all three into the board.
     */
    private Body ballBody = null;
    private Body goal = null;
    private Body star = null;
    /**
     * Cuts left; a real stroke is refused unless it is above 0. In the two-side mode it counts for
     * the side that finished marks, and countB counts for the other side.
     */
    private byte cutsLeft = 0;
    /**
     * The other side's cut count in the two-side mode, lowered by one when that side's timed turn
     * runs out.
     */
    private byte countB = 0;
    /**
     * Two-side variant, copied from buttonState on screen 7. Variant 0 runs timed turns in
     * updateState and reads finished as the player's turn; variant 1 reads finished the other way
     * round for labels, results and isOtherTurn.
     */
    private byte menuIndex2 = 0;
    /**
     * Text centred on screen 6.
     */
    private String message = null;
    /**
     * Two-side mode flag. While it is set, buildWorld adds no floor, the timer and the star are
     * skipped, strokes must be slanted, and frames and keys follow the turn rules; resetRound
     * clears it.
     */
    public boolean active = false;
    /**
     * Shared cursor for the main menu, the pause menu and the editor's menu and after-test lists;
     * screens reset it to 0 on the way in.
     */
    private byte index = 0;
    private byte optionCursor = 0;
    private byte subIndex = 0;
    /**
     * Two-way choice on screens 7, 23 and 24. On 23 and 24 the value 0 means music on, and
     * setState seeds it from hasBgm on entry.
     */
    private byte buttonState = 0;
    public byte previousScreen = 0;
    /**
     * Left soft-key label, an index into UiUtil.buttonLabels; handleKey sets it together with
     * cursorPos before every screen change.
     */
    private byte hintIndexA = 0;

    private byte cursorPos = 0;
    private byte index2 = 0;
    /**
     * True makes the knife move from held keys and lets # enter knife mode. The constructor
     * overwrites the hasPointerEvents result with true, so this holds on every device.
     */
    public static boolean invertDrag = false;
    /**
     * Turn flag of the two-side mode. Timed-out turns, the end of the post-cut wait and the
     * results all read or flip it, and updateTurn spends cutsLeft only while it is true.
     */
    private boolean finished = false;
    /**
     * Result on screen 5 in the two-side mode: 1 and 2 pick the win or loss label (swapped between
     * the variants) and 3 is the standoff set by checkCountdownDone.
     */
    private byte menuState = 0;
    /**
     * Milliseconds left in the current turn or post-cut wait, shown divided by 1000.
     */
    private long menuTimer = 0L;
    /**
     * Reused timestamp: the start of the current turn or post-cut wait, the reset point of screen
     * 0's counter, and the 500 ms check in the constructor.
     */
    private long lastPressTime = 0L;
    /**
     * Milliseconds since the last cut in two-side variant 0; once the wait passes 3100 ms the turn
     * passes to the other side.
     */
    private long accumulated = 0L;
    /**
     * Waiting flag. In solo play setState(2) sets it and the first key clears it; until then
     * updateState skips the frame and paint blinks a prompt. In the two-side mode it marks the
     * wait after a cut, and in editor test play the first key clears it the same way.
     */
    private boolean ballInPlay2 = false;
    /**
     * Loading step of screen 11, 0 to 4. The second step runs startLevel when the loading screen
     * was opened from the win screen.
     */
    private int counter = 0;

    /**
     * Makes the next state record report 2 as the stroke count, once, right after a cut; the write
     * that reports it clears it.
     */
    private boolean resetFlag = false;
    /**
     * In the two-side mode, true while a turn's 10900 ms limit runs. A cut clears it, the end of
     * the post-cut wait sets it, and run sets it when the loop starts.
     */
    private boolean gameStarted = false;
    private boolean deferred = false;
    private byte settingsIndex = 0;
    private boolean settingsDone = false;
    /**
     * Two-side stage type chosen on screen 12. Type 0 loads /btStage/type1 and ends the round when
     * the ball falls past the ruler; type 1 loads /btStage/type2 and also ends it when the ball
     * touches the goal.
     */
    private byte actionType = 0;
    private boolean queueFlushed = false;
    private boolean flagT = false;

    /**
     * Off-screen 240 x 320 image that drawGame and drawGameOverlay paint the field into; paint
     * then draws it at the field offset (aimAngle, aimPower).
     */
    private Image backBuffer = null;
    private Graphics backGraphics = null;
    /**
     * True when a held direction moved the knife this frame; writeGameState sends it and then
     * clears it together with flag.
     */
    private boolean changed = false;
    /**
     * Board indices of the bodies removed below the ruler line, bufferLen of them. writeGameState
     * writes them in reverse order and empties the buffer, which has room for 10.
     */
    private byte[] commandBuffer = new byte[10];
    private boolean anyRemoved = false;
    private byte bufferLen = 0;
    private byte endingStage = 0;
    private boolean allLevelsDone = false;
    /**
     * First level of the seven-row window in the level list. The keys keep the selected level
     * inside it: moving below the last row sets it to levelIndex - 6, and moving above the first
     * row sets it to levelIndex.
     */
    private byte bonusCount = 0;
    /**
     * Win-screen cursor: 0 for the next level, 1 for the level list.
     */
    private byte confirmIndex = 0;
    /**
     * Set when the last built-in level is won. It pins confirmIndex to 1 and makes the next-level
     * choice do nothing.
     */
    private boolean advance = false;
    /**
     * Confirm-dialog cursor, 0 or 1; every exit from a dialog resets it to 0.
     */
    private byte confirmCursor = 0;
    /**
     * The screen that was current before the last setState. Screens 15 and 18 return to it, and
     * screen 11 runs startLevel only when it is 5.
     */
    public byte inputMode = 0;
    /**
     * Queued strokes that the next two-side frame replays as previews from removeQueue.
     */
    private byte pendingRemovals = 0;
    private int[] removeQueue = new int[6 << 1];
    private boolean strokeFired = false;
    /**
     * Set after a cut in variant 1. saveGameState writes it and clears it, and writeGameState
     * leaves out the body positions while it is set.
     */
    private boolean flag = false;
    /**
     * Star and goal centres in screen pixels (world position times scale, or the doubled position
     * in the editor), used to draw their images. The level setups keep goalX at least 13 at scale
     * index 0.
     */
    private int starX = 0;
    private int starY = 0;
    private int goalX = 10;
    private int goalY = 50;
    /**
     * World-to-screen factor of the current scale index, 1.5 or 2.0. It is static so that the
     * static draw helpers can read it.
     */
    private static float scale = 1.5F;
    private static final float[] scaleLevels = new float[]{1.5F, 2.0F};
    /**
     * Factors indexed by scaleIndex; scaleLevels holds the same two values.
     */
    private static final float[] scaleFactors = new float[]{1.5F, 2.0F};
    /**
     * Index 0 draws the field at 1.5, shifted to (45, 40) and clipped on some screens; index 1
     * draws it at 2.0 from the corner. advanceScale toggles it, initBodies sets 0 and createWalls
     * sets 1.
     */
    private byte scaleIndex = 0;
    /**
     * Paints per second, recomputed in paint only on screens 2 and 5. run ends its loop when this
     * falls below 5, and restartLoop sets it to 1 to ask for that.
     */
    private int measuredFrameRate = 20;
    /**
     * The knife image and the stroke line are drawn while this is set; # sets it together with
     * cutMode, and a cut clears both.
     */
    private boolean knifeShown = false;
    /**
     * Screen 11 draws the ball, goal and star only while this is set, from the end of loading
     * until the slide-in ends.
     */
    private boolean ballVisible = false;
    private boolean panelActive = false;
    /**
     * Pixel offset at which the field image is drawn: (45, 40) at scale index 0 and (0, 0) at
     * index 1 and in the editor. cutAlongStroke subtracts it from the stroke points before
     * dividing by scale.
     */
    private int aimAngle = 0;
    private int aimPower = 0;
    /**
     * True while cutAlongStroke is splitting bodies.
     */
    private boolean computing = false;
    private int tutorialPage = 0;
    /**
     * Boxes that drawRectShape has skipped in this frame; drawGame and drawGameOverlay reset it to
     * 0 before drawing.
     */
    private int wallsSkipped = 0;
    /**
     * Tutorial page, 0 to 7, loaded as /tutorial/<page>.png.
     */
    private int tutorialIndex = 0;
    /**
     * A menu-sheet slide is running: closePanel moves the sheet toward (69, 245), openPanel toward
     * (0, -26), and each clears the flag on arrival. Screens 1, 9, 13, 14 and 17 ignore keys
     * meanwhile.
     */
    private boolean animating = false;
    /**
     * Current top-left corner of the sliding menu sheet.
     */
    private int holeX = 0;
    private int holeY = 0;
    /**
     * Position of the ruler image at the bottom of the field. ballY is 260 at scale index 0 and
     * 294 at index 1 and in the editor, and isBelowLimit compares bodies against it.
     */
    private int ballX = 0;
    private int ballY = 0;
    /**
     * Ruler x during screen 11's slide; setState(11) starts it at ballX.
     */
    private int animOffset = 0;
    /**
     * Screen 11 phase: 0 slides the ruler out, 1 loads over several frames, 2 slides it back in.
     */
    private byte animState = 0;
    /**
     * While set, paint draws nothing once the connecting and exit pages have been checked.
     */
    private boolean gameOver = false;
    /**
     * Which loaded background, 0 or 1, the field uses; the scale index selects it.
     */
    private int animPhase = 0;
    private int penalty = 0;
    /**
     * Set once allStagesUnlocked succeeds. Then -7 on the scoreboard clears it and returns to the
     * main menu instead of the pause menu.
     */
    private boolean allUnlocked = false;
    private int textScroll = 0;
    /**
     * Images still to load. The constructor loads them and clears the flag, setState(0) sets it
     * again, and updateState's state -1 loads them when it is set.
     */
    private boolean firstRun = true;
    /**
     * Scroll offset of the help text and of its scroll bar, changed in steps of 8.
     */
    private int helpScroll = 0;
    /**
     * Bodies placed in the editor per category, indexed like limits. readBody lowers an entry when
     * a body is lifted off the board, and consumeCount raises it when a body is placed.
     */
    public static byte[] counters = new byte[7];
    public byte shapeType = 0;
    private byte shapeVariant = 0;
    /**
     * Seven limits, the same count as the entries of counters.
     * Limits for counters: 0 filled, 1 plain dynamic, 2 static, 4 ball, 5 goal, 6 star.
     */
    private static final byte[] limits = new byte[]{2, 2, 4, 10, 1, 1, 1};
    /**
     * Editor shape: 0 box, 1 circle, 2 star, 3 ball, 4 goal; the 1 key cycles it.
     */
    public byte aimIndex = 0;

    /**
     * Editor category: 0 static, 1 plain dynamic, 2 filled and cuttable; the 3 key cycles it, for
     * boxes only.
     */
    private byte aimSub = 0;
    /**
     * Editor values for the next body: doubled x and y, a size pair, density, then the value
     * exported as cutCount. The defaults place a body at (60, 80).
     */
    public int[] defaultLayout = new int[]{
            120, 160, 40, 40, 1000, 10, 1
    };
    /**
     * Values copied into defaultLayout when a slot is opened and after each -5 placement.
     */
    public static final int[] defaultParams = new int[]{
            120, 160, 40, 40, 1000, 10, 1
    };
    /**
     * Which form the editor last opened: 3 for the size form, 2 for the step form.
     */
    private byte editMode = 2;
    private boolean holdingBody = false;
    private byte editorState = 0;
    /**
     * A body has been lifted into the fields with -6. The next -6 places it back before lifting
     * another, while -5 and 9 clear the flag.
     */
    private boolean hasSlice = false;
    /**
     * Editor sub-screen: 0 slot list, 1 editing, 2 menu, 3 test play, 4 test passed, 5 help.
     */
    private byte cursor = 0;
    /**
     * Editor slot, 0 to 6, stored as record 2 + slot.
     */
    public static byte selectedLevel = 0;
    /**
     * Save-result dialog: -1 none, 0 saved, 1 failed. The next key clears it.
     */
    private byte saveResult = -1;
    private boolean confirmVisible = false;
    /**
     * Editor confirm dialog shown; paint draws it last on screen 19.
     */
    private boolean confirmShown = false;
    /**
     * Its screen is shown by the after-test upload choice.
     */
    public HelpScreen helpScreen = new HelpScreen();
    public StageCanvas menuForm = null;
    /**
     * Shows stored stages. The constructor creates it with this canvas passed in, and the main
     * menu's -7 and the exit from stored-stage play hand the display to it.
     */
    public StageCanvas stageCanvas = null;
    private Image starImage = null;

    private Image backdrop = null;
    private Image ballImage = null;
    private Image levelImage = null;
    private Image menuSheetImage = null;
    private Image bladeEnd = null;

    /**
     * Only slots 0 and 1 are filled: setState(11) loads a numbered pair into them, and
     * setState(19) loads slot 0 for the editor.
     */
    private Image[] backgroundImages = new Image[18];
    private Image cursorImage = null;
    private Image ballImage2 = null;
    private Image currentNextImage2 = null;
    private Image ballImage3 = null;

    private Image aimImage = null;
    private Image numberImage = null;
    /**
     * next1 and next2 for scale index 0 at slots 0 and 1, and their big versions at 2 and 3.
     */
    private Image[] ballImages = new Image[4];
    /**
     * Ball and finish images, small at slots 0 and 1 and big at 2 and 3; bladeEnd and ballImage3
     * point at one of the two pairs.
     */
    private Image[] ballImages2 = new Image[4];
    private Image centerImage = null;
    private Image checkBtn = null;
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
    private Image ballSmallImage = null;
    private Image finishSmallImage = null;
    /**
     * Width of the cut-count label image, read when the images load.
     */
    private int leftImageWidth = 0;
    /**
     * x of the cut-count label: 240 minus its width and one glyph. With a 40-pixel label and
     * 12-pixel glyphs it sits at 188.
     */
    private int powerX;
    /**
     * Width of one glyph of the number strip, one tenth of the strip's width.
     */
    private int numberWidth;
    /**
     * Used as the x where drawNumber starts the cut count: one glyph and 3 pixels left of x 240,
     * which is 225 with 12-pixel glyphs.
     */
    private int bottomBoundY;
    /**
     * Music on. setState(2) plays audioHandler while it is set, showNotify resumes it and
     * hideNotify pauses it.
     */
    public boolean hasBgm;
    /**
     * Read from the first byte of record 2 at start. While it is false, levels past 100 show the
     * purchaseTexts page on screens 2 and 5, and keys there go to Notice.
     */
    private boolean lastLevelFlag;
    /**
     * Record store holding that flag.
     */
    private PayStorage netSession;
    /**
     * Becomes nonzero once a music choice is recorded on screen 23, or, with SoundConfig enabled,
     * on the first entry to screen 2.
     */
    private int soundChosen;
    /**
     * paint shows the connecting page while this is set; main menu entry 4 sets it and showNotify
     * clears it.
     */
    public boolean connecting;

    /**
     * Builds the canvas and starts the game thread last, after the images, the back buffer and the
     * first screen are ready.
     */
    public GameCanvas(BTB midlet) {
        new ObjectArray();
        this.exitBg = null;
        this.downloadUrl = "http://gameportal.example/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
        this.exitDialogShown = false;
        this.stageCanvas = new StageCanvas(this);
        this.netSession = new PayStorage();
        byte[] record;
        // lastLevelFlag comes from the first byte of record 2, so the record read here must hold
        // at least one byte.
        if ((record = this.netSession.readRecord(2))[0] == 1) {
            this.lastLevelFlag = true;
        }

        instance = this;
        // The back buffer is always 240 x 320, the fixed screen size the draw code assumes.
        this.backBuffer = Image.createImage(240, 320);
        this.backGraphics = this.backBuffer.getGraphics();
        invertDrag = !hasPointerEvents();
        // This assignment decides the value: the hasPointerEvents result above is replaced, so
        // invertDrag is always true.
        invertDrag = true;
        this.midlet = midlet;
        setFullScreenMode(true);
        // levelIndex is static, so a new canvas starts again at level 0.
        levelIndex = 0;
        VectorPool.reset();

        // audioHandler must exist before the handleKey(1) below, because that call stops it.
        this.audioHandler = new MidiPlayer("/back.mid");
        if (this.firstRun) {
            this.loadImages();
            this.firstRun = false;
        }

        // lastPressTime is still 0 here, so the difference is the whole clock value and the test
        // passes: the canvas opens on the main menu.
        if (System.currentTimeMillis() - this.lastPressTime >= 500L) {
            this.lastPressTime = 0L;
            this.handleKey((byte) 1);
        }

        new ObjectArray();
        // The thread starts last so that run sees every field already set.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Starts the level in levelIndex from the level list or the two-side start: bodies and stage
     * tables first, then the board, then the loading screen. Screen 11 does not rebuild again,
     * because it calls startLevel only when it was opened from the win screen.
     */
    private void startNewGame() {
        this.board.clearCaches();
        this.initBodies();
        this.resetBoard();
        // Past level 100 without lastLevelFlag, InputMapper.trialExpired is raised, and the play
        // screens show the purchase page.
        if (!this.lastLevelFlag && levelIndex + 1 > 100) {
            InputMapper.trialExpired = 1;
        }

        this.handleKey((byte) 11);
    }

    /**
     * Leaves the two-side mode and returns to the main menu. On screen 6 the screen stays, so its
     * message remains visible.
     */
    private final void resetRound() {
        this.active = false;
        this.dragX = 0;
        this.index = 0;
        if (screenState != 6) {
            this.handleKey((byte) 1);
        }

    }

    /**
     * Loads /stageInfo/<levelIndex>.btb into the UiUtil tables through LevelLoader. The buffer is
     * emptied whatever the result.
     */
    private final void loadStageInfo() {
        this.pathBuffer.append("/stageInfo/");
        this.pathBuffer.append(levelIndex);
        this.pathBuffer.append(".btb");
        if (!LevelLoader.loadLevel(this.pathBuffer.toString())) {
            this.pathBuffer.delete(0, this.pathBuffer.length());
        }

        this.pathBuffer.delete(0, this.pathBuffer.length());
    }

    /**
     * Prepares the board for a new attempt: it resets the knife, the frame measurement and the
     * scale-0 layout, then builds the world. The solo branch needs ballBody and goal from
     * initBodies and the tables from loadStageInfo.
     */
    private final void resetBoard() {
        this.paintCount = 0L;
        this.startTime = System.currentTimeMillis();
        this.board.clearCaches();
        // Without touch, frames start at once instead of waiting for showNotify.
        if (!Settings.touchEnabled) {
            initialized = true;
        }

        stopRequested = false;
        this.hitCount = 0;
        this.moveStep = 1;
        this.gameOver2 = false;
        this.knifeX = 120;
        this.knifeY = 160;
        this.dragCount = 0;
        this.frameCounter = 0;
        this.wallsSkipped = 0;
        this.dragging = false;
        // The measured frame rate starts equal to frameRate, 20 by default.
        this.measuredFrameRate = frameRate;
        this.knifeShown = false;
        // A level left in cut mode (pause, then level select or quit) starts out of it.
        this.cutMode = false;
        // Scale index 0 layout: field offset (45, 40), small ball and goal images, and the ruler
        // at (232, 260); initBodies has just set the 1.5 scale to match.
        this.aimAngle = 45;
        this.aimPower = 40;
        this.bladeEnd = this.ballImages2[0];
        this.ballImage3 = this.ballImages2[1];
        this.ballImage2 = this.ballImages[0];
        this.currentNextImage2 = this.ballImages[1];
        this.ballX = 232;
        this.ballY = 260;
        this.gameOver = false;
        this.animPhase = 0;
        // The two-side branch loads its stage through loadStage and starts with finished set,
        // menuState 0 and no turn timer running.
        if (this.active) {
            this.loadStage(this.board);
            this.finished = true;
            this.menuState = 0;
            this.menuTimer = 0L;
            this.lastPressTime = 0L;
            this.ballInPlay2 = false;
        } else {
            this.ballMoving = false;
            this.cutsLeft = (byte) UiUtil.cutCount;
            this.ballBody.setPosition(UiUtil.ballPosition[0], UiUtil.ballPosition[1]);
            this.goal.setPosition(UiUtil.goalPosition[0], UiUtil.goalPosition[1]);
            this.starsLeft = 1;
            buildWorld(this.board);
            this.lastTick = System.currentTimeMillis();
            this.timeUsed = 0L;
            // Here timeLimit is still in milliseconds, so the budget is taken over as it stands.
            this.timeLeftAtStart = timeLimit;
        }

    }

    /**
     * Sets up the next level, or a restart of the current one, without recreating goal, star or
     * aimLine, which must already exist. It runs from screen 11's loading step when that screen
     * was opened from the win screen, and from restartLevel.
     */
    private final void startLevel() {
        this.board.clearCaches();
        if (!this.active) {
            if (this.continueSaved) {
                // The two branches convert by a factor of 1000 in opposite directions: a saved
                // timeLeftAtStart of 42000 becomes a timeLimit of 42, and a timeLimit of 42 becomes
                // 42000.
                timeLimit = this.timeLeftAtStart / 1000L;
            } else {
                this.timeLeftAtStart = timeLimit * 1000L;
                this.loadStageInfo();
            }

            this.startTime = System.currentTimeMillis();
            this.ballMoving = false;
            this.dragging = false;
            this.knifeX = 120;
            this.knifeY = 160;
            this.dragCount = 0;
            this.frameCounter = 0;
            this.cutsLeft = (byte) UiUtil.cutCount;
            // A fresh ball each time. buildWorld then adds it, since the new object is not in the
            // board yet.
            this.ballBody = new Body("ball", new CircleShape(7.0F), 706.0F);
            this.ballBody.fillColor = 0;
            this.ballBody.setPosition(UiUtil.ballPosition[0], UiUtil.ballPosition[1]);
            this.goal.setPosition(UiUtil.goalPosition[0], UiUtil.goalPosition[1]);
            this.goalX = (int) (UiUtil.goalPosition[0] * scale);
            this.goalY = (int) (UiUtil.goalPosition[1] * scale);
            this.clampLeftLimit();
            this.starsLeft = 1;
            this.star.setPosition(UiUtil.starPosition[0], UiUtil.starPosition[1]);
            this.starX = (int) (UiUtil.starPosition[0] * scale);
            this.starY = (int) (UiUtil.starPosition[1] * scale);
            this.gameOver2 = false;
            this.hitCount = 0;
            this.moveStep = 2;
            if (continueSaved) {
                // A continued game restarts the loop; a fresh one resets paintCount and the
                // measured frame rate.
                this.restartLoop();
            } else {
                this.paintCount = 0L;
                this.measuredFrameRate = frameRate;
            }

            this.knifeShown = false;
            this.cutMode = false;
            this.gameOver = false;
            this.ballInPlay2 = true;
            // The world is rebuilt from the loaded tables; the board's caches were cleared at the
            // top of the method.
            buildWorld(this.board);
            this.lastTick = System.currentTimeMillis();
            this.timeUsed = 0L;
        }

    }

    /**
     * Public rebuild of the current level, with the same steps as startNewGame except the
     * level-100 check.
     */
    public final void restart() {
        this.board.clearCaches();
        this.initBodies();
        this.resetBoard();
        this.handleKey((byte) 11);
    }

    /**
     * Loads every image used by play and menus, then derives HUD positions from the digit strip
     * and the cut-count label. The big ball and goal images are selected here, and resetBoard
     * swaps in the small ones.
     */
    private final void loadImages() {
        this.ballImage = UiUtil.loadImage("/menu/menu_select.png");
        this.menuSheetImage = UiUtil.loadImage("/menu/sheet1.png");
        this.cursorImage = UiUtil.loadImage("/game/ruler.png");
        this.aimImage = UiUtil.loadImage("/game/knife.png");
        this.centerImage = UiUtil.loadImage("/mb/confirm.png");
        this.checkBtn = UiUtil.loadImage("/mb/confirm_text.png");
        this.selectLevelImage = UiUtil.loadImage("/mb/select_level.png");
        this.selectLevelNextImage = UiUtil.loadImage("/mb/select_level_next.png");
        this.badgeImage = UiUtil.loadImage("/mb/complete.png");
        this.hintImageA = UiUtil.loadImage("/leftkey.png");
        this.hintImageB = UiUtil.loadImage("/rightkey.png");
        this.extraImage = UiUtil.loadImage("/game/score.png");
        this.extraImage2 = UiUtil.loadImage("/game/left.png");
        this.leftImageWidth = this.extraImage2.getWidth();
        this.extraImage2.getHeight();
        this.ballImages[0] = UiUtil.loadImage("/game/next1.png");
        this.ballImages[1] = UiUtil.loadImage("/game/next2.png");
        this.ballImages[2] = UiUtil.loadImage("/game/next1_big.png");
        this.ballImages[3] = UiUtil.loadImage("/game/next2_big.png");
        this.ballImages2[0] = UiUtil.loadImage("/game/ball.png");
        this.ballImages2[1] = UiUtil.loadImage("/game/finish.png");
        this.ballImages2[2] = UiUtil.loadImage("/game/ball_big.png");
        this.ballImages2[3] = UiUtil.loadImage("/game/finish_big.png");
        this.ballSmallImage = UiUtil.loadImage("/game/ball_small.png");
        this.finishSmallImage = UiUtil.loadImage("/game/finish_small.png");
        this.starImage = UiUtil.loadImage("/star.png");
        this.numberImage = UiUtil.loadImage("/num.png");
        this.numberWidth = this.numberImage.getWidth() / 10;
        this.powerX = 240 - this.leftImageWidth - this.numberWidth;
        this.bottomBoundY = 240 - this.numberWidth - 3;
        this.bladeEnd = this.ballImages2[2];
        this.ballImage3 = this.ballImages2[3];
    }

    /**
     * Creates the bodies for solo or two-side play and, for a built-in level, reads its stage
     * file. Goal, probe and star are created only outside the two-side mode, where loadStage makes
     * its own goal and probe for type 1 stages.
     */
    private final void initBodies() {
        // The 1.5 scale that the round is drawn at, before the star and goal places below use it.
        this.scaleIndex = 0;
        scale = scaleFactors[0];
        this.ballBody = new Body("ball", new CircleShape(7.0F), 706.0F);
        this.ballBody.fillColor = 0;
        // A unit line; each stroke replaces its end points.
        this.aimLine = new Body(new LineShape(1.0F, 1.0F), 1.0F);
        if (!this.active) {
            // Stage info is read from file only when no stored stage is played.
            if (!StageCanvas.playingStoredStage) {
                this.loadStageInfo();
            }

            this.goal = new Body("win", new CircleShape(2.0F), 1.0F);
            this.probe = new Body(new LineShape(1.0F, 1.0F), 1.0F);
            this.star = new Body("star", new CircleShape(4.0F), 1.0F);
            this.star.setPosition(UiUtil.starPosition[0], UiUtil.starPosition[1]);
            this.starX = (int) (UiUtil.starPosition[0] * scale);
            this.starY = (int) (UiUtil.starPosition[1] * scale);
            this.goalX = (int) (UiUtil.goalPosition[0] * scale);
            this.goalY = (int) (UiUtil.goalPosition[1] * scale);
            this.clampLeftLimit();
        }

    }

    /**
     * Blank editor board: clears the three level tables, adds the floor and both walls as the
     * first three bodies, and creates fresh ball, goal, star and aimLine bodies at scale 2.0 with
     * the ruler at (232, 294).
     */
    private final void createWalls() {
        UiUtil.levelGrid = (short[][]) null;
        UiUtil.levelGridCopy = (short[][]) null;
        UiUtil.pieceGrid = (short[][]) null;
        this.board.clearCaches();
        Body floor;
        (floor = new StaticBody(new BoxShape(120.0F, 4.0F))).setPosition(60.0F, 150.0F);
        floor.fillColor = 8957756;
        // The floor and walls must enter the board first, since the editor code skips the first
        // three bodies.
        this.board.wake(floor);
        Body rightWall;
        (rightWall = new StaticBody(new BoxShape(6.0F, 160.0F))).setPosition(122.0F, 80.0F);
        rightWall.fillColor = 8957756;
        this.board.wake(rightWall);
        Body leftWall;
        (leftWall = new StaticBody(new BoxShape(6.0F, 160.0F))).setPosition(-2.0F, 80.0F);
        leftWall.fillColor = 8957756;
        this.board.wake(leftWall);
        this.ballBody = new Body("ball", new CircleShape(7.0F), 706.0F);
        this.goal = new Body("win", new CircleShape(2.0F), 1.0F);
        this.star = new Body("star", new CircleShape(4.0F), 1.0F);
        this.aimLine = new Body(new LineShape(1.0F, 1.0F), 1.0F);
        // Selects the 2.0 scale, where initBodies selects 1.5.
        this.scaleIndex = 1;
        scale = scaleFactors[this.scaleIndex];
        this.aimIndex = 0;
        this.aimSub = 0;
        this.editMode = 2;
        this.hasSlice = false;
        this.ballX = 232;
        this.ballY = 294;
    }

    /**
     * Two-side stage setup: loads the stage file of actionType into the UiUtil tables, then resets
     * the knife, timers and counts and builds the world into the given board.
     */
    private final void loadStage(SteppingWorld world) {
        switch (this.actionType) {
            case 0:
                this.pathBuffer.append("/btStage/type1/");
                this.pathBuffer.append(levelIndex);
                this.pathBuffer.append(".btb");
                LevelLoader.loadLevel(this.pathBuffer.toString());
                this.pathBuffer.delete(0, this.pathBuffer.length());
                break;
            // Type 2 stages also need a goal at the loaded position and a fresh probe for the
            // joint tests.
            case 1:
                this.pathBuffer.append("/btStage/type2/");
                this.pathBuffer.append(levelIndex);
                this.pathBuffer.append(".btb");
                LevelLoader.loadLevel(this.pathBuffer.toString());
                this.pathBuffer.delete(0, this.pathBuffer.length());
                this.goal = new Body("win", new CircleShape(2.0F), 1.0F);
                this.goal.setPosition(UiUtil.goalPosition[0], UiUtil.goalPosition[1]);
                this.probe = new Body(new LineShape(1.0F, 1.0F), 1.0F);
        }

        this.paintCount = 0L;
        this.startTime = System.currentTimeMillis();
        this.ballMoving = false;
        this.dragging = false;
        this.knifeX = 120;
        this.knifeY = 160;
        this.dragCount = 0;
        this.frameCounter = 0;
        this.cutsLeft = (byte) UiUtil.cutCount;
        // countB is set only here, from the same cut count as cutsLeft.
        this.countB = this.cutsLeft;
        this.ballBody.setPosition(UiUtil.ballPosition[0], UiUtil.ballPosition[1]);
        this.goalX = (int) (UiUtil.goalPosition[0] * scale);
        this.goalY = (int) (UiUtil.goalPosition[1] * scale);
        this.clampLeftLimit();
        this.starsLeft = 0;
        buildWorld(world);
        this.lastTick = System.currentTimeMillis();
        this.timeUsed = 0L;
    }

    /**
     * Only scale index 0 enforces a minimum: a goalX below 13 is raised to 13, and other indices
     * leave it unchanged.
     */
    private final void clampLeftLimit() {
        switch (this.scaleIndex) {
            case 0:
                if (this.goalX - 13 < 0) {
                    this.goalX = 13;
                }
            default:
        }
    }

    /**
     * The previous page is dropped and collected before loading, so only one tutorial image is
     * held at a time.
     */
    private final void loadTutorialImage() {
        this.bannerImage = null;
        System.gc();
        this.pathBuffer.append("/tutorial/");
        this.pathBuffer.append(this.tutorialIndex);
        this.pathBuffer.append(".png");
        this.bannerImage = UiUtil.loadImage(this.pathBuffer.toString());
        this.pathBuffer.delete(0, this.pathBuffer.length());
    }

    /**
     * Turns the UiUtil tables into bodies and joints. Bodies enter in a fixed order: the floor
     * (solo only), the right and left walls, one static body per levelGridCopy row, one dynamic
     * body per levelGrid row, then the ball if absent. pieceGrid names bodies by that order, and
     * exportBodies reads the categories back from the fill colours set here.
     */
    private void buildWorld(final SteppingWorld world) {
        Body body = null;
        ConvexPolygon poly = null;

        Body floor;
        if (!this.active) {
            (floor = new StaticBody(new BoxShape(120.0F, 4.0F))).setPosition(60.0F, 150.0F);
            floor.fillColor = 8957756;
            world.wake(floor);
        }

        Body rightWall;
        (rightWall = new StaticBody(new BoxShape(6.0F, 160.0F))).setPosition(122.0F, 80.0F);
        rightWall.fillColor = 8957756;
        world.wake(rightWall);
        Body leftWall;
        (leftWall = new StaticBody(new BoxShape(6.0F, 160.0F))).setPosition(-2.0F, 80.0F);
        leftWall.fillColor = 8957756;
        world.wake(leftWall);
        // Index of the first table body, equal to the number of bodies in the board at this point.
        int staticCount = world.bodies.size();
        int len = UiUtil.levelGridCopy.length;
        int idx = 0;
        int v = 0;

        // levelGridCopy row layout: [0] shape (0 box, 1 circle, 2 polygon), [1..2] position, from
        // [3] the box sizes, the radius or the vertex pairs, and for a polygon the vertex count as
        // the last element. exportBodies writes four vertices with the count at [11].
        for (idx = 0; idx < len; ++idx) {
            switch (UiUtil.levelGridCopy[idx][0]) {
                case 0:
                    body = new StaticBody(new BoxShape((float) UiUtil.levelGridCopy[idx][3], (float) UiUtil.levelGridCopy[idx][4]));
                    break;
                case 1:
                    body = new StaticBody(new CircleShape((float) UiUtil.levelGridCopy[idx][3]));
                    break;
                case 2:
                    int i;
                    Vector2[] vertices = new Vector2[i = UiUtil.levelGridCopy[idx][UiUtil.levelGridCopy[idx].length - 1]];

                    for (v = 0; v < i; ++v) {
                        vertices[v] = VectorPool.obtain((float) UiUtil.levelGridCopy[idx][3 + (v << 1)], (float) UiUtil.levelGridCopy[idx][4 + (v << 1)]);
                    }

                    poly = new ConvexPolygon(vertices);
                    body = new StaticBody(poly);
            }

            // Static bodies get fill 0x88AF3C, the colour that exportBodies and the editor use for
            // the static category.
            body.fillColor = 8957756;
            body.strokeColor = 3695629;
            body.setPosition((float) UiUtil.levelGridCopy[idx][1], (float) UiUtil.levelGridCopy[idx][2]);
            world.wake(body);
        }

        int bodyLen = UiUtil.levelGrid.length;

        for (idx = 0; idx < bodyLen; ++idx) {
            // Row layout: [0] shape, [1..2] position, [3] kind (4 makes it filled), [4] the value
            // passed with the shape to Body, [5] vertex count, and from [6] the size, radius or
            // vertex pairs.
            switch (UiUtil.levelGrid[idx][0]) {
                case 0:
                    body = new Body(new BoxShape((float) UiUtil.levelGrid[idx][6], (float) UiUtil.levelGrid[idx][7]), (float) UiUtil.levelGrid[idx][4]);
                    break;
                case 1:
                    body = new Body(new CircleShape((float) UiUtil.levelGrid[idx][6]), (float) UiUtil.levelGrid[idx][4]);
                    break;
                case 2:
                    Vector2[] points = new Vector2[UiUtil.levelGrid[idx][5]];

                    for (v = 0; v < points.length; ++v) {
                        points[v] = VectorPool.obtain((float) UiUtil.levelGrid[idx][6 + (v << 1)], (float) UiUtil.levelGrid[idx][7 + (v << 1)]);
                    }

                    poly = new ConvexPolygon(points);
                    body = new Body(poly, (float) UiUtil.levelGrid[idx][4]);
            }

            // Kind 4 marks a cuttable body with fill 0xB07F3F; other rows get 0x538ED0.
            // cutAlongStroke gives the pieces it makes the cuttable colours too.
            body.filled = UiUtil.levelGrid[idx][3] == 4;
            if (body.filled) {
                body.fillColor = 11566911;
                body.strokeColor = 8278554;
            } else {
                body.fillColor = 5476048;
                body.strokeColor = 2117249;
            }

            body.setPosition((float) UiUtil.levelGrid[idx][1], (float) UiUtil.levelGrid[idx][2]);
            world.wake(body);
        }

        // A ball that is already in the board is not added a second time.
        if (!world.bodies.contains(this.ballBody)) {
            world.wake(this.ballBody);
        }

        // pieceGrid row layout: [0] joint kind, [1] and [4] end kinds, [2] and [5] row numbers
        // within their table, [3] and [6] per-end flags, [7] choosing which end gives the kind 0
        // anchor, and [8..9] and [10..11] two points.
        int jointLen = UiUtil.pieceGrid.length;
        // Two pooled scratch vectors, reloaded from the body positions for each kind 1 joint.
        Vector2 v1 = VectorPool.obtain(null);
        Vector2 v2 = VectorPool.obtain(null);
        float len2 = 0.0F;
        BodyList bodies = world.bodies;

        // Example: in a solo build with two static rows, end kind 4 with row 1 names body 3 + 2 +
        // 1 = 6; end kinds other than 3 and 4 name the ball.
        for (v = 0; v < jointLen; ++v) {
            // joint ends: 3 = static body, 4 = dynamic body, anything else = the ball
            Body body1;
            if (UiUtil.pieceGrid[v][1] == 3) {
                body1 = bodies.get(staticCount + UiUtil.pieceGrid[v][2]);
            } else if (UiUtil.pieceGrid[v][1] == 4) {
                body1 = bodies.get(staticCount + len + UiUtil.pieceGrid[v][2]);
            } else {
                body1 = this.ballBody;
            }

            Body body2;
            if (UiUtil.pieceGrid[v][4] == 3) {
                body2 = bodies.get(staticCount + UiUtil.pieceGrid[v][5]);
            } else if (UiUtil.pieceGrid[v][4] == 4) {
                body2 = bodies.get(staticCount + len + UiUtil.pieceGrid[v][5]);
            } else {
                body2 = this.ballBody;
            }

            // Kind 0 joins the two bodies at one anchor. If [7] is 0 the anchor is end A's
            // position when [3] is 0, else the point ([8], [9]); otherwise it is end B's position
            // when [6] is 0, else ([10], [11]).
            switch (UiUtil.pieceGrid[v][0]) {
                case 0:
                    final Vector2 anchor;
                    if (UiUtil.pieceGrid[v][7] == 0) {
                        if (UiUtil.pieceGrid[v][3] == 0) {
                            anchor = body1.position;
                        } else {
                            anchor = VectorPool.obtain((float) UiUtil.pieceGrid[v][8], (float) UiUtil.pieceGrid[v][9]);
                        }
                    } else if (UiUtil.pieceGrid[v][6] == 0) {
                        anchor = body2.position;
                    } else {
                        anchor = VectorPool.obtain((float) UiUtil.pieceGrid[v][10], (float) UiUtil.pieceGrid[v][11]);
                    }

                    world.addJoint(new ContactPair(body1, body2, anchor));
                    break;
                // Kind 1 keeps a distance between two local points, and the flags decide how the
                // length is worked out. Example with flag [3] set: body A at (10, 0), body B at
                // (0, 0) and local A (2, 0) give |(12, 0)| = 12.
                case 1:
                    v1.set(body1.position);
                    v2.set(body2.position);
                    Vector2 localA = VectorPool.obtain((float) UiUtil.pieceGrid[v][8], (float) UiUtil.pieceGrid[v][9]);
                    Vector2 localB = VectorPool.obtain((float) UiUtil.pieceGrid[v][10], (float) UiUtil.pieceGrid[v][11]);
                    if (UiUtil.pieceGrid[v][3] == 0 && UiUtil.pieceGrid[v][6] == 0) {
                        len2 = localA.distance(localB);
                    } else if (UiUtil.pieceGrid[v][3] == 1 && UiUtil.pieceGrid[v][6] == 0) {
                        v1.subtract(v2);
                        v1.add(localA);
                        len2 = v1.length();
                    } else if (UiUtil.pieceGrid[v][3] == 0 && UiUtil.pieceGrid[v][6] == 1) {
                        v2.subtract(v1);
                        v2.add(localB);
                        len2 = v2.length();
                    } else {
                        // Both flags set: the length is |posA + localA - (posB + localB)|.
                        v1.subtract(v2);
                        v1.add(localA);
                        v1.subtract(localB);
                        len2 = v1.length();
                    }

                    world.addJoint(new Joint(body1, body2, localA, localB, len2));
            }
        }

    }

    /**
     * True only when every entry of levelsDone is set; success is remembered in allUnlocked for
     * the scoreboard's -7 key.
     */
    private final boolean allStagesUnlocked() {
        for (int i = 0; i < UiUtil.levelsDone.length; ++i) {
            if (!UiUtil.levelsDone[i]) {
                return false;
            }
        }

        this.allUnlocked = true;
        return true;
    }

    /**
     * Frame counter of screen 0.
     */
    public int scoreBoardX = 0;
    /**
     * Scroll distance of the help line; the key handlers reset it when they switch lines.
     */
    public int dragX = 0;
    /**
     * Help line picked by the last key: 0 the soft keys, 1 after #, 2 after select.
     */
    public int dragMode = 0;
    public MidiPlayer audioHandler = null;
    private Image adImage = null;
    /**
     * Knife mode: solo time and physics stop, and held keys move the knife. A cut, or the -6
     * restart key, ends it.
     */
    public boolean cutMode = false;
    public static int totalStars = 0;
    /**
     * Page drawn by InputMapper.drawTextPage when a level past 100 is reached without
     * lastLevelFlag.
     */
    private static final String[] purchaseTexts = new String[]{
            "",
            "后面的数十个关卡更加精彩！",
            "要激活后面的关卡吗？",
            "激活收费5元，一次付费永久使用。",
            "只有第一次成功的激活操作会产生",
            "费用，再次激活（例如重新下载了",
            "本游戏），激活操作将不会收费，",
            "要激活吗？"
    };
    private Image exitBg;
    /**
     * Opened through platformRequest by main menu entry 4 and by -6 on the second exit page.
     */
    public String downloadUrl;
    /**
     * Three lines drawn on the second exit page.
     */
    public static final String[] menuLabels = new String[]{
            "更多精彩游戏",
            "尽在游戏频道",
            "gameportal.example"
    };
    /**
     * Exit overlay opened by main menu entry 5; paint and key handling deal with it before any
     * screen, and moreGamesShown selects its second page.
     */
    private boolean exitDialogShown;
    private boolean moreGamesShown;

    /**
     * Picks the draw routine by shape class after setting the fill colour, which the fill helpers
     * use. The ball's circle is skipped because drawBall draws the ball.
     */
    private void drawEntity(Graphics graphics, Body body) {

        graphics.setColor(body.fillColor);

        if (body.shape instanceof BoxShape) {
            drawRectShape(graphics, body, (BoxShape) body.shape);
        } else if (body.shape instanceof CircleShape) {
            if (!body.equals(ballBody))
                drawCircleShape(graphics, body, (CircleShape) body.shape);
        } else if (body.shape instanceof LineShape) {
            drawLineShape(graphics, body, (LineShape) body.shape);
        } else if (body.shape instanceof PolygonShape) {
            drawPolygon(graphics, body, (PolygonShape) body.shape);
        }
    }

    /**
     * Editor drawing at a fixed scale of 2, rounding positions and sizes before doubling, so x
     * 60.4 becomes 120. Ball, goal and star are drawn as images; other bodies get an outline in
     * the stroke colour and a fill inset by 2 pixels.
     */
    private final void drawSprite(Graphics g, Body b) {
        VectorBase p = b.position;
        int px = (((int) (0.5f + p.x)) << 1);
        int py = (((int) (0.5f + p.y)) << 1);
        if (b.equals(ballBody)) {
            g.drawImage(bladeEnd, px, py, Graphics.VCENTER | Graphics.HCENTER);
            return;
        }
        if (b.equals(goal)) {
            g.drawImage(ballImage3, px, py, Graphics.VCENTER | Graphics.HCENTER);
            return;
        }
        if (b.equals(star)) {
            g.drawImage(starImage, px, py, Graphics.VCENTER | Graphics.HCENTER);
            return;
        }
        int fc = b.fillColor; // body color
        int bc = b.strokeColor; // outline color

        Collidable shape;
        if ((shape = b.shape) instanceof BoxShape) {
            BoxShape box = (BoxShape) shape;
            VectorBase he; // box half extents
            // The box is drawn 2 * halfExtent pixels wide and high, centred on the body.
            int boxW = (((int) (0.5f + (he = box.halfExtent).x)) << 1);
            int boxH = (((int) (0.5f + he.y)) << 1);
            int x = px - (boxW >> 1);
            int y = py - (boxH >> 1);
            UiUtil.fillRect(g, x, y, boxW, boxH, bc);
            UiUtil.fillRect(g, x + 2, y + 2, boxW - 4, boxH - 4, fc);
        } else if (shape instanceof CircleShape) {
            CircleShape cs = (CircleShape) shape;
            // radius << 2 gives the drawn diameter: a radius of 10 gives 40 pixels.
            int rad = (((int) (0.5f + cs.radius)) << 2);
            int x2 = px - (rad >> 1);
            int y2 = py - (rad >> 1);
            UiUtil.fillCircleCorner(g, x2, y2, rad, bc);
            UiUtil.fillCircleCorner(g, x2 + 2, y2 + 2, rad - 4, fc);
        } else if (shape instanceof PolygonShape) {
            PolygonShape ph = (PolygonShape) shape;
            Vector2 verts[] = ph.computeCorners(b.position, b.angle);

            Vector2 fcc = null;
            Vector2 fca = null;
            final int fi = (verts.length - 1);
            int rx, ry;
            // Corners are shifted by 0.5 and doubled in place. The fan from corner 0 fills a
            // convex outline, and the edge loop closes from the last corner back to the first.
            for (int i = 0; i < verts.length; i++) {
                verts[i].x += 0.5F;
                verts[i].y += 0.5F;
                verts[i].x *= 2;
                verts[i].y *= 2;
            }

            g.setColor(fc);
            for (int i = 1; i < fi; i++) {
                UiUtil.fillTriangle(g, verts[0], verts[i], verts[i + 1]);
            }

            g.setColor(bc);
            Vector2 vi;
            for (int i = 0, j = fi; i < verts.length; j = i++) {
                vi = verts[i];
                UiUtil.drawThickLine(g, vi, verts[j]);
            }
        }
    }

    /**
     * Preview of the body that the next -5 would place, at the doubled layout position. The fills
     * match spawnBody's categories, and circles take defaultLayout[2] as their diameter.
     */
    private final void drawNewBody(Graphics g, byte buttonType, byte state) {
        int px = defaultLayout[0]; // 120;
        int py = defaultLayout[1]; // 160;
        int bw = defaultLayout[2]; // 40;
        int bh = defaultLayout[3]; // 40;
        int fc = 0; // body color
        int bc = 0xff0000;// outline color
        switch (state) {
            case 0:
                fc = 0x88AF3C;
                break;
            case 1:
                fc = 0x538ED0;
                break;
            case 2:
                fc = 0xB07F3F;
                break;
        }

        switch (buttonType) {
            case 0: { // rectangle
                int bx = px - (bw >> 1);
                int by = py - (bh >> 1);
                UiUtil.fillRect(g, bx, by, bw, bh, bc);
                UiUtil.fillRect(g, bx + 2, by + 2, bw - 4, bh - 4, fc);
            }
            break;
            case 1: { // circle
                int x = px - (bw >> 1);
                int y = py - (bh >> 1);
                UiUtil.fillCircleCorner(g, x, y, bw, bc);
                UiUtil.fillCircleCorner(g, x + 2, y + 2, bw - 4, fc);
            }
            break;
            case 2:
                g.drawImage(starImage, px, py, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 3:
                g.drawImage(bladeEnd, px, py, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 4:
                g.drawImage(ballImage3, px, py, Graphics.VCENTER | Graphics.HCENTER);
                break;
        }
    }

    /**
     * Scales the corners by the current scale and adds 0.5 before the helpers take them. The fill
     * uses the colour drawEntity set, and the outline uses the stroke colour.
     */
    private static void drawPolygon(Graphics g, Body b, PolygonShape ph) {
        Vector2 verts[] = ph.computeCorners(b.position, b.angle);
        Vector2 fcc = null;
        Vector2 fca = null;
        final int fi = (verts.length - 1);
        int rx, ry;
        for (int i = 0; i < verts.length; i++) {
            verts[i].x *= scale;
            verts[i].y *= scale;
            verts[i].x += 0.5F;
            verts[i].y += 0.5F;
        }

        for (int i = 1; i < fi; i++) {
            UiUtil.fillTriangle(g, verts[0], verts[i], verts[i + 1]);
        }

        g.setColor(b.strokeColor);
        Vector2 vi;
        for (int i = 0, j = fi; i < verts.length; j = i++) {
            vi = verts[i];
            UiUtil.drawThickLine(g, vi, verts[j]);
        }
    }

    /**
     * Draws the segment between its two end points truncated to pixels, without the scale applied.
     */
    private static void drawLineShape(Graphics g, Body b, LineShape ls) {

        Vector2 verts[] = ls.getVertices(b.position, b.angle);

        int x0 = ((int) verts[0].x);
        int y0 = ((int) verts[0].y);
        int x1 = ((int) verts[1].x);
        int y1 = ((int) verts[1].y);
        g.drawLine(x0, y0, x1, y1);
    }

    /**
     * In solo play the first three static boxes, the floor and walls that buildWorld adds first,
     * are skipped; in the two-side mode the first two boxes, its two walls, are. Every other box
     * is scaled, filled as two triangles and outlined.
     */
    private void drawRectShape(Graphics g, Body body, BoxShape shape) {
        // skip drawing the first boxes of each frame (the floor and walls)
        if (((body instanceof StaticBody) && !active && wallsSkipped < 3)
                || (active && wallsSkipped < 2)) {
            wallsSkipped++;
            return;
        }

        Vector2[] verts = shape.computeCorners(body.position, body.angle);

        fillCol:
        {
            for (int i = 0; i < verts.length; i++) {
                verts[i].x *= scale;
                verts[i].y *= scale;
                verts[i].x += 0.5F;
                verts[i].y += 0.5F;
            }
            final Vector2 a = verts[0];
            final Vector2 b = verts[1];
            final Vector2 c = verts[2];
            final Vector2 d = verts[3];

            UiUtil.fillTriangle(g, a, b, c);
            UiUtil.fillTriangle(g, a, c, d);
        }

        drawBorder:
        {
            g.setColor(body.strokeColor);
            UiUtil.drawThickLine(g, verts[0], verts[1]);
            UiUtil.drawThickLine(g, verts[1], verts[2]);
            UiUtil.drawThickLine(g, verts[2], verts[3]);
            UiUtil.drawThickLine(g, verts[3], verts[0]);
        }
    }

    /**
     * Draws a filled disc, an outline, a radius line showing rotation for movable bodies, and two
     * inner rings, each 1 pixel smaller in radius. Example: radius 4 at scale 1.5 gives (4 + 0.5)
     * * 1.5 = 6.75 and diameters 13, 11 and 9.
     */
    private static void drawCircleShape(Graphics g, Body body, CircleShape shape) {
        VectorBase pos = body.position;

        float bx = pos.x;
        float by = pos.y;

        bx *= scale;
        by *= scale;

        float radius = (shape.radius + 0.5F);
        radius *= scale;

        int hue = (int) (radius * 2);

        float angle = body.angle;

        float ca = (float) (Math.cos(angle) * radius);
        float sa = (float) (Math.sin(angle) * radius);

        int screenX;
        int screenY;

        screenX = (int) (bx - radius);
        screenY = (int) (by - radius);
        UiUtil.fillDisc(g, screenX, screenY, hue);
        g.setColor(body.strokeColor);
        screenX = (int) (bx - radius);
        screenY = (int) (by - radius);
        g.drawArc(screenX, screenY, hue, hue, 0, 360);
        if (!(body instanceof StaticBody)) {
            UiUtil.drawThickLineF(g, bx, by, ca, sa);
        }
        hue -= 2;
        radius -= 1;
        screenX = (int) (bx - radius);
        screenY = (int) (by - radius);
        g.drawArc(screenX, screenY, hue, hue, 0, 360);
        hue -= 2;
        radius -= 1;
        screenX = (int) (bx - radius);
        screenY = (int) (by - radius);
        g.drawArc(screenX, screenY, hue, hue, 0, 360);
    }

    /**
     * Restarts a level. startLevel still sees continueSaved set and keeps the level's budget, so
     * the flag may be cleared only afterwards. On screen 2, handleKey(2) only resets the soft
     * keys, because setState ignores a switch to the current screen.
     */
    private final void restartLevel(int level) {
        levelIndex = (byte) level;
        VectorPool.reset();
        startLevel();
        handleKey((byte) 2);
        continueSaved = false;
    }

    /**
     * Rebuilds the board from the UiUtil tables with the ball's motion reset; buildWorld puts the
     * ball back in.
     */
    private final void rebuildWorld(SteppingWorld world) {
        ballBody.resetState();
        world.clearCaches();
        buildWorld(world);
    }

    /**
     * At rest means both velocity parts lie within 1e-7 of zero.
     */
    private final boolean isBallAtRest() {
        Vector2 vel = (Vector2) ballBody.getVelocity();
        if (vel.isWithin(Vector2.ZERO, 0.0000001F)) {
            return true;
        }
        return false;
    }

    /**
     * Standoff: both sides are out of cuts.
     */
    private final boolean checkCountdownDone() {
        if (cutsLeft <= 0 && countB <= 0) {
            menuState = 3;
            return true;
        }
        return false;
    }

    /**
     * Clears progress for the built-in levels and restores the 500900 ms budget; recordScore and
     * the level list's reset confirmation call it.
     */
    public final void reset() {
        for (int i = 0; i < MAX_ITEMS; i++) {
            UiUtil.levelsDone[i] = false;
            UiUtil.starsEarned[i] = 0;
        }
        levelIndex = 0;
        bonusCount = 0;
        timeLimit = 500900;
    }

    /**
     * True once the body's scaled y reaches the ruler. At scale 1.5 with the ruler at 260, y 174
     * gives 261 and counts, while y 173 gives 259 and does not.
     */
    private boolean isBelowLimit(Vector2 pos) {

        int i = (int) (pos.y * scaleFactors[scaleIndex]);
        if (i < ballY) {
            return false;
        }
        return true;
    }

    /**
     * Slides the sheet 10 pixels right and 20 down per frame. From (0, -26), x arrives after 7
     * frames and y after 14, so the slide takes 14 frames.
     */
    private final void closePanel() {
        holeX = (holeX + 10) < 69 ? (holeX + 10) : 69;
        holeY = (holeY + 20) < 245 ? (holeY + 20) : 245;
        if (holeX == 69 && holeY == 245) {
            animating = false;
        }
    }

    private final void openPanel() {
        // This is the reverse of closePanel. From (69, 245), x reaches 0 in 7 steps and y reaches
        // -26 in 14.
        holeX = (holeX - 10) > 0 ? (holeX - 10) : 0;
        holeY = (holeY - 20) > -26 ? (holeY - 20) : -26;
        if (holeX == 0 && holeY == -26) {
            animating = false;
        }
    }

    /**
     * Puts measuredFrameRate below run's limit of 5, so at the end of the frame run leaves its
     * loop and, with debugMode false, starts a new thread that resets the timing. A paint of
     * screen 2 or 5 that recomputes the rate first gives 10 / elapsed seconds, which stays under 5
     * once 3 seconds have passed since startTime.
     */
    private final void restartLoop() {
        measuredFrameRate = 1;
        paintCount = 10;
    }

    /**
     * Grey box with a black frame and white outlined text centred in it; with pill set, extra
     * lines double the top and right edges. The text top is centred by font height and kept at 1
     * or more.
     */
    private static void drawLabelBox(Graphics g, int boxX, int boxY, int boxW, int boxH, String text, Font f, boolean pill) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x9f9f9f);
        g.fillRect(boxX, boxY, boxW, boxH);
        g.setColor(0);
        g.drawRect(boxX, boxY, boxW, boxH);
        if (pill) {
            g.drawLine(boxX, boxY + 1, boxX + boxW, boxY + 1);
            g.drawLine(boxX + boxW - 1, boxY, boxX + boxW - 1, boxY + boxH);
        }
        int fh = f.getHeight();
        int bx = boxX + (boxW >> 1);
        int by = boxY + 1 + ((boxH - fh) >> 1);
        by = by < 0 ? 1 : by;
        UiUtil.drawOutlinedString(g, text, bx, by, Graphics.TOP | Graphics.HCENTER, 0, 0xFFFFFF, f);
    }

    /**
     * Draws the soft-key image at (x, y), but the label at a fixed y of 297 with the same anchor.
     */
    private static void drawImageLabel(Graphics p, Image cantorDust, int x, int y, int anchor, String text, Font f) {
        p.setClip(0, 0, 240, 320);
        p.drawImage(cantorDust, x, y, anchor);
        UiUtil.drawOutlinedString(p, text, x, 320-23, anchor, 0, 0xFFFFFF, f);
    }

    /**
     * Advances the current screen by one frame, called by run before each repaint. It steps
     * physics, timers, turns and slide animations, and switches screens through handleKey.
     */
    private final void updateState() {
        switch (screenState) {
            case -1:
                if (firstRun) {
                    loadImages();
                    firstRun = false;
                    return;
                }
                break;

            case 0: {
                // scoreBoardX counts up from 1 and returns to 0 at 61; every other value only ends
                // the frame.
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
                if (animating) {
                    frameCounter++;
                    closePanel();
                    return;
                }
                break;
            }

            // Play screen: slide, wait and turn timers, knife movement, stroke capture, physics,
            // and the goal, fall and time checks.
            case 2: {
                if (animating) {
                    closePanel();
                } else {
                    frameCounter = ++frameCounter < 100000 ? frameCounter : 0;
                    int tappedItem = 0;
                    boolean roundOver = false;

                    // In solo play the frame stops here while the start prompt waits. In two-side
                    // variant 0, accumulated holds the time since the cut and elapsedTime only the
                    // time at rest; once 3100 ms pass, the wait ends, the turn flips and the turn
                    // timer starts.
                    if (ballInPlay2) {
                        if (!active) {
                            break;
                        }
                        if (menuIndex2 == 0) {
                            accumulated += System.currentTimeMillis() - lastPressTime;
                            if (isBallAtRest()) {
                                elapsedTime += System.currentTimeMillis() - lastPressTime;
                                lastPressTime = System.currentTimeMillis();
                            } else {
                                elapsedTime = 0;
                                lastPressTime = System.currentTimeMillis();
                            }
                            menuTimer = 3100 - accumulated;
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
                        heldKeys = KeyFlags.getFlags();
                        if ((heldKeys & 1) != 0) {
                            knifeY -= moveStep;
                            changed = true;
                        }
                        if ((heldKeys & 2) != 0) {
                            knifeY += moveStep;
                            changed = true;
                        }
                        if ((heldKeys & 4) != 0) {
                            knifeX -= moveStep;
                            changed = true;
                        }
                        if ((heldKeys & 8) != 0) {
                            knifeX += moveStep;
                            changed = true;
                        }
                        // A step that lands outside the allowed area is undone, direction by
                        // direction.
                        if (UiUtil.isOutside(knifeX, knifeY)) {
                            if ((heldKeys & 1) != 0) {
                                knifeY += moveStep;
                            }
                            if ((heldKeys & 2) != 0) {
                                knifeY -= moveStep;
                            }
                            if ((heldKeys & 4) != 0) {
                                knifeX += moveStep;
                            }
                            if ((heldKeys & 8) != 0) {
                                knifeX -= moveStep;
                            }
                        }
                        // speed up while a direction stays held
                        if (changed) {
                            hitCount++;
                            // With moveStep 2 the divisor is 9, so the first speed-up comes on the
                            // ninth held frame.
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
                                ballPos[0] = knifeX;
                                ballPos[1] = knifeY;
                                break;
                            case 1:
                                ballPos[2] = knifeX;
                                ballPos[3] = knifeY;
                                break;
                            default:
                                break;
                        }
                        if (++dragCount >= 2) {
                            // cutAlongStroke runs even when active is false. Only the state
                            // changes that follow depend on active.
                            if (cutAlongStroke(false, null, 0) && active) {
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
                                        flag = true;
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
                                    // expiry the side picked by finished loses one from cutsLeft
                                    // or countB. That happens before checkCountdownDone runs and
                                    // before finished flips.
                                    menuTimer = 10900 - (System.currentTimeMillis() - lastPressTime);
                                    if (menuTimer <= 0) {
                                        dragCount = 0;
                                        if (finished) {
                                            cutsLeft--;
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
                                // Queued strokes are replayed as previews, which cut without
                                // spending cutsLeft or changing turns.
                                while (pendingRemovals > 0) {
                                    pendingRemovals--;
                                    cutAlongStroke(true, removeQueue, pendingRemovals);
                                    flushed = true;
                                }
                                if (flushed) {
                                    queueFlushed = true;
                                }
                                // Four physics steps per frame, with the vector pool emptied after
                                // each one.
                                for (int iter = 0; iter < 4; iter++) {
                                    board.stepFrame();
                                    VectorPool.reset();
                                }
                                // Type 1 ends the round when the ball touches the goal; with no
                                // contact it falls through to the type 0 check.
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
                                        // Movable bodies past the ruler leave the board and are
                                        // logged for writeGameState; the ball falling there ends
                                        // the round instead.
                                        BodyList bodyList = board.bodies;
                                        for (int idx = 0; idx < bodyList.size(); idx++) {
                                            Body body;
                                            if (!(body = bodyList.get(idx)).isStatic() && isBelowLimit(body.position)) {
                                                if (body.equals(ballBody)) {
                                                    handleKey((byte) 5);
                                                    if (finished) {
                                                        menuState = 2;
                                                        // This break leaves only the loop. The switch then
                                                        // ends, and writeGameState runs with screen 5
                                                        // already set.
                                                        break;
                                                    }
                                                    menuState = 1;
                                                    break;
                                                }
                                                bodyList.remove(body);
                                                commandBuffer[bufferLen] = (byte) idx;
                                                bufferLen++;
                                                anyRemoved = true;
                                                // The next body has moved into this index.
                                                idx--;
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
                            // Variant 1 writes the knife record only while finished is false.
                            case 1: {
                                if (!finished) {
                                    saveGameState();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        if (roundOver) {
                            handleKey((byte) 5);
                            return;
                        }
                    } else {
                        // timeUsed accumulates wall-clock time outside cut mode, where the
                        // help text says time stands still. timeLimit shows the rest of
                        // timeLeftAtStart in whole seconds, floored at 0. For example, 60000 minus
                        // 45500 shows 14.
                        if (!cutMode) timeUsed += System.currentTimeMillis() - lastTick;
                        lastTick = System.currentTimeMillis();
                        timeLimit = timeLeftAtStart - timeUsed;
                        timeLimit = timeLimit >= 0 ? timeLimit / 1000 : 0;
                        if (cutMode) {
                            break;
                        }
                        for (int i = 0; i < 4; i++) {
                            board.stepFrame();
                            VectorPool.reset();
                        }
                        // Each touch of the star while starsLeft is above 0 subtracts 10000 ms from the
                        // elapsed time, adding 10 s to the display. starsLeft caps how many times this
                        // can happen.
                        if (starsLeft > 0 && CircleContactResolver.canCollide(star, ballBody)) {
                            starsLeft--;
                            timeUsed -= 10000;
                        }
                        if (CircleContactResolver.canCollide(ballBody, goal)) {
                            // A stored stage is no built-in level, so it marks none done.
                            if (!StageCanvas.playingStoredStage) {
                                UiUtil.levelsDone[levelIndex] = true;
                                // starsEarned is set to 1 only when every star bonus was used up
                                // before the goal was reached.
                                UiUtil.starsEarned[levelIndex] = (byte) (starsLeft == 0 ? 1 : 0);
                            }
                            // After the last undone level the scoreboard opens; the name form
                            // appears only for a qualifying time, and otherwise progress resets at
                            // once.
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
                            // On the last built-in level there is no next level to offer.
                            if (levelIndex + 1 >= MAX_ITEMS) {
                                advance = true;
                                confirmIndex = 1;
                            }
                        }
                        if (continueSaved) {
                            restartLevel(levelIndex);
                        }
                    }

                    // Garbage is collected at 30000, 60000 and 90000 and at each wrap to 0.
                    if (frameCounter % 30000 == 0) {
                        System.gc();
                    }
                }
                break;
            }
            // Scoreboard: a restart request left over from play restarts from level 0.
            case 3: {
                frameCounter = ++frameCounter < 100000 ? frameCounter : 0;
                if (continueSaved) {
                    continueSaved = false;
                    restartLevel(0);
                    return;
                }
                break;
            }
            // Win screen. In solo play the next-level choice advances levelIndex and opens the
            // loading screen; past the level-100 mark, or with lastLevelFlag set, Notice.levelDone
            // is raised as well.
            case 5: {
                if (active) {
                    writeGameState();
                    return;
                }
                if (ballMoving) {
                    if (!lastLevelFlag) {
                        if (levelIndex + 1 < 100) {
                            ballMoving = false;
                            levelIndex++;
                            VectorPool.reset();
                            handleKey((byte) 11);
                            return;
                        }
                    }
                    ballMoving = false;
                    levelIndex++;
                    VectorPool.reset();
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
            // The help, level-list, contact and tutorial screens slide the sheet in with openPanel
            // before their content shows.
            case 9: {
                frameCounter++;
                if (animating) {
                    openPanel();
                    return;
                }
                break;
            }

            // Loading screen. With the ruler starting at 232, the slide out takes 15 frames, the
            // loading phase 5, and the slide in 15, until animOffset passes 224.
            case 11: {
                if (active && menuIndex2 == 1) {
                    return;
                }
                // slide out, load over a few frames, then slide back in
                switch (animState) {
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
                            switch (counter) {
                                case 0:
                                case 2:
                                    System.gc();
                                    break;
                                case 1:
                                    // Only a load opened from the win screen sets up the next
                                    // level here; the other paths built the board before calling
                                    // handleKey(11).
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
                        // ballX minus 8. animState goes back to 0, so a frame that runs while a
                        // key's setState(11) is still loading starts the next slide, not ends it.
                        if (animOffset > ballX - 8) {
                            handleKey((byte) 2);
                            ballVisible = false;
                            animState = 0;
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
                if (animating) {
                    frameCounter++;
                    openPanel();
                    return;
                }
                break;
            }

            case 14: {
                if (animating) {
                    frameCounter++;
                    openPanel();
                    return;
                }
                break;
            }

            case 16: {
                if (animating) {
                    frameCounter++;
                    openPanel();
                    return;
                }
                break;
            }
            case 17:
                if (animating) {
                    openPanel();
                    return;
                }
                break;

            // Pause screen: garbage is collected on every frame until a key returns.
            case 18: {
                frameCounter = ++frameCounter < 100000 ? frameCounter : 0;
                System.gc();
                break;
            }

            // Editor screen: only test play (cursor 3) runs frames, and the other sub-screens stay
            // still.
            case 19: {
                switch (cursor) {
                    case 0:
                    case 1:
                    case 2:
                        return;
                    // This follows the same input and stroke rules as state 2, without the timed
                    // turns. Touching the goal marks slotTested for selectedLevel and saves the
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
                            heldKeys = KeyFlags.getFlags();
                            if ((heldKeys & 1) != 0) {
                                knifeY -= moveStep;
                                changed = true;
                            }
                            if ((heldKeys & 2) != 0) {
                                knifeY += moveStep;
                                changed = true;
                            }
                            if ((heldKeys & 4) != 0) {
                                knifeX -= moveStep;
                                changed = true;
                            }
                            if ((heldKeys & 8) != 0) {
                                knifeX += moveStep;
                                changed = true;
                            }
                            if (UiUtil.isOutside(knifeX, knifeY)) {
                                if ((heldKeys & 1) != 0) {
                                    knifeY += moveStep;
                                }
                                if ((heldKeys & 2) != 0) {
                                    knifeY -= moveStep;
                                }
                                if ((heldKeys & 4) != 0) {
                                    knifeX += moveStep;
                                }
                                if ((heldKeys & 8) != 0) {
                                    knifeX -= moveStep;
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
                                    ballPos[0] = knifeX;
                                    ballPos[1] = knifeY;
                                    break;
                                case 1:
                                    ballPos[2] = knifeX;
                                    ballPos[3] = knifeY;
                                    break;
                                default:
                                    break;
                            }
                            if (++dragCount >= 2) {
                                if (cutAlongStroke(false, null, 0) && active) {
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
                                            flag = true;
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

                        if (cutMode) {
                            return;
                        }
                        for (int i = 0; i < 4; i++) {
                            board.stepFrame();
                            VectorPool.reset();
                        }
                        if (starsLeft > 0 && CircleContactResolver.canCollide(star, ballBody)) {
                            starsLeft--;
                            timeUsed -= 10000;
                        }
                        if (CircleContactResolver.canCollide(ballBody, goal)) {
                            UiUtil.slotTested[selectedLevel] = true;
                            index = 0;
                            cursor = 4;
                            handleKey((byte) 19);
                            saveSlot();
                        }
                        if (continueSaved) {
                            restartLevel(levelIndex);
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

    /**
     * White fill of the whole screen, with the clip reset first.
     */
    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, 0, 240, 320);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Main menu backdrop, the selector image at the box of the current entry, and the centred menu
     * text. Anchor 20 is TOP | LEFT and 3 is HCENTER | VCENTER.
     */
    private final void drawBackground(Graphics graphics) {
        graphics.drawImage(backdrop, 0, 0, 20);
        graphics.drawImage(ballImage, UiUtil.levelBoxes[index << 1], UiUtil.levelBoxes[(index << 1) + 1], 20);
        graphics.drawImage(levelImage, 120, 160, 3);
    }

    /**
     * 15-pixel editor icons: an outlined box, an outlined circle, or the star, small ball or small
     * goal image with its top-left at (x, y).
     */
    private void drawMark(Graphics graphics, byte kind, int x, int y, int fill, int inner) {
        switch (kind) {
            case 0: {
                UiUtil.fillRect(graphics, x, y, 15, 15, fill);
                UiUtil.fillRect(graphics, x + 2, y + 2, 11, 11, inner);
                break;
            }
            case 1:
                UiUtil.fillCircleCorner(graphics, x, y, 15, fill);
                UiUtil.fillCircleCorner(graphics, x + 2, y + 2, 11, inner);
                return;
            case 2:
                graphics.drawImage(starImage, x, y, 20);
                return;
            case 3:
                graphics.drawImage(ballSmallImage, x, y, 20);
                return;
            case 4:
                graphics.drawImage(finishSmallImage, x, y, 20);
                return;
            default:
                return;
        }
    }

    // two stacked boxes, the upper one with a plus and the lower one with a minus
    private static void drawIcon(Graphics graphics, int x, int y) {
        int offset = 0;
        UiUtil.fillRect(graphics, x, y, 10, 10, 0xCCCCCC);
        UiUtil.drawRect(graphics, x, y, 10, 10, 0x000000);
        int y2 = y + 13;
        UiUtil.fillRect(graphics, x, y2, 10, 10, 0xCCCCCC);
        UiUtil.drawRect(graphics, x, y2, 10, 10, 0x000000);

        UiUtil.fillRect(graphics, x + 2, y + 4, 6, 2, 0x000000);
        UiUtil.fillRect(graphics, x + 4, y + 2, 2, 6, 0x000000);
        UiUtil.fillRect(graphics, x + 2, y2 + 4, 6, 2, 0x000000);
    }

    /**
     * The order sets priority: connecting wins over the exit dialog, and both win over gameOver, which
     * draws nothing at all.
     */
    public final void paint(Graphics graphics) {
        if(this.connecting) {
            this.drawConnecting(graphics);
            return;
        }
        if(this.exitDialogShown) {
            if(this.moreGamesShown) {
                this.drawMoreGames(graphics);
                return;
            }
            this.drawExitDialog(graphics);
            return;
        }
        if(this.gameOver) {
            return;
        }
        // Every screen below starts from a white screen.
        this.clearScreen(graphics);
        // Screens that end with break screens skip the leaderboard; a plain break falls through
        // into it.
        screens: {
            switch(screenState) {
                case 0:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    break screens;
                case 1:
                    this.drawBackground(graphics);
                    if(this.running) {
                        if(this.animating) {
                            graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        } else {
                            graphics.drawImage(this.menuSheetImage, 69, 245, 20);
                        }
                    }
                    break screens;
                case 2:
                    // The field is drawn into backBuffer; then the screen gets the background, the
                    // field at its offset and the ruler.
                    this.drawGame(this.backGraphics);
                    graphics.drawImage(this.backgroundImages[this.animPhase], 0, 0, 20);
                    graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                    if(this.animating) {
                        graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        return;
                    }

                    // At scale index 0 the menu sheet sits at (69, 245) around the smaller field.
                    if(this.scaleIndex == 0) {
                        graphics.drawImage(this.menuSheetImage, 69, 245, 20);
                    }

                    // Variant 0 reads finished as the player's turn, and variant 1 the other way
                    // round.
                    if(this.active) {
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

                        // The turn timer is shown in whole seconds.
                        if(this.gameStarted) {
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
                    if(this.scaleIndex == 0) {
                        graphics.setClip(45, 40, 180, 230);
                    }
                    graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                    // When StageCanvas.playingStoredStage is set, only the badge is drawn, and both
                    // the result text and the choice dialog are skipped. The HUD in the second
                    // switch still runs.
                    if(StageCanvas.playingStoredStage) {
                        graphics.drawImage(this.badgeImage, 120, 160, 33);
                        break screens;
                    }
                    // Two-side results: variant 0 maps menuState 1 to the win label and 2 to the
                    // loss label, variant 1 swaps them, and 3 is the standoff in both.
                    if(this.active) {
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
                    // Solo win dialog: the selector sits at the first yRange pair for the next
                    // level and at the second for the level list; advance pins it to the second.
                    graphics.drawImage(this.selectLevelImage, 120, 160, 3);
                    graphics.drawImage(this.badgeImage, 120, 74, 33);
                    if(!this.advance) {
                        switch(this.confirmIndex) {
                            case 0:
                                graphics.drawImage(this.ballImage, UiUtil.yRange[0], UiUtil.yRange[1], 20);
                                break;
                            case 1:
                                graphics.drawImage(this.ballImage, UiUtil.yRange[2], UiUtil.yRange[3], 20);
                                break;
                            default:
                                break;
                        }
                    } else {
                        graphics.drawImage(this.ballImage, UiUtil.yRange[2], UiUtil.yRange[3], 20);
                    }
                    graphics.drawImage(this.selectLevelNextImage, 120, 84, 17);
                    break screens;
                case 6:
                    UiUtil.drawOutlinedString(graphics, this.message, 120, 160, 17, 16777215, 0, UiUtil.fontBold16);
                    break screens;
                case 7:
                    // Two-side variant choice: the selector sits at the sizeRange pair of
                    // buttonState.
                    graphics.drawImage(this.backdrop, 0, 0, 20);
                    graphics.drawImage(this.overlayImage, 120, 160, 3);
                    graphics.drawImage(this.ballImage, UiUtil.sizeRange[this.buttonState << 1], UiUtil.sizeRange[(this.buttonState << 1) + 1], 20);
                    graphics.drawImage(this.frontImage, 120, 160, 3);
                    break screens;
                case 9: {
                    this.drawBackground(graphics);
                    if(this.animating) {
                        graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        return;
                    }
                    // Help page: the title, then the wrapped text scrolled by helpScroll, with its
                    // scroll bar at x 212.
                    String title = UiUtil.mainMenuLabels[1];
                    graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                    UiUtil.drawOutlinedString(graphics, title, 120, 50, 17, 0, 16777215, UiUtil.fontBold16);
                    int textY = 50 + (UiUtil.fontBold16.getHeight() + 10);
                    // helpScroll is the scroll position for both the text and its scroll bar, so
                    // the two move together.
                    UiUtil.drawWrappedString(graphics, "在游戏菜单中可以修改缩放比例。游戏操作可参见教学关。游戏目标是让蓝色的球接触的红色的目标球。游戏中绿色的物体是固定的，蓝色的物体是可移动的，咖啡色的物体和线是可切割的。游戏中左软键是重置，右软键菜单界面,*号键为放大屏幕,按#键进入切割状态,游戏时间和动作会静止，按确定键或5号键出现起始切点，方向键控制刀的移动，出现的蓝色线为切积木的轨迹，按确定键或5号键完成切刀，如果有多余的刀数还可以在按#键进入切割状态，游戏中在完成切刀后蓝球碰到星星则增加过关积分，碰到红球则通过关卡, 在次过程中有如果有刀数可以进入切割状态，没有则只能等待蓝球停止运动或通过关卡。", 30, textY, 0, this.helpScroll, 8, 56, UiUtil.fontSmall8);
                    UiUtil.drawBar(graphics, "在游戏菜单中可以修改缩放比例。游戏操作可参见教学关。游戏目标是让蓝色的球接触的红色的目标球。游戏中绿色的物体是固定的，蓝色的物体是可移动的，咖啡色的物体和线是可切割的。游戏中左软键是重置，右软键菜单界面,*号键为放大屏幕,按#键进入切割状态,游戏时间和动作会静止，按确定键或5号键出现起始切点，方向键控制刀的移动，出现的蓝色线为切积木的轨迹，按确定键或5号键完成切刀，如果有多余的刀数还可以在按#键进入切割状态，游戏中在完成切刀后蓝球碰到星星则增加过关积分，碰到红球则通过关卡, 在次过程中有如果有刀数可以进入切割状态，没有则只能等待蓝球停止运动或通过关卡。", 212, textY, 180, this.helpScroll, 56, 8);
                    break screens;
                }
                // Connection page: variant 0 waits on a black screen with two bars around the
                // text, and variant 1 shows a mode label.
                case 10:
                    if(this.menuIndex2 == 0) {
                        String waiting = "等待连接....";
                        UiUtil.fillRect(graphics, 0, 0, 240, 320, 0);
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
                // Loading screen: the field without ball, goal or star until ballVisible is set,
                // the ruler sliding at animOffset, and during loading one of two images whose
                // place depends on the scale.
                case 11:
                    this.drawGameOverlay(this.backGraphics);
                    graphics.drawImage(this.backgroundImages[this.animPhase], 0, 0, 20);

                    if(this.scaleIndex == 0) {
                        graphics.setClip(45, 40, 180, 230);
                    }

                    switch(this.animState) {
                        case 0:
                            // The previous field shows during the slide out only when the loading
                            // screen was opened from the win screen.
                            if(this.inputMode == 5) {
                                graphics.drawImage(this.backBuffer, this.aimAngle, this.aimPower, 20);
                            }

                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.cursorImage, this.animOffset, this.ballY, 24);
                            break;
                        case 1: {
                            int imageX = 0;
                            int imageY = 0;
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
                // Two-side stage type menu; the yellow bar marks the row of actionType.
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
                    // which then adds drawConfirmDialog for screen 15.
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
                        // bonusCount + 6 must be a valid index into levelsDone, starsEarned and
                        // starsAvailable, or this loop throws ArrayIndexOutOfBoundsException.
                        if(UiUtil.levelsDone[level]) {
                            UiUtil.fillRect(graphics, 29, rowY, 184, rowHeight, 16746496);
                        }
                        UiUtil.drawRect(graphics, 29, rowY, 184, rowHeight, 0);
                        this.pathBuffer.append(level + 1);
                        UiUtil.drawString(graphics, this.pathBuffer.toString(), 49, rowY + 1, 20, 0, UiUtil.fontSmall8);
                        this.pathBuffer.delete(0, this.pathBuffer.length());
                        this.pathBuffer.append(UiUtil.starsEarned[level]);
                        this.pathBuffer.append("/");
                        this.pathBuffer.append(UiUtil.starsAvailable[level]);
                        UiUtil.drawString(graphics, this.pathBuffer.toString(), 175, rowY + 1, 20, 0, UiUtil.fontSmall8);
                        this.pathBuffer.delete(0, this.pathBuffer.length());
                        rowY += rowHeight;
                    }
                    // The selected row is drawn again, highlighted, at its place in the window;
                    // the list keys keep it between rows 1 and 7.
                    int selectedY = tableY + (levelIndex - this.bonusCount + 1) * rowHeight;
                    UiUtil.fillRect(graphics, 29, selectedY, 184, rowHeight, 16776960);
                    UiUtil.drawRect(graphics, 29, selectedY, 184, rowHeight, 0);
                    this.pathBuffer.append(levelIndex + 1);
                    UiUtil.drawString(graphics, this.pathBuffer.toString(), 49, selectedY + 1, 20, 0, UiUtil.fontSmall8);
                    this.pathBuffer.delete(0, this.pathBuffer.length());
                    this.pathBuffer.append(UiUtil.starsEarned[levelIndex]);
                    this.pathBuffer.append("/");
                    this.pathBuffer.append(UiUtil.starsAvailable[levelIndex]);
                    UiUtil.drawString(graphics, this.pathBuffer.toString(), 175, selectedY + 1, 20, 0, UiUtil.fontSmall8);
                    this.pathBuffer.delete(0, this.pathBuffer.length());
                    // Divider between the level and star columns, across the header and the seven
                    // rows.
                    UiUtil.drawLine(graphics, 150, tableY, 150, tableY + rowHeight * 8, 0);
                    if(screenState == 15) {
                        this.drawConfirmDialog(graphics);
                    }
                    break screens;
                }
                // Contact page: one centred line per entry of UiUtil.contactInfo.
                case 14: {
                    this.drawBackground(graphics);
                    if(this.animating) {
                        graphics.drawImage(this.menuSheetImage, this.holeX, this.holeY, 20);
                        return;
                    }

                    graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                    int lineHeight = UiUtil.fontBold0.getHeight() + 10;
                    UiUtil.drawOutlinedString(graphics, UiUtil.mainMenuLabels[2], 120, 50, 17, 0, 16777215, UiUtil.fontBold16);
                    int lineY = 50 + (UiUtil.fontBold16.getHeight() + 10);
                    Font font = UiUtil.fontBold0;

                    for(int line = 0; line < UiUtil.contactInfo.length; ++line) {
                        UiUtil.drawOutlinedString(graphics, UiUtil.contactInfo[line], 120, lineY, 17, 0, 16777215, font);
                        lineY += lineHeight;
                    }
                    break screens;
                }
                // Tutorial page; while the sheet slides, only the menu background shows.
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
                // Pause menu over the field. The bar marks index, and item 3 adds the name of the
                // current scale. With a 16-pixel bold font the spacing is 26 and the first item
                // sits at y 82.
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
                    UiUtil.fillRect(graphics, 20, 160 - spacing * 3 + spacing * this.index, 202, rowHeight, 16776960);
                    int itemY = 160 - spacing * 3;

                    for(int item = 0; item < UiUtil.menuPauseLabels.length; ++item) {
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
                // Pause screen with a prompt that blinks white on every third frame.
                case 18:
                    UiUtil.drawOutlinedString(graphics, "暂停中", 120, 50, 17, 0, 16777215, UiUtil.fontBold16);
                    UiUtil.drawOutlinedString(graphics, UiUtil.gameLabels[5], 120, 180, 17, 0, this.frameCounter % 3 == 0 ? 16777215 : 16711680, UiUtil.fontBold16);
                    break screens;
                case 19:
                    switch(this.cursor) {
                        case 0: {
                            this.drawEditor(graphics);
                            graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                            int rowHeight = UiUtil.smallFontHeight + 2;
                            UiUtil.drawOutlinedString(graphics, "选择关卡", 120, 58, 17, 0, 16777215, UiUtil.fontSmall8);
                            int tableY = 58 + UiUtil.smallFontHeight + 3;
                            // Editor slot list: the highlight sits selectedLevel + 1 rows below
                            // the header.
                            UiUtil.fillRect(graphics, 29, tableY + (selectedLevel + 1) * rowHeight, 184, rowHeight, 16776960);
                            UiUtil.drawRect(graphics, 29, tableY, 184, rowHeight, 0);
                            UiUtil.drawString(graphics, "关卡", 52, tableY + 1, 17, 0, UiUtil.fontSmall8);
                            UiUtil.drawString(graphics, "数据", 98, tableY + 1, 17, 0, UiUtil.fontSmall8);
                            UiUtil.drawString(graphics, "完成", 144, tableY + 1, 17, 0, UiUtil.fontSmall8);
                            UiUtil.drawString(graphics, "上传", 190, tableY + 1, 17, 0, UiUtil.fontSmall8);
                            int rowY = tableY + rowHeight;
                            String yes = "是";
                            String no = "否";

                            // There are always 7 rows, so slotSaved, slotTested and
                            // slotUploaded each need at least 7 entries.
                            for(int row = 0; row < 7; ++row) {
                                UiUtil.drawRect(graphics, 29, rowY, 184, rowHeight, 0);
                                this.pathBuffer.append(row + 1);
                                UiUtil.drawString(graphics, this.pathBuffer.toString(), 52, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                this.pathBuffer.delete(0, this.pathBuffer.length());
                                if(UiUtil.slotSaved[row]) {
                                    UiUtil.drawString(graphics, yes, 98, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                } else {
                                    UiUtil.drawString(graphics, no, 98, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                }

                                if(UiUtil.slotTested[row]) {
                                    UiUtil.drawString(graphics, yes, 144, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                } else {
                                    UiUtil.drawString(graphics, no, 144, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                }

                                if(UiUtil.slotUploaded[row]) {
                                    UiUtil.drawString(graphics, yes, 190, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                } else {
                                    UiUtil.drawString(graphics, no, 190, rowY + 1, 20, 0, UiUtil.fontSmall8);
                                }

                                rowY += rowHeight;
                            }

                            UiUtil.drawLine(graphics, 75, tableY, 75, tableY + rowHeight * 8, 0);
                            UiUtil.drawLine(graphics, 121, tableY, 121, tableY + rowHeight * 8, 0);
                            UiUtil.drawLine(graphics, 167, tableY, 167, tableY + rowHeight * 8, 0);
                            if(screenState == 15) {
                                this.drawConfirmDialog(graphics);
                            }
                            break;
                        }
                        case 1:
                            this.drawEditor(graphics);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                            break;
                        case 2: {
                            this.drawEditor(graphics);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                            short rowHeight = UiUtil.boldFontHeight;
                            int spacing = rowHeight + 10;
                            // Editor menu list, with the highlight at y 94 plus one spacing per
                            // index.
                            UiUtil.fillRect(graphics, 20, 94 + spacing * this.index, 202, rowHeight, 16776960);
                            int itemY = 94;

                            for(int item = 0; item < UiUtil.testLabels.length; ++item) {
                                UiUtil.drawOutlinedString(graphics, UiUtil.testLabels[item], 120, itemY, 17, 0, 16777215, UiUtil.fontBold0);
                                itemY += spacing;
                            }
                            break;
                        }
                        // Test play: the field is drawn straight onto the screen, whose offset the
                        // test sets to 0, then the knife, the cut count and the start prompt.
                        case 3: {
                            this.drawGame(graphics);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawImage(this.cursorImage, this.ballX, this.ballY, 24);
                            if(this.ballInPlay2) {
                                UiUtil.drawOutlinedString(graphics, UiUtil.gameLabels[5], 120, 160, 17, 0, 16777215, UiUtil.fontBold0);
                            }

                            int aimX = this.ballPos[0];
                            int aimY = this.ballPos[1];
                            if(this.knifeShown) {
                                switch(this.dragCount) {
                                    case 0:
                                        if(invertDrag) {
                                            aimX = this.knifeX - 12;
                                            aimY = this.knifeY - 97;
                                        } else {
                                            aimX -= 12;
                                            aimY -= 97;
                                        }
                                        graphics.drawImage(this.aimImage, aimX, aimY, 20);
                                        break;
                                    case 1:
                                        graphics.drawImage(this.aimImage, this.knifeX - 12, this.knifeY - 97, 20);
                                        UiUtil.drawLine(graphics, aimX, aimY, this.knifeX, this.knifeY, 255);
                                        UiUtil.fillCircle(graphics, aimX, aimY, 2, 16711680);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            graphics.drawImage(this.extraImage2, this.powerX, 3, 20);
                            this.drawNumber(graphics, this.cutsLeft, this.bottomBoundY, 5);
                            break;
                        }
                        // After a passed test: the field under the save, upload and back list.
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
                            this.drawEditor(graphics);
                            String title = UiUtil.mainMenuLabels[1];
                            graphics.drawImage(this.menuSheetImage, 0, -26, 20);
                            UiUtil.drawOutlinedString(graphics, title, 120, 50, 17, 0, 16777215, UiUtil.fontBold16);
                            int textY = 50 + (UiUtil.fontBold16.getHeight() + 10);
                            UiUtil.drawWrappedString(graphics, "必须有一个球，一个星，一个目标才能测试，测试成功可以上传关卡。只有矩形可以设置为可切割。", 30, textY, 0, this.helpScroll, 8, 56, UiUtil.fontSmall8);
                            UiUtil.drawBar(graphics, "必须有一个球，一个星，一个目标才能测试，测试成功可以上传关卡。只有矩形可以设置为可切割。", 212, textY, 180, this.helpScroll, 56, 8);
                            break;
                        }
                        default:
                            break;
                    }

                    // Save-result dialog over the editor; the next key clears saveResult.
                    switch(this.saveResult) {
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
                    // drawConfirmDialog goes last so it also covers the result dialog.
                    if(this.confirmShown) {
                        this.drawConfirmDialog(graphics);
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
                // The name column is as wide as the name field's maximum size in 'A' widths.
                // Example: 6-pixel letters and 10 characters give nameRight 129, nameX 94 and
                // scoreX 171.
                int nameRight = 59 + UiUtil.fontSmall8.charWidth('A') * this.midlet.tfTopScore.getMaxSize() + 10;
                int nameX = 59 + (nameRight - 59 >> 1);
                int scoreX = nameRight + (213 - nameRight >> 1);
                UiUtil.drawRect(graphics, 29, tableY, 184, rowHeight, 0);
                UiUtil.drawString(graphics, "排名", 44, tableY + 1, 17, 0, UiUtil.fontSmall8);
                UiUtil.drawString(graphics, "姓名", nameX, tableY + 1, 17, 0, UiUtil.fontSmall8);
                UiUtil.drawString(graphics, "分数", scoreX, tableY + 1, 17, 0, UiUtil.fontSmall8);
                int rowY = tableY + rowHeight;
                int tableHeight = rowHeight;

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
                    this.drawConfirmDialog(graphics);
                }
            }
        }

        // HUD for the play and win screens, drawn over the screen contents.
        switch(screenState) {
            case 2:
            case 5: {
                // Past level 100 without lastLevelFlag, the purchase page replaces the whole
                // screen.
                if(!this.lastLevelFlag && levelIndex + 1 > 100) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    InputMapper.drawTextPage(graphics, purchaseTexts);
                    return;
                }

                int aimX = this.ballPos[0];
                int aimY = this.ballPos[1];
                // The knife image is drawn offset (-12, -97) from the knife point. After the first
                // stroke point, a blue line runs from that point to the knife, with a red dot at
                // the start.
                if(this.knifeShown) {
                    switch(this.dragCount) {
                        case 0:
                            if(invertDrag) {
                                aimX = this.knifeX - 12;
                                aimY = this.knifeY - 97;
                            } else {
                                aimX -= 12;
                                aimY -= 97;
                            }
                            graphics.drawImage(this.aimImage, aimX, aimY, 20);
                            break;
                        case 1:
                            graphics.drawImage(this.aimImage, this.knifeX - 12, this.knifeY - 97, 20);
                            UiUtil.drawLine(graphics, aimX, aimY, this.knifeX, this.knifeY, 255);
                            UiUtil.fillCircle(graphics, aimX, aimY, 2, 16711680);
                            break;
                        default:
                            break;
                    }
                }

                // In solo play the prompt blinks and the rest of the HUD is skipped until the
                // first key; the two-side wait shows its countdown instead.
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
                this.drawNumber(graphics, this.cutsLeft, this.bottomBoundY, 5);
                this.drawHelp(graphics);

                // The time HUD is shown only for built-in solo levels.
                if(!this.active && !StageCanvas.playingStoredStage) {
                    graphics.drawImage(this.extraImage, 3, 3, 20);
                    this.drawNumber(graphics, (int) timeLimit, 6 + this.extraImage.getWidth(), 5);
                }

                if(this.cutMode) {
                    this.pathBuffer.append(UiUtil.gameLabels[8]);
                    UiUtil.drawOutlinedString(graphics, this.pathBuffer.toString(), 120, 160, 33, 65280, 16777215, UiUtil.fontBold16);
                    this.pathBuffer.delete(0, this.pathBuffer.length());
                    this.drawHelp(graphics);
                }

                // Frames per second since the start time
                this.elapsedSec = (System.currentTimeMillis() - this.startTime) / 1000L;
                this.paintCount += 1L;
                // During the first second elapsedSec is 0, so the division is skipped and
                // measuredFrameRate keeps its last value. For example, 600 counted paints over 20 s gives
                // 30. paintCount only counts paints of screens 2 and 5 that reach this point.
                if(this.elapsedSec != 0L) {
                    this.measuredFrameRate = (int) (this.paintCount / this.elapsedSec);
                }
                break;
            }
            default:
                break;
        }

        // A value of -1 in hintIndexA or cursorPos hides that soft-key label; any other value
        // indexes buttonLabels. The right label is anchored TOP|RIGHT at x 240, so it ends at the
        // screen edge.
        if(this.hintIndexA != -1) {
            this.drawImageLabel(graphics, this.hintImageA, UiUtil.buttonBoxes[0], UiUtil.buttonBoxes[1], 20, UiUtil.buttonLabels[this.hintIndexA], UiUtil.fontSmall8);
        }

        if(this.cursorPos != -1) {
            this.drawImageLabel(graphics, this.hintImageB, 240, UiUtil.buttonBoxes[5], 24, UiUtil.buttonLabels[this.cursorPos], UiUtil.fontSmall8);
        }
    }

    // Scrolls a help line across the screen, one text per help mode.
    private void drawHelp(Graphics g) {
        if (levelIndex + 1 <= 1 && screenState != 5) {
            if (this.dragMode == 0) {
                this.dragX += 2;
                UiUtil.drawOutlinedString(g, "左软件是重置，右软是件菜单界面，*号键为放大屏幕,按#键进入切割状态，切割状态时间为静止状态。", 800 - this.dragX, 60, 24, 0, 16777215, UiUtil.fontPlain0);

                if (this.dragX > 800) this.dragX = 0;

            } else if (this.dragMode == 1) {
                this.dragX++;
                UiUtil.drawOutlinedString(g, "按确定键或5号键出现起始切点，方向键控制刀的移动，出现的蓝色线为切积木的轨迹，按确定键或5号键完成切刀。", 800 - this.dragX, 60, 24, 0, 16777215, UiUtil.fontPlain0);

                if (this.dragX > 800) this.dragX = 0;

            } else if (this.dragMode == 2) {
                this.dragX++;
                UiUtil.drawOutlinedString(g, "蓝球碰到星星则增加过关积分，碰到红球则通过关卡。", 540 - this.dragX, 60, 24, 0, 16777215, UiUtil.fontPlain0);

                if (this.dragX > 540) this.dragX = 0;

            }
        }
    }

    /**
     * Draws the editor: the background, every body from index 3 as a sprite, the preview, then
     * three 30-pixel toolbar rows: shape and category icons with yellow frames on the current
     * ones, and the X, Y, size, Step, M and cut fields read from defaultLayout.
     */
    private final void drawEditor(Graphics g) {
        g.drawImage(this.backgroundImages[0], -this.aimAngle, -this.aimPower, 20);

        BodyList bodies = this.board.bodies;
        int count = bodies.size();

        for (int i = 3; i < count; i++) {
            drawSprite(g, bodies.get(i));
        }

        drawNewBody(g, this.aimIndex, this.aimSub);

        // Vertical offset that centres text in a 30-pixel row: a 14-pixel font gives 8.
        int dh = 30 - UiUtil.smallFontHeight >> 1;
        int left = 0;

        UiUtil.fillRect(g, left, left, 240, 30, 255);
        UiUtil.drawRect(g, left, left, 240, 30, 0);
        UiUtil.drawLine(g, 120, left, 120, 30, 0);

        drawMark(g, (byte)0, UiUtil.tabBoxes[0], 7, 0, 16711935);
        drawMark(g, (byte)1, UiUtil.tabBoxes[4], 7, 0, 16711935);
        drawMark(g, (byte)2, UiUtil.tabBoxes[8], 7, 0, left);
        drawMark(g, (byte)3, UiUtil.tabBoxes[12], 7, 0, 255);
        drawMark(g, (byte)4, UiUtil.tabBoxes[16], 7, 0, 16711680);

        drawMark(g, (byte)0, UiUtil.menuBoxes[0], 7, 3695629, 8957756);
        drawMark(g, (byte)0, UiUtil.menuBoxes[4], 7, 2117249, 5476048);
        drawMark(g, (byte)0, UiUtil.menuBoxes[8], 7, 8278554, 11566911);

        UiUtil.fillRect(g, left, 30, 240, 30, 65280);
        UiUtil.drawRect(g, left, 30, 240, 30, 0);

        UiUtil.fillRect(g, left, 60, 240, 30, 65280);
        UiUtil.drawRect(g, left, 60, 240, 30, 0);

        switch (this.aimIndex) {
            case 0:
                UiUtil.drawRect(g, UiUtil.tabBoxes[0] - 3, 4, 20, 20, 16776960);
                switch (this.aimSub) {
                    case 0:
                        drawMark(g, (byte)0, 10, 37, 3695629, 8957756);
                        break;
                    case 1:
                        drawMark(g, (byte)0, 10, 37, 2117249, 5476048);
                        break;
                    case 2:
                        drawMark(g, (byte)0, 10, 37, 8278554, 11566911);
                        break;
                }
                break;
            case 1:
                UiUtil.drawRect(g, UiUtil.tabBoxes[4] - 3, 4, 20, 20, 16776960);
                switch (this.aimSub) {
                    case 0:
                        drawMark(g, (byte)1, 10, 37, 3695629, 8957756);
                        break;
                    case 1:
                        drawMark(g, (byte)1, 10, 37, 2117249, 5476048);
                        break;
                    case 2:
                        drawMark(g, (byte)1, 10, 37, 8278554, 11566911);
                        break;
                }
                break;
            case 2:
            case 3:
            case 4:
                // Star, ball and goal share this frame code; tabBoxes holds four values per tab.
                UiUtil.drawRect(g, UiUtil.tabBoxes[this.aimIndex << 2] - 3, 4, 20, 20, 16776960);
                drawMark(g, this.aimIndex, 10, 37, 3695629, 8957756);
                break;
        }
        // The category frame is drawn for every shape, including the shapes that have no
        // categories.
        switch (this.aimSub) {
            case 0:
                UiUtil.drawRect(g, UiUtil.menuBoxes[0] - 3, 4, 20, 20, 16776960);
                break;
            case 1:
                UiUtil.drawRect(g, UiUtil.menuBoxes[4] - 3, 4, 20, 20, 16776960);
                break;
            case 2:
                UiUtil.drawRect(g, UiUtil.menuBoxes[8] - 3, 4, 20, 20, 16776960);
                break;
        }

        drawLabelBox(g, UiUtil.pauseBoxes[0], 65, 30, 20, Integer.toString(this.defaultLayout[0]), UiUtil.fontSmall8, false);
        drawLabelBox(g, UiUtil.pauseBoxes[4], 65, 30, 20, Integer.toString(this.defaultLayout[1]), UiUtil.fontSmall8, false);
        UiUtil.drawString(g, "X:", UiUtil.pauseBoxes[0] - 2, 60 + dh, 24, left, UiUtil.fontSmall8);
        UiUtil.drawString(g, "Y:", UiUtil.pauseBoxes[4] - 2, 60 + dh, 24, left, UiUtil.fontSmall8);

        // Only circles show a radius field, and only boxes show width and height.
        if (this.aimIndex == 1) {
            drawLabelBox(g, UiUtil.pauseBoxes[8], 65, 30, 20, Integer.toString(this.defaultLayout[2]), UiUtil.fontSmall8, false);
            drawIcon(g, UiUtil.pauseBoxes[16], UiUtil.pauseBoxes[17]);
            UiUtil.drawString(g, "R:", UiUtil.pauseBoxes[8] - 2, 60 + dh, 24, left, UiUtil.fontSmall8);
        } else if (this.aimIndex == 0) {
            drawLabelBox(g, UiUtil.pauseBoxes[8], 65, 30, 20, Integer.toString(this.defaultLayout[2]), UiUtil.fontSmall8, false);
            drawIcon(g, UiUtil.pauseBoxes[16], UiUtil.pauseBoxes[17]);
            drawLabelBox(g, UiUtil.pauseBoxes[12], 65, 30, 20, Integer.toString(this.defaultLayout[3]), UiUtil.fontSmall8, false);
            drawIcon(g, UiUtil.pauseBoxes[24], UiUtil.pauseBoxes[25]);
            UiUtil.drawString(g, "W:", UiUtil.pauseBoxes[8] - 2, 60 + dh, 24, left, UiUtil.fontSmall8);
            UiUtil.drawString(g, "H:", UiUtil.pauseBoxes[12] - 2, 60 + dh, 24, left, UiUtil.fontSmall8);
        }

        UiUtil.drawString(g, "Step:", UiUtil.sideBoxes[0] - 2, 30 + dh, 24, left, UiUtil.fontSmall8);
        UiUtil.drawString(g, "M:", UiUtil.sideBoxes[4] - 2, 30 + dh, 24, left, UiUtil.fontSmall8);
        UiUtil.drawString(g, "cut:", UiUtil.sideBoxes[16] - 2, 30 + dh, 24, left, UiUtil.fontSmall8);

        drawLabelBox(g, UiUtil.sideBoxes[0], 35, 30, 20, Integer.toString(this.defaultLayout[5]), UiUtil.fontSmall8, false);
        drawIcon(g, UiUtil.sideBoxes[8], UiUtil.sideBoxes[9]);

        drawLabelBox(g, UiUtil.sideBoxes[4], 35, 30, 20, Integer.toString(this.defaultLayout[4]), UiUtil.fontSmall8, false);

        drawLabelBox(g, UiUtil.sideBoxes[16], 35, 30, 20, Integer.toString(this.defaultLayout[6]), UiUtil.fontSmall8, false);
        drawIcon(g, UiUtil.sideBoxes[20], UiUtil.sideBoxes[21]);
    }

    // Draws a number right to left, clipping each digit out of a strip of 12x15 glyphs.
    private final void drawNumber(Graphics g, int value, int x, int y) {
        g.setClip(0, 0, 240, 320);
        int digit = 0;
        // 0 draws the first glyph. Other values start at the column of their last digit: 1 to 9 at
        // x, 10 to 99 at x + 12, and 100 to 999 at x + 24, so the first digit lands at x. Example:
        // 47 draws 7 at x + 12, then 4 at x.
        if (value < 10) {
            if (value == 0) {
                g.setClip(x, y, 12, 15);
                g.drawImage(this.numberImage, x, y, 20);
                g.setClip(0, 0, 240, 320);
                return;
            }
        } else if (value < 100) {
            x += 12;
        } else if (value < 1000) {
            x += 24;
        }

        // A negative value draws nothing.
        while (value > 0) {
            digit = value % 10;
            g.setClip(x, y, 12, 15);
            // The strip is shifted left by digit * 12 under a 12 x 15 clip, so only that glyph
            // shows.
            g.drawImage(this.numberImage, x - digit * 12, y, 20);
            x -= 12;
            value /= 10;
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Confirm dialog with the selector at the first or second xRange pair and its text image near
     * the top.
     */
    private final void drawConfirmDialog(Graphics g) {
        g.drawImage(this.centerImage, 120, 160, 3);
        // Only confirmCursor 0 or 1 draws the selector ball. Any other value leaves it hidden.
        switch (this.confirmCursor) {
            case 0:
                g.drawImage(this.ballImage, UiUtil.xRange[0], UiUtil.xRange[1], 20);
                break;
            case 1:
                g.drawImage(this.ballImage, UiUtil.xRange[2], UiUtil.xRange[3], 20);
                break;
        }

        g.drawImage(this.checkBtn, 120, 92, 17);
    }

    /**
     * Draws the field in world coordinates times scale, with the background shifted by the field
     * offset; paint then places backBuffer at that offset.
     */
    private final void drawGame(Graphics g) {
        // wallsSkipped restarts at 0 each frame, before any entity is drawn.
        this.wallsSkipped = 0;

        clearScreen(g);
        g.drawImage(this.backgroundImages[this.animPhase], -this.aimAngle, -this.aimPower, 20);
        if (this.active) {
            BodyList bodies = this.board.bodies;
            for (int i = 0; i < bodies.size(); i++) {
                Body body = bodies.get(i);
                drawEntity(g, body);
            }
        } else {
            BodyList bodies = this.board.bodies;
            for (int i = 0; i < bodies.size(); i++) {
                Body body = bodies.get(i);
                drawEntity(g, body);
            }
            // The star image is drawn only in solo play and only while its bonus is left.
            if (this.starsLeft > 0) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(this.starImage, this.starX, this.starY, 3);
            }
        }
        // ballBody must be set to a circle body before this runs, since drawBall casts its shape to
        // CircleShape.
        if (this.active) {
            // The goal image is drawn in solo play and on type 1 two-side stages.
            if (this.actionType == 1) {
                g.drawImage(this.ballImage3, this.goalX, this.goalY, 3);
            }

            g.setColor(this.ballBody.fillColor);
            drawBall(g);
        } else {
            g.drawImage(this.ballImage3, this.goalX, this.goalY, 3);

            g.setColor(this.ballBody.fillColor);
            drawBall(g);
        }

        // Joints are drawn last so they appear over bodies and the ball.
        JointList joints = this.board.joints;
        for (int i = 0; i < joints.size(); i++) {
            drawJoint(g, joints.get(i));
        }
    }

    // Draws the ball as three nested circles with a direction line and the ball image.
    private final void drawBall(Graphics g) {
        float centerX = this.ballBody.position.x * scale;
        float centerY = this.ballBody.position.y * scale;
        // Example: radius 7 at scale 2 gives 14.5, a diameter of 29 and then rings of 27 and 25;
        // the ball image is centred on the rounded centre.
        float radius = ((CircleShape)this.ballBody.shape).radius * scale + 0.5F;
        int diameter = (int)(radius * 2.0F);
        float dirX = (float)(radius * Math.cos(this.ballBody.angle));
        float dirY = (float)(radius * Math.sin(this.ballBody.angle));

        g.drawArc((int)(centerX - radius), (int)(centerY - radius), diameter, diameter, 0, 360);
        UiUtil.drawThickLineF(g, centerX, centerY, dirX, dirY);

        radius--;
        diameter = diameter - 2;
        g.drawArc((int)(centerX - radius), (int)(centerY - radius), diameter, diameter, 0, 360);

        radius--;
        diameter = diameter - 2;
        g.drawArc((int)(centerX - radius), (int)(centerY - radius), diameter, diameter, 0, 360);

        g.drawImage(this.bladeEnd, (int)(centerX + 0.5F), (int)(centerY + 0.5F), 3);
    }

    /**
     * Loading-screen version of drawGame: the same bodies and joints, with the star, goal and ball
     * gated by ballVisible.
     */
    private final void drawGameOverlay(Graphics g) {
        this.wallsSkipped = 0;
        clearScreen(g);
        g.drawImage(this.backgroundImages[this.animPhase], -this.aimAngle, -this.aimPower, 20);
        BodyList bodies = this.board.bodies;
        for (int i = 0; i < bodies.size(); i++) {
            Body body = bodies.get(i);
            drawEntity(g, body);
        }
        // Unlike drawGame, the star and the ball appear here only while ballVisible is set.
        if (this.ballVisible) {
            if (!this.active && this.starsLeft > 0) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(this.starImage, this.starX, this.starY, 3);
            }
            if (this.active) {
                if (this.actionType == 1) {
                    g.drawImage(this.ballImage3, this.goalX, this.goalY, 3);
                }

                g.setColor(this.ballBody.fillColor);
                drawBall(g);
            } else {
                g.drawImage(this.ballImage3, this.goalX, this.goalY, 3);

                g.setColor(this.ballBody.fillColor);
                drawBall(g);
            }
        }

        JointList joints = this.board.joints;
        for (int i = 0; i < joints.size(); i++) {
            drawJoint(g, joints.get(i));
        }
    }

    /**
     * Sets both soft-key labels for the target screen, then switches with setState. Codes with no
     * case keep the current labels.
     */
    public final void handleKey(byte keyCode) {
        switch (keyCode) {
            case 0:
                this.hintIndexA = -1;
                this.cursorPos = -1;
                break;
            case 1:
                this.audioHandler.stop();
                this.hintIndexA = 10;
                this.cursorPos = 11;
                break;
            case 3:
                this.hintIndexA = 4;
                this.cursorPos = 2;
                break;
            case 6:
                this.hintIndexA = -1;
                this.cursorPos = 2;
                break;
            case 2:
                // soundChosen makes this switch hasBgm on only on the first entry to state 2 while
                // SoundConfig is enabled, and not after a choice on the sound screen (23).
                if (SoundConfig.enabled && this.soundChosen == 0) {
                    this.hasBgm = true;
                    this.soundChosen++;
                }
                if (StageCanvas.playingStoredStage) {
                    this.hintIndexA = 1;
                    this.cursorPos = 2;
                    break;
                }
                if (this.active) {
                    this.hintIndexA = -1;
                    this.cursorPos = 2;
                    break;
                }
                this.hintIndexA = 1;

                this.cursorPos = 7;
                break;
            case 17:
                this.cursorPos = 2;
                this.hintIndexA = 5;
                break;
            case 9:
                this.hintIndexA = -1;
                this.cursorPos = 2;
                break;
            case 13:
                this.hintIndexA = 5;
                this.cursorPos = 2;
                break;
            case 15:
                this.hintIndexA = 5;
                this.cursorPos = 2;
                break;
            case 10:
                this.hintIndexA = -1;
                this.cursorPos = 2;
                break;
            case 14:
                this.hintIndexA = -1;
                this.cursorPos = 2;
                break;
            case 7:
                this.hintIndexA = 5;
                this.cursorPos = 2;
                break;
            case 16:
                this.hintIndexA = 6;
                this.cursorPos = 8;
                break;
            case 12:
                if (this.menuIndex2 == 0) {
                    this.hintIndexA = 5;
                } else if (this.menuIndex2 == 1) {
                    this.hintIndexA = -1;
                }
                this.cursorPos = 2;
                break;
            case 11:
                this.hintIndexA = -1;
                this.cursorPos = -1;
                break;
            case 5:
                if (StageCanvas.playingStoredStage) {
                    this.hintIndexA = -1;
                    this.cursorPos = 2;
                    break;
                }
                if (this.active) {
                    this.hintIndexA = 0;
                    this.cursorPos = -1;
                    break;
                }
                this.hintIndexA = -1;
                this.cursorPos = 5;
                break;

            case 24:
            case 23:
                this.hintIndexA = 5;
                this.cursorPos = 2;
                break;

            case -1:
                this.hintIndexA = -1;
                this.cursorPos = -1;
                break;
            case 18:
                this.hintIndexA = -1;
                this.cursorPos = -1;
                break;
            case 19:
                if (this.confirmShown) {
                    this.hintIndexA = 5;
                    this.cursorPos = 2;
                }

                switch (this.cursor) {
                    case 5:
                        this.hintIndexA = -1;
                        this.cursorPos = 2;
                        break;
                    case 3:
                        this.hintIndexA = 1;
                        this.cursorPos = 2;
                        break;
                    case 4:
                    case 2:
                    case 0:
                        this.hintIndexA = 5;
                        this.cursorPos = 2;
                        break;
                    case 1:
                        this.hintIndexA = 9;
                        this.cursorPos = 7;
                        break;
                }
                break;
        }

        setState(keyCode);
    }

    /**
     * Switches screens: stores the old screen in inputMode, resets frameCounter and loads what the
     * new screen needs. Asking for the current screen does nothing, so handleKey then changes only
     * the labels.
     */
    private final void setState(byte stateId) {
        if (stateId == screenState)
            return;
        this.inputMode = screenState;
        screenState = stateId;

        this.frameCounter = 0;

        switch (screenState) {

            case 0:
                this.firstRun = true;
                this.lastPressTime = System.currentTimeMillis();
                return;
            case 1:
                clearImages((byte)23);
                if (this.backdrop == null) {
                    System.out.println("------------>init menu img");
                    this.backdrop = UiUtil.loadImage("/menu/menu.png");
                    this.levelImage = UiUtil.loadImage("/menu/menu_text.png");
                }
                return;
            case 2:
                if (this.hasBgm) this.audioHandler.play();

                // Coming back from the pause menu or the pause screen keeps play as it was; any
                // other entry restarts the solo start prompt and the frame measurement.
                if (this.inputMode != 17 && this.inputMode != 18) {

                    if (this.active) {
                        this.ballInPlay2 = false;
                    } else {
                        this.lastPressTime = System.currentTimeMillis();
                        this.ballInPlay2 = true;
                    }
                    this.startTime = System.currentTimeMillis();
                    return;
                }
                return;
            case 5:
            case 6:
            case 3:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 18:
                return;
            case 16:
                this.tutorialIndex = 0;
                loadTutorialImage();
                return;
            case 11: {
                // pick a background different from the current one
                int i = UiUtil.randomInt(0, 3) + 1;
                if (i == this.animPhase) {
                    i++;
                    if (i > 3) i = 0;
                }
                System.out.println("--------->init back index:" + i);
                // The old pair is dropped and collected before loading, so two pairs are never
                // held at once; the number picked names /game/bg0N.png and /game/bbg0N.png.
                this.backgroundImages[0] = null;
                this.backgroundImages[1] = null;
                System.gc();
                this.pathBuffer.append("/game/bg0");
                this.pathBuffer.append(i);
                this.pathBuffer.append(".png");

                this.backgroundImages[0] = UiUtil.loadImage(this.pathBuffer.toString());
                this.pathBuffer.delete(0, this.pathBuffer.length());
                this.pathBuffer.append("/game/bbg0");
                this.pathBuffer.append(i);
                this.pathBuffer.append(".png");

                this.backgroundImages[1] = UiUtil.loadImage(this.pathBuffer.toString());
                this.pathBuffer.delete(0, this.pathBuffer.length());

                // The ruler slides out from its resting x, and the loop restarts for the new
                // screen.
                this.animOffset = this.ballX;
                this.animState = 0;
                restartLoop();
                return;
            }
            case 7:
                if (this.overlayImage == null) {
                    this.overlayImage = UiUtil.loadImage("/bt/server.png");
                    this.frontImage = UiUtil.loadImage("/bt/server_text.png");
                }
                return;
            case 19:
                this.backgroundImages[0] = null;
                System.gc();

                this.backgroundImages[0] = UiUtil.loadImage("/game/bbg01.png");
                return;
            case 13:
                if (this.backdrop == null) {
                    System.out.println("------------>init menu img");
                    this.backdrop = UiUtil.loadImage("/menu/menu.png");
                    this.levelImage = UiUtil.loadImage("/menu/menu_text.png");
                }
                return;
            case 17:
                clearImages((byte)23);
                return;

            case 23:
            case 24:
                // buttonState mirrors the music setting, 0 for on and 1 for off; a null adImage
                // means these images still need loading.
                this.buttonState = this.hasBgm ? (byte)0 : (byte)1;
                if (this.adImage == null) {
                    this.adImage = UiUtil.loadImage("/mb/sound_text.png");
                    this.overlayImage = UiUtil.loadImage("/bt/server.png");
                    this.ballImage = UiUtil.loadImage("/menu/menu_select.png");
                }
                return;
        }
    }

    // Cuts the joints and bodies crossed by the stroke; returns whether anything was cut
    private final boolean cutAlongStroke(boolean previewOnly, int[] posBuffer, int posOffset) {
        // A real stroke needs a positive cutsLeft; previews run regardless.
        if (!previewOnly && this.cutsLeft <= 0) {
            return false;
        } else {
            // Copy the stroke end points from the buffer when one is given
            if (posBuffer != null) {
                this.ballPos[0] = posBuffer[posOffset];
                this.ballPos[1] = posBuffer[posOffset + 1];
                this.ballPos[2] = posBuffer[posOffset + 2];
                this.ballPos[3] = posBuffer[posOffset + 3];
            }

            // Stroke points are screen pixels: the field offset is taken off and the result
            // divided by scale. Example: at scale 1.5 with offset 45, screen x 120 becomes (120 -
            // 45) / 1.5 = 50.
            int dx0 = this.ballPos[0] - this.aimAngle;
            int dy0 = this.ballPos[1] - this.aimPower;
            int dx1 = this.ballPos[2] - this.aimAngle;
            int dy1 = this.ballPos[3] - this.aimPower;
            // A stroke of zero length cuts nothing.
            if (dx0 == dx1 && dy0 == dy1) {
                return false;
            } else {
                dx0 = (int) ((float) dx0 / scale);
                dy0 = (int) ((float) dy0 / scale);
                dx1 = (int) ((float) dx1 / scale);
                dy1 = (int) ((float) dy1 / scale);
                Vector2 lineStart = VectorPool.obtain(dx0, dy0);
                Vector2 lineEnd = VectorPool.obtain(dx1, dy1);
                LineShape aimShape;
                (aimShape = (LineShape) this.aimLine.shape).setEndpoints((VectorBase) lineStart, (VectorBase) lineEnd);
                this.aimLine.calculateMass(aimShape, 1.0F);

                boolean sliced = false;
                // Joints are cut only in solo play. Each joint becomes a segment in probe, and any
                // joint the stroke crosses is removed; i and count step back so that the next
                // joint is not skipped.
                if (!active) {
                    JointList joints = board.joints;
                    if (joints.size() != 0) {
                        int count = joints.size();
                        Vector2 t1 = null;
                        Vector2 t2 = null;

                        LineShape lineShape = (LineShape) probe.shape;
                        for (int i = 0; i < count; i++) {
                            Simulated joint;
                            if ((joint = joints.get(i)) instanceof ContactPair) {
                                ContactPair pair;
                                Body b1 = (pair = (ContactPair) joint).bodyA;
                                Body b2 = pair.bodyB;
                                Matrix2 m1 = new Matrix2(b1.angle);
                                Matrix2 m2 = new Matrix2(b2.angle);
                                Vector2 posA = b1.position;
                                Vector2 v1;
                                (v1 = VecMath.transformVec(m1, pair.localA)).add(posA);
                                Vector2 posB = b2.position;
                                (t2 = VecMath.transformVec(m2, pair.localB)).add(posB);
                                Vector2 anchor;
                                // For a contact pair the segment runs to B's anchor, from body B's
                                // position when A's local point is zero and from body A's position
                                // otherwise.
                                if ((anchor = (Vector2) pair.localA).isWithin(Vector2.ZERO, 0.0001F)) {
                                    t1 = posB;
                                } else {
                                    t1 = posA;
                                }
                            } else if (joint instanceof Joint) {
                                Joint j;
                                Body b1 = (j = (Joint) joint).bodyA;
                                Body b2 = j.bodyB;
                                Matrix2 m1 = new Matrix2(b1.angle);
                                Matrix2 m2 = new Matrix2(b2.angle);
                                Vector2 posA = b1.position;
                                (t1 = VecMath.transformVec(m1, j.localA)).add(posA);
                                Vector2 posB = b2.position;
                                (t2 = VecMath.transformVec(m2, j.localB)).add(posB);
                            }

                            lineShape.setEndpoints((VectorBase) t1, (VectorBase) t2);
                            probe.calculateMass(lineShape, 1.0F);
                            if (SegmentIntersector.segmentsIntersect(this.aimLine, probe)) {
                                this.board.removeJoint(joint);
                                i--;
                                --count;
                                if (!sliced) {
                                    this.knifeShown = false;
                                    cutMode = false;
                                    this.updateTurn(previewOnly);
                                    sliced = true;
                                }
                            }
                        }

                    }
                }

                UnorderedList contacts;
                BodyList bodies;
                // Bodies the stroke touches; with none, no body is cut.
                if ((contacts = PhysicsWorld.queryContacts(bodies = this.board.bodies, this.aimLine)).size() == 0) {
                    return false;
                } else {
                    // The stroke as y = lineX * x + lineY in world units; vertical strokes get
                    // NaN. Example: (0, 0) to (10, 5) gives lineX 0.5 and lineY 0.
                    float lineX = 0.0F;
                    if (dx0 != dx1) {
                        lineX = (float) (dy0 - dy1) / (float) (dx0 - dx1);
                    } else {
                        lineX = Float.NaN;
                    }

                    float lineY = 0.0F;
                    if (!Float.isNaN(lineX)) {
                        lineY = (float) dy0 - lineX * (float) dx0;
                    }

                    // In the two-side mode horizontal and vertical strokes cut nothing.
                    if (active && (lineX == 0.0F || Float.isNaN(lineX))) {
                        return false;
                    } else {
                        float signedDist = 0.0F;
                        int pointCount = 0;
                        Vector2 hitPoint = null;
                        ObjectArray leftHull = new ObjectArray();
                        ObjectArray rightHull = new ObjectArray();
                        ObjectArray hullPoints = new ObjectArray();
                        Vector2[] polyCorners = null;
                        Object upperPoint = null;
                        Object lowerPoint = null;
                        Object rightPoint = null;
                        Object leftPoint = null;
                        int upperCount = 0;
                        int lowerCount = 0;
                        int rightCount = 0;
                        this.computing = true;

                        for (int i = 0; i < contacts.size(); ++i) {
                            Contact contact;
                            Body body;
                            Vector2 bodyPos = (body = (contact = contacts.get(i)).bodyA).position;
                            Collidable shape;
                            if ((shape = body.shape) instanceof ConvexPolygon) {
                                polyCorners = ((ConvexPolygon) shape).computeCorners(bodyPos, body.angle);
                            } else if (shape instanceof BoxShape) {
                                polyCorners = ((BoxShape) shape).computeCorners(bodyPos, body.angle);
                            }

                            // Only a body the stroke crosses, giving at least two contact points,
                            // is split. Both halves get the contact points, each corner goes to
                            // one side, and corners on the line (within 1e-5 for slanted strokes)
                            // are left out.
                            if ((pointCount = contact.pointCount) >= 2) {
                                // In variant 1, while finished is false and the knife did not move
                                // this frame, the stroke reports success at once without
                                // splitting.
                                if (active && !finished && !changed && menuIndex2 == 1) {
                                    this.computing = false;
                                    return true;
                                }

                                ContactPoint[] points = contact.points;

                                for (int j = 0; j < pointCount; ++j) {
                                    leftHull.add(VectorPool.obtain(points[j].position));
                                    rightHull.add(VectorPool.obtain(points[j].position));
                                }

                                if (lineX == 0.0F) {
                                    for (int j = 0; j < polyCorners.length; ++j) {
                                        float s;
                                        if ((s = polyCorners[j].y) < lineY) {
                                            leftHull.add(polyCorners[j]);
                                        } else {
                                            if (!(s > lineY)) {
                                                continue;
                                            }

                                            rightHull.add(polyCorners[j]);
                                        }
                                    }
                                } else if (Float.isNaN(lineX)) {
                                    for (int j = 0; j < polyCorners.length; ++j) {
                                        float s;
                                        if ((s = polyCorners[j].x) < lineStart.x) {
                                            leftHull.add(polyCorners[j]);
                                        } else {
                                            if (!(s > lineStart.x)) {
                                                continue;
                                            }

                                            rightHull.add(polyCorners[j]);
                                        }
                                    }
                                } else {
                                    for (int j = 0; j < polyCorners.length; ++j) {
                                        float s;
                                        // Signed vertical distance of the corner from the cut line
                                        if (!((s = lineX * polyCorners[j].x + lineY - polyCorners[j].y) < -1.0E-5F)) {
                                            if (s > 1.0E-5F) {
                                                leftHull.add(polyCorners[j]);
                                            }
                                        } else {
                                            rightHull.add(polyCorners[j]);
                                        }
                                    }
                                }

                                if (!sliced) {
                                    this.knifeShown = false;
                                    cutMode = false;
                                    this.updateTurn(previewOnly);
                                    sliced = true;
                                }

                                // The body leaves the board. Each half's hull is moved into
                                // body-relative points and then centred on its own centroid, and
                                // the piece is placed at the body position plus that centroid as a
                                // filled, cuttable body. The second half is built the same way
                                // from rightHull.
                                bodies.remove(body);
                                ConvexPolygon.convexHull(leftHull, 0, leftHull.size, hullPoints, 0);
                                transformPoints(hullPoints, bodyPos);
                                ConvexPolygon hull1 = new ConvexPolygon(hullPoints);
                                Vector2 offset = hull1.centroid;
                                transformPoints(hullPoints, offset);
                                PolygonShape shape1 = new ConvexPolygon(hullPoints);
                                Body piece1 = new Body(shape1, shape1.radius * 2.0F);
                                Vector2 piece1Pos;
                                (piece1Pos = (Vector2) bodyPos).add(offset);
                                piece1.setPosition(piece1Pos.x, piece1Pos.y);
                                piece1.filled = true;
                                piece1.fillColor = 11566911;
                                piece1.strokeColor = 8278554;
                                this.board.wake(piece1);
                                hullPoints.clear();
                                ConvexPolygon.convexHull(rightHull, 0, rightHull.size, hullPoints, 0);
                                transformPoints(hullPoints, bodyPos);
                                ConvexPolygon hull2 = new ConvexPolygon(hullPoints);
                                offset = hull2.centroid;
                                transformPoints(hullPoints, offset);
                                PolygonShape shape2 = new ConvexPolygon(hullPoints);
                                Body piece2 = new Body(shape2, shape2.radius * 2.0F);
                                Vector2 piece2Pos;
                                (piece2Pos = (Vector2) bodyPos).add(offset);
                                piece2.setPosition(piece2Pos.x, piece2Pos.y);
                                piece2.filled = true;
                                piece2.fillColor = 11566911;
                                piece2.strokeColor = 8278554;
                                this.board.wake(piece2);
                                hullPoints.clear();
                                leftHull.clear();
                                rightHull.clear();
                            }
                        }

                        // Contacts cached for every remaining body are dropped after the body list
                        // has changed.
                        for (int k = 0; k < bodies.size(); ++k) {
                            this.board.removeContacts(bodies.get(k));
                        }

                        this.computing = false;
                        return sliced;
                    }
                }
            }
        }
    }

    /**
     * Previews never change turn state. While active and not finished, only flagT is set and
     * cutsLeft is kept.
     */
    private final void updateTurn(boolean previewOnly) {
        if (previewOnly) {
            return;
        }
        if (this.active) {
            if (!this.finished) {
                this.flagT = true;
                return;
            }

            // This branch has no lower bound on cutsLeft.
            this.cutsLeft = (byte) (this.cutsLeft - 1);
        } else {
            this.cutsLeft = --this.cutsLeft > 0 ? this.cutsLeft : 0;
        }

    }

    /**
     * Moves each point by -offset in place; the list holds pooled vectors, so the points
     * themselves change.
     */
    private static void transformPoints(ObjectArray points, VectorBase offset) {
        for (int i = 0; i < points.size; ++i) {
            ((Vector2) points.get(i)).subtract(offset);
        }

    }

    /**
     * Orange joint lines in world coordinates times scale, with no offset, since the field is
     * placed at its offset later. A contact pair is drawn from body B through its anchor to body
     * A, and a distance joint as one line between its two anchors.
     */
    private static void drawJoint(Graphics g, Simulated line) {
        g.setColor(16746496);
        if (line instanceof ContactPair) {
            ContactPair pair;
            Body b1 = (pair = (ContactPair) line).bodyA;
            Body b2 = pair.bodyB;
            Matrix2 m1 = new Matrix2(b1.angle);
            Matrix2 m2 = new Matrix2(b2.angle);
            Vector2 v1 = b1.position;
            Vector2 pointA;
            (pointA = VecMath.transformVec(m1, pair.localA)).add(v1);
            Vector2 v2 = b2.position;
            Vector2 pointB;
            (pointB = VecMath.transformVec(m2, pair.localB)).add(v2);
            Vector2 p1 = VectorPool.obtain(v1);
            Vector2 p2 = VectorPool.obtain(v2);
            p1.scale(scale);
            p2.scale(scale);
            pointB.scale(scale);
            UiUtil.drawThickLine(g, p2, pointB);
            UiUtil.drawThickLine(g, pointB, p1);
            return;
        }
        if (line instanceof Joint) {
            Joint j;
            Body b1 = (j = (Joint) line).bodyA;
            Body b2 = j.bodyB;
            Matrix2 m1 = new Matrix2(b1.angle);
            Matrix2 m2 = new Matrix2(b2.angle);
            Vector2 v1 = b1.position;
            Vector2 pointA;
            (pointA = VecMath.transformVec(m1, j.localA)).add(v1);
            Vector2 v2 = b2.position;
            Vector2 pointB;
            (pointB = VecMath.transformVec(m2, j.localB)).add(v2);
            pointA.scale(scale);
            pointB.scale(scale);
            g.drawLine((int) pointA.x, (int) pointA.y, (int) pointB.x, (int) pointB.y);
            return;
        }

    }

    private static boolean isQualifying() {
        // Returns true if player's score qualifies for top 5
        if (timeLimit >= currentScore) {
            return true;
        }
        return false;
    }

    /**
     * Called after the name form: adds the time in timeLimit under the entered name, keeping at
     * most five rows sorted largest first, then stores the fifth time in currentScore and resets
     * progress.
     */
    public final void recordScore() {
        // Management for top-5 ranking
        if (scoreCount + 1 <= 5) {
            // The first row is written directly; later rows, while the table has room, are
            // inserted in order.
            if (scoreCount > 0) {
                this.insertScore();
            } else {
                scoreLabels[scoreCount] = this.midlet.tfTopScore.getString();
                bestScores[scoreCount] = (int) timeLimit;
            }

            ++scoreCount;
        } else if (timeLimit > (long) currentScore) {
            this.insertScore();
        }

        currentScore = bestScores[4] != 0 ? bestScores[4] : 0;
        // The run is over, as when the time does not qualify: progress and time start afresh.
        this.reset();
    }

    /**
     * Finds the first row whose time the new one is not below, shifts the rows from there down by
     * one (the last of five falls off) and writes the new row. Example: times 90 and 50 with a new
     * 70 give slot 1 and the table 90, 70, 50; a tie goes before the equal time.
     */
    private final void insertScore() {
        int pos = 0;
        int last = 0;
        int slot;
        for (slot = 0; slot < scoreCount && timeLimit < (long) bestScores[slot]; ++slot) {
        }

        last = scoreCount;
        if (scoreCount == 5) {
            last = scoreCount - 1;
        }

        pos = last;

        for (int j = last; j >= slot; --j) {
            if (pos > slot) {
                scoreLabels[j] = scoreLabels[j - 1];
                bestScores[j] = bestScores[j - 1];
            } else {
                scoreLabels[j] = this.midlet.tfTopScore.getString();
                bestScores[j] = (int) timeLimit;
            }

            --pos;
        }

    }

    /**
     * Lifts a board body into the editor fields: doubled rounded position, shape and category,
     * size and density. It lowers that category's counter, so placing the body again through
     * spawnBody counts it once.
     */
    private final void readBody(Body body) {
        Collidable shape = body.shape;
        VectorBase position = body.position;
        this.defaultLayout[0] = (int) (position.x + 0.5F) << 1;
        this.defaultLayout[1] = (int) (position.y + 0.5F) << 1;

        // Ball, goal and star are checked first so they are not counted as plain shapes.
        if (body.equals(this.ballBody)) {
            this.aimIndex = 3;
            counters[4] = (byte) (counters[4] - 1);
        } else if (body.equals(this.goal)) {
            this.aimIndex = 4;
            counters[5] = (byte) (counters[5] - 1);
        } else if (body.equals(this.star)) {
            this.aimIndex = 2;
            counters[6] = (byte) (counters[6] - 1);
        } else {
            if (shape instanceof BoxShape) {
                VectorBase halfExtent;
                halfExtent = ((BoxShape) shape).halfExtent;
                this.defaultLayout[2] = (int) (halfExtent.x + 0.5F) << 1;
                this.defaultLayout[3] = (int) (halfExtent.y + 0.5F) << 1;
                this.aimIndex = 0;
            } else if (shape instanceof CircleShape) {
                this.defaultLayout[2] = (int) (((CircleShape) shape).radius + 0.5F) << 2;
                this.aimIndex = 1;
            } else if (shape instanceof PolygonShape) {
                Vector2[] pts;
                pts = ((PolygonShape) shape).computeCorners(Vector2.ZERO, 0.0F);
                // Width comes from corners 0 to 1 and height from corners 1 to 2, which fits
                // spawnBody's quad, whose corners go (-w, -h), (w, -h), (w, h), (-w, h): half
                // sizes of 10 give 20, doubled to 40.
                this.defaultLayout[2] = (int) (pts[1].x - pts[0].x) << 1;
                this.defaultLayout[3] = (int) (pts[2].y - pts[1].y) << 1;
                this.aimIndex = 0;
            }

            if (body instanceof StaticBody) {
                this.aimSub = 0;
                counters[2] = (byte) (counters[2] - 1);
                return;
            }

            this.defaultLayout[4] = (int) body.density;
            if (body.filled) {
                this.aimSub = 2;
                counters[0] = (byte) (counters[0] - 1);
            } else {
                this.aimSub = 1;
                counters[1] = (byte) (counters[1] - 1);
            }

        }
    }

    /**
     * Counts one more body of a type unless that passes its limit. True means the limit is
     * reached, the counter is unchanged and nothing is placed. Example for the ball, limit 1: 0
     * becomes 1 and false is returned, and the next call returns true.
     */
    private static boolean consumeCount(byte typeIdx) {
        byte current;
        byte next = (byte) ((current = counters[typeIdx]) + 1);
        if (next > limits[typeIdx]) {
            counters[typeIdx] = (byte) (next - 1);
            return true;
        } else {
            counters[typeIdx] = next;
            return false;
        }
    }

    /**
     * aimIndex picks box, circle, star, ball or goal; aimSub picks static, plain dynamic or
     * filled. Fill colours mark the category that exportBodies reads back.
     */
    private final void spawnBody() {
        Body target = null;
        switch (this.aimIndex) {
            case 0:
                switch (this.aimSub) {
                    case 0:
                        if (consumeCount((byte) 2)) {
                            return;
                        }

                        // Size fields are halved for BoxShape, and the fill and stroke are the
                        // static category's colours.
                        target = new StaticBody(new BoxShape(this.defaultLayout[2] >> 1, this.defaultLayout[3] >> 1));
                        target.fillColor = 8957756;
                        target.strokeColor = 3695629;
                        break;
                    case 1:
                        if (consumeCount((byte) 1)) {
                            return;
                        }

                        target = new Body(new BoxShape(this.defaultLayout[2] >> 1, this.defaultLayout[3] >> 1), this.defaultLayout[4]);
                        target.fillColor = 5476048;
                        target.strokeColor = 2117249;
                        break;
                    case 2: {
                        if (consumeCount((byte) 0)) {
                            return;
                        }

                        // Cuttable boxes are convex quads with corners at a quarter of the size
                        // fields: 40 gives corners at -10 and 10.
                        float halfWidth = (float) this.defaultLayout[2] * 0.25F;
                        float halfHeight = (float) this.defaultLayout[3] * 0.25F;
                        VectorBase[] pts = new VectorBase[4];
                        pts[0] = VectorPool.obtain(-halfWidth, -halfHeight);
                        pts[1] = VectorPool.obtain(halfWidth, -halfHeight);
                        pts[2] = VectorPool.obtain(halfWidth, halfHeight);
                        pts[3] = VectorPool.obtain(-halfWidth, halfHeight);
                        ConvexPolygon quad = new ConvexPolygon(pts);
                        target = new Body(quad, (float) this.defaultLayout[4]);
                        target.filled = true;
                        target.fillColor = 11566911;
                        target.strokeColor = 8278554;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 1:
                switch (this.aimSub) {
                    case 0:
                        if (consumeCount((byte) 2)) {
                            return;
                        }

                        target = new StaticBody(new CircleShape(this.defaultLayout[2] >> 2));
                        target.fillColor = 8957756;
                        target.strokeColor = 3695629;
                        break;
                    case 1:
                        if (consumeCount((byte) 1)) {
                            return;
                        }

                        target = new Body(new CircleShape(this.defaultLayout[2] >> 2), (float) this.defaultLayout[4]);
                        target.fillColor = 5476048;
                        target.strokeColor = 2117249;
                        break;
                    default:
                        // Only boxes can be cuttable (the editor help), so a circle of the
                        // cuttable variant is not placed.
                        return;
                }
                break;
            case 2:
                if (consumeCount((byte) 6)) {
                    return;
                }

                target = this.star;
                this.starX = this.defaultLayout[0];
                this.starY = this.defaultLayout[1];
                // The star keeps its doubled screen place in starX and starY and its world place
                // in UiUtil.starPosition.
                UiUtil.starPosition[0] = (short) (this.starX >> 1);
                UiUtil.starPosition[1] = (short) (this.starY >> 1);
                break;
            case 3:
                if (consumeCount((byte) 4)) {
                    return;
                }

                target = this.ballBody;
                UiUtil.ballPosition[0] = (short) (this.defaultLayout[0] >> 1);
                UiUtil.ballPosition[1] = (short) (this.defaultLayout[1] >> 1);
                break;
            case 4:
                if (consumeCount((byte) 5)) {
                    return;
                }

                target = this.goal;
                this.goalX = this.defaultLayout[0];
                this.goalY = this.defaultLayout[1];
                UiUtil.goalPosition[0] = (short) (this.goalX >> 1);
                UiUtil.goalPosition[1] = (short) (this.goalY >> 1);
                break;
            default:
                break;
        }

        // The body is placed at the halved layout position and woken into the board; for star,
        // ball and goal this moves the one existing body.
        target.setPosition(this.defaultLayout[0] >> 1, this.defaultLayout[1] >> 1);
        this.board.wake(target);
    }

    // Writes the bodies of the board into the level tables of UiUtil
    private final void exportBodies() {
        boolean hasBall;
        // The ball is taken off the board during the walk and woken again at the end.
        if (hasBall = this.board.bodies.contains(this.ballBody)) {
            this.board.sleep(this.ballBody);
        }

        BodyList bodies;
        int count = (bodies = this.board.bodies).size();
        int gridIdx = 0;
        int sliceIdx = 0;
        int pieceIdx = 0;
        // Table sizes come from the counters: static bodies go to levelGridCopy, plain and filled
        // dynamic ones to levelGrid. pieceGrid is left empty, so no joints are exported.
        byte pieceCount = counters[2];
        int gridCount = counters[1] + counters[0];
        short[] data = new short[15];
        UiUtil.levelGrid = new short[gridCount][];
        UiUtil.levelGridCopy = new short[pieceCount][];
        UiUtil.pieceGrid = new short[0][];
        // The cut field becomes the level's cutCount.
        UiUtil.cutCount = (short) this.defaultLayout[6];
        short charX = 0;
        Object firstShape = null;
        Object secondShape = null;
        int skipIdx = 0;
        int translation = 0;
        int strokeWidth = 0;
        int transPos = 0;

        // Bodies are walked from the last down to index 3, skipping the floor and walls, and
        // classified by fill colour, so rows come out in reverse board order.
        for (int i = count - 1; i > 2; --i) {
            Body body = bodies.get(i);
            VectorBase halfExt;
            Collidable shape = body.shape;
            VectorBase position = body.position;

            short cx = (short) (int) (position.x + 0.5F);
            short cy = (short) (int) (position.y + 0.5F);
            switch (body.fillColor) {
                case 5476048:
                case 11566911:
                    if (shape instanceof BoxShape) {
                        halfExt = ((BoxShape) shape).halfExtent;
                        data[0] = 0;
                        data[6] = (short) (int) (halfExt.x + 0.5F);
                        data[7] = (short) (int) (halfExt.y + 0.5F);
                        transPos = 8;
                    } else if (shape instanceof CircleShape) {
                        charX = (short) (int) (((CircleShape) shape).radius + 0.5F);
                        data[0] = 1;
                        data[6] = (short) (int) ((float) charX + 0.5F);
                        transPos = 7;
                    } else if (shape instanceof PolygonShape) {
                        Vector2[] corners = ((PolygonShape) shape).computeCorners(Vector2.ZERO, 0.0F);

                        // Half the corners are negative: flooring rounds them like the positive
                        // ones, where truncating would turn -10 into -9.
                        for (int ci = 0; ci < corners.length; ++ci) {
                            data[6 + (ci << 1)] = (short) Math.floor(corners[ci].x + 0.5F);
                            data[7 + (ci << 1)] = (short) Math.floor(corners[ci].y + 0.5F);
                            transPos = 7 + (ci << 1) + 1;
                        }

                        data[5] = 4;
                        data[0] = 2;
                    }

                    data[1] = cx;
                    data[2] = cy;
                    data[3] = (short) (body.filled ? 4 : 5);
                    data[4] = (short) (int) body.density;
                    UiUtil.levelGrid[gridIdx] = new short[transPos];
                    System.arraycopy(data, 0, UiUtil.levelGrid[gridIdx], 0, transPos);
                    ++gridIdx;
                    break;
                case 8957756:
                    if (shape instanceof BoxShape) {
                        halfExt = ((BoxShape) shape).halfExtent;
                        data[0] = 0;
                        data[3] = (short) (int) (halfExt.x + 0.5F);
                        data[4] = (short) (int) (halfExt.y + 0.5F);
                        transPos = 5;
                    } else if (shape instanceof CircleShape) {
                        charX = (short) (int) (((CircleShape) shape).radius + 0.5F);
                        data[0] = 1;
                        data[3] = (short) (int) ((float) charX + 0.5F);
                        transPos = 4;
                    } else if (shape instanceof PolygonShape) {
                        VectorBase[] verts = ((PolygonShape) shape).getCorners();

                        for (int vi = 0; vi < verts.length; ++vi) {
                            data[3 + (vi << 1)] = (short) (int) (verts[vi].x + 0.5F);
                            data[4 + (vi << 1)] = (short) (int) (verts[vi].y + 0.5F);
                        }

                        transPos = 12;
                        data[11] = 4;
                        data[0] = 2;
                    }

                    data[1] = cx;
                    data[2] = cy;
                    UiUtil.levelGridCopy[sliceIdx] = new short[transPos];
                    System.arraycopy(data, 0, UiUtil.levelGridCopy[sliceIdx], 0, transPos);
                    ++sliceIdx;
                    break;
                default:
                    break;
            }
        }

        if (hasBall) {
            this.board.wake(this.ballBody);
        }

    }

    private static boolean saveSlot() {
        UiUtil.slotSaved[selectedLevel] = true;
        return ScoreStore.saveRecord(2 + selectedLevel);
    }

    private final boolean loadSlot() {
        // Only slots flagged in slotSaved are loaded; other slots return false and change
        // nothing.
        if (UiUtil.slotSaved[selectedLevel]) {
            // Loading switches to the 2.0 scale, with the ruler on the floor as on an empty board.
            scale = scaleFactors[1];
            this.ballX = 232;
            this.ballY = 294;
            hasSlice = false;
            ScoreStore.loadRecord(2 + selectedLevel);
            this.defaultLayout[6] = UiUtil.cutCount;
            this.board.clearCaches();
            // Ball, goal, star and stroke bodies are created once and reused on later
            // loads.
            if (this.ballBody == null) {
                this.ballBody = new Body("ball", new CircleShape(7.0F), 706.0F);
                this.goal = new Body("win", new CircleShape(2.0F), 1.0F);
                this.star = new Body("star", new CircleShape(4.0F), 1.0F);
                this.aimLine = new Body(new LineShape(1.0F, 1.0F), 1.0F);
            }
            if (counters[4] == 1) {
                // The ball is placed before the world is built; star and goal are placed and
                // woken afterwards.
                this.ballBody.setPosition(UiUtil.ballPosition[0], UiUtil.ballPosition[1]);
            }

            buildWorld(this.board);
            // buildWorld always adds the ball; a slot saved without one takes it off again.
            if (counters[4] == 0) {
                this.board.sleep(this.ballBody);
            }
            if (counters[6] == 1) {
                this.star.setPosition(UiUtil.starPosition[0], UiUtil.starPosition[1]);
                this.board.wake(this.star);
            }

            if (counters[5] == 1) {
                // goalX and goalY hold doubled positions, matching what spawnBody stores.
                this.goalX = UiUtil.goalPosition[0] << 1;
                this.goalY = UiUtil.goalPosition[1] << 1;
                this.goal.setPosition(UiUtil.goalPosition[0], UiUtil.goalPosition[1]);
                this.board.wake(this.goal);
            }

            return true;
        } else {
            return false;
        }
    }

    private final void endTestPlay() {
        this.index = 0;
        this.cursor = 1;

        handleKey((byte) 19);
        rebuildWorld(this.board);
        this.ballBody.setPosition(UiUtil.ballPosition[0], UiUtil.ballPosition[1]);
        this.board.wake(this.goal);
        this.board.wake(this.star);
    }

    public final void keyPressed(int keyChar) {
        handleKeyAction(keyChar);
    }

    /**
     * Sends one key press to the handler for the current screen. The exit overlay (exitDialogShown) is
     * checked before the initialized flag, so it keeps working even before initialization. Keys 48
     * to 57, 42 and 35 are the MIDP number, star and pound key codes. The negative codes are
     * device-specific, and most cases accept a negative code together with a number key, e.g. -2
     * together with 56.
     */
    private final void handleKeyAction(int keyCode) {
        // Two-step exit overlay. While moreGamesShown is false, -6 only sets it and -7 closes the
        // overlay. Once it is set, -6 opens downloadUrl and quits, and -7 quits straight
        // away.
        if (exitDialogShown) {
            if (moreGamesShown) {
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
                    moreGamesShown = true;
                    return;
                }
                if (keyCode == -7) {
                    exitDialogShown = false;
                    exitBg = null;
                }
            }
            return;
        }
        if (!initialized) {
            return;
        }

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
                                // Entry 4 sets connecting even when the platform request throws, and
                                // the exception is ignored.
                                try {
                                    midlet.platformRequest(downloadUrl);
                                } catch (Exception e) {
                                }
                                connecting = true;
                                break;
                            case 5:
                                try {
                                    exitBg = Image.createImage("/menu/last.png");
                                } catch (Exception e) {
                                    System.out.println(e.getMessage());
                                }
                                exitDialogShown = true;
                                break;
                            default:
                                break;
                        }
                        holeX = 69;
                        holeY = 245;
                        break;
                    case -2:
                    case 56:
                        index = ++index < UiUtil.mainMenuLabels.length ? index : (byte) 0;
                        break screen;
                    case -1:
                    case 50:
                        index = (byte) (--index >= 0 ? (int) index : UiUtil.mainMenuLabels.length - 1);
                        break screen;
                    case -6:
                        handleKey((byte) 19);
                        break screen;
                    case -7:
                        BTB.instance.dis.setCurrent(stageCanvas);
                        stageCanvas.requestRepaint();
                        exitRequested = true;
                        break screen;
                    default:
                        break;
                }
                return;
            case 2:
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
                // timeUsed so the paused time is not counted.
                if (ballInPlay2) {
                    ballInPlay2 = false;
                    lastTick = System.currentTimeMillis();
                    timeUsed = 0L;
                    return;
                }
                if (keyCode == -7) {
                    // While a stored stage is played, -7 hands the display back to stageCanvas and sets
                    // exitRequested instead of opening the pause menu; timeLimit is restored as the
                    // pause menu's exits do.
                    if (StageCanvas.playingStoredStage) {
                        timeLimit = timeLeftAtStart;
                        BTB.instance.dis.setCurrent(stageCanvas);
                        stageCanvas.requestRepaint();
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
                        // Cut mode ends, or its frame would skip the restart until a cut.
                        cutMode = false;
                        break;
                    case -5:
                    case 53:
                        dragging = true;
                        dragMode = 2;
                        dragX = 0;
                        break;
                    case 35:
                        if (cutsLeft > 0 && invertDrag) {
                            knifeShown = true;
                            cutMode = true;
                            dragMode = 1;
                        }
                        dragX = 0;
                        break;
                    case 42:
                        advanceScale();
                        break;
                    case 48:
                        if (cutMode) {
                            dragCount = 0;
                            dragging = false;
                        }
                        break;
                    default:
                        break;
                }
                // Keys that reached here were already handled by the switch above. They are
                // offered to item selection next, and otherwise recorded in KeyFlags while both
                // invertDrag and cutMode hold.
                if (active && isOtherTurn()) {
                    return;
                }
                if (invertDrag && cutMode) {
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
                // While a stored stage is played only -7 is handled, and it returns to stageCanvas
                // with timeLimit restored, as the pause menu's exits do.
                if (StageCanvas.playingStoredStage) {
                    switch (keyCode) {
                        case -7:
                            timeLimit = timeLeftAtStart;
                            BTB.instance.dis.setCurrent(stageCanvas);
                            stageCanvas.requestRepaint();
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
                                if (advance) {
                                    return;
                                }
                                ballMoving = true;
                                break;
                            case 1:
                                handleKey((byte) 13);
                                index = 0;
                                timeLimit *= 1000L;
                                bonusCount = (byte) (levelIndex < bonusCount + 7 - 1 ? (int) bonusCount : levelIndex - 6);
                                restartLoop();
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
                        menuIndex2 = buttonState;
                        // This mode runs at 15 frames a second, which gives framePeriod = 66 ms.
                        frameRate = 15;
                        framePeriod = (byte) (1000 / frameRate);
                        actionType = 0;
                        flagT = false;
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
            case 9:
                if (animating) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                        helpScroll = 0;
                        holeX = 0;
                        holeY = -26;
                        animating = true;
                        handleKey((byte) 1);
                        break;
                    case -2:
                        {
                            // scroll the help text down while there is more text below
                            helpScroll += 8;
                            int length;
                            // The help text scrolls in steps of 8 under a 56-character window. A
                            // step is kept only when the text is longer than 56 and helpScroll +
                            // 56 <= length + 8, which caps helpScroll at length - 48. Otherwise
                            // the step is undone. Both exits leave the nested switch, so this
                            // block never falls through into case -1.
                            if ((length = "\u5728\u6e38\u620f\u83dc\u5355\u4e2d\u53ef\u4ee5\u4fee\u6539\u7f29\u653e\u6bd4\u4f8b\u3002\u6e38\u620f\u64cd\u4f5c\u53ef\u53c2\u89c1\u6559\u5b66\u5173\u3002\u6e38\u620f\u76ee\u6807\u662f\u8ba9\u84dd\u8272\u7684\u7403\u63a5\u89e6\u7684\u7ea2\u8272\u7684\u76ee\u6807\u7403\u3002\u6e38\u620f\u4e2d\u7eff\u8272\u7684\u7269\u4f53\u662f\u56fa\u5b9a\u7684\uff0c\u84dd\u8272\u7684\u7269\u4f53\u662f\u53ef\u79fb\u52a8\u7684\uff0c\u5496\u5561\u8272\u7684\u7269\u4f53\u548c\u7ebf\u662f\u53ef\u5207\u5272\u7684\u3002\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\u662f\u91cd\u7f6e\uff0c\u53f3\u8f6f\u952e\u83dc\u5355\u754c\u9762,*\u53f7\u952e\u4e3a\u653e\u5927\u5c4f\u5e55,\u6309#\u952e\u8fdb\u5165\u5207\u5272\u72b6\u6001,\u6e38\u620f\u65f6\u95f4\u548c\u52a8\u4f5c\u4f1a\u9759\u6b62\uff0c\u6309\u786e\u5b9a\u952e\u62165\u53f7\u952e\u51fa\u73b0\u8d77\u59cb\u5207\u70b9\uff0c\u65b9\u5411\u952e\u63a7\u5236\u5200\u7684\u79fb\u52a8\uff0c\u51fa\u73b0\u7684\u84dd\u8272\u7ebf\u4e3a\u5207\u79ef\u6728\u7684\u8f68\u8ff9\uff0c\u6309\u786e\u5b9a\u952e\u62165\u53f7\u952e\u5b8c\u6210\u5207\u5200\uff0c\u5982\u679c\u6709\u591a\u4f59\u7684\u5200\u6570\u8fd8\u53ef\u4ee5\u5728\u6309#\u952e\u8fdb\u5165\u5207\u5272\u72b6\u6001\uff0c\u6e38\u620f\u4e2d\u5728\u5b8c\u6210\u5207\u5200\u540e\u84dd\u7403\u78b0\u5230\u661f\u661f\u5219\u589e\u52a0\u8fc7\u5173\u79ef\u5206\uff0c\u78b0\u5230\u7ea2\u7403\u5219\u901a\u8fc7\u5173\u5361, \u5728\u6b21\u8fc7\u7a0b\u4e2d\u6709\u5982\u679c\u6709\u5200\u6570\u53ef\u4ee5\u8fdb\u5165\u5207\u5272\u72b6\u6001\uff0c\u6ca1\u6709\u5219\u53ea\u80fd\u7b49\u5f85\u84dd\u7403\u505c\u6b62\u8fd0\u52a8\u6216\u901a\u8fc7\u5173\u5361\u3002"
                                    .length()) > 56 && helpScroll + 56 <= length + 8) {
                                break;
                            }
                            helpScroll -= 8;
                            break screen;
                        }
                    case -1:
                        helpScroll -= 8;
                        if (helpScroll < 0) {
                            helpScroll = 0;
                            break screen;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 10:
                // In menuIndex2 0 any of -7, -5 or 53 ends the round and moves to screen 7.
                if (menuIndex2 == 0) {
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
                // In menuIndex2 1 only -7 is accepted here; it leaves to screen 1 and resets the
                // round.
                if (menuIndex2 == 1) {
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
                        if (menuIndex2 == 0) {
                            flagT = true;
                            writeGameState();
                            startNewGame();
                            return;
                        }
                        break;
                    case -2:
                    case 56:
                        actionType = ++actionType < 2 ? actionType : (byte) 0;
                        break;
                    case -1:
                    case 50:
                        actionType = --actionType >= 0 ? actionType : (byte) 1;
                        break;
                    default:
                        break;
                }
                writeGameState();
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
                        backdrop = null;
                        levelImage = null;
                        System.gc();
                        // This path returns to 20 frames a second, which gives framePeriod = 50 ms.
                        frameRate = 20;
                        framePeriod = (byte) (1000 / frameRate);
                        startNewGame();
                        break screen;
                    case -4:
                    case 54:
                        levelIndex = (byte) (levelIndex + 5 < MAX_ITEMS ? levelIndex + 5 : MAX_ITEMS - 1);
                        bonusCount = (byte) (levelIndex < bonusCount + 7 - 1 ? (int) bonusCount : levelIndex - 6);
                        break screen;
                    case -3:
                    case 52:
                        levelIndex = (byte) (levelIndex - 5 >= 0 ? levelIndex - 5 : 0);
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
                        handleKey(inputMode);
                        confirmCursor = 0;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // confirmCursor 0 is the confirming choice. It clears scores when coming
                        // from screen 3 and level progress when coming from screen 13. Both
                        // choices, and key -7, return to inputMode with the cursor reset to
                        // 0.
                        if (confirmCursor == 0) {
                            switch (inputMode) {
                                case 3:
                                    currentScore = 0;
                                    scoreCount = 0;
                                    for (int i = 0; i < bestScores.length; i++) {
                                        bestScores[i] = 0;
                                    }
                                    break;
                                case 13:
                                    reset();
                                    break;
                                default:
                                    break;
                            }
                        }
                        handleKey(inputMode);
                        confirmCursor = 0;
                        break screen;
                    case -2:
                    case 56:
                        confirmCursor = ++confirmCursor < 2 ? confirmCursor : (byte) 0;
                        break screen;
                    case -1:
                    case 50:
                        confirmCursor = --confirmCursor >= 0 ? confirmCursor : (byte) 1;
                        break screen;
                    default:
                        break;
                }
                return;
            case 16:
                switch (keyCode) {
                    case -7:
                    case -5:
                        tutorialIndex++;
                        if (tutorialIndex >= 8) {
                            tutorialIndex = 0;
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
                        tutorialIndex = ++tutorialIndex < 8 ? tutorialIndex : 7;
                        break;
                    case -3:
                    case 52:
                        tutorialIndex = --tutorialIndex >= 0 ? tutorialIndex : 0;
                        break;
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
                        // Key -7 and menu entry 0 resume the game identically: timers, measuredFrameRate
                        // and the menu cursor are all reset.
                        animating = true;
                        holeX = 0;
                        holeY = -26;
                        startTime = System.currentTimeMillis();
                        measuredFrameRate = 20;
                        paintCount = 0L;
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
                                measuredFrameRate = 20;
                                paintCount = 0L;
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
                                // Both continue options restore timeLimit from timeLeftAtStart and
                                // realign the level-list window before the loop restarts.
                                timeLimit = timeLeftAtStart;
                                bonusCount = (byte) (levelIndex < bonusCount + 7 - 1 ? (int) bonusCount : levelIndex - 6);
                                restartLoop();
                                break;
                            case 5:
                                index = 0;
                                timeLimit = timeLeftAtStart;
                                bonusCount = (byte) (levelIndex < bonusCount + 7 - 1 ? (int) bonusCount : levelIndex - 6);
                                restartLoop();
                                animating = true;
                                handleKey((byte) 1);
                                break screen;
                            default:
                                break screen;
                        }
                        break;
                    case -2:
                    case 56:
                        index = ++index < UiUtil.menuPauseLabels.length ? index : (byte) 0;
                        break screen;
                    case -1:
                    case 50:
                        index = (byte) (--index >= 0 ? (int) index : UiUtil.menuPauseLabels.length - 1);
                        break screen;
                    default:
                        break;
                }
                return;
            case 18:
                handleKey(inputMode);
                // Any key returns to inputMode. lastTick is reset so the time spent on this
                // screen is not counted.
                restartLoop();
                lastTick = System.currentTimeMillis();
                return;
            case 19:
                // level editor
                if (saveResult != -1) {
                    saveResult = -1;
                    return;
                }
                if (confirmShown) {
                    switch (keyCode) {
                        case -7:
                            handleKey((byte) 19);
                            confirmCursor = 0;
                            confirmShown = false;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            switch (confirmCursor) {
                                case 0:
                                    switch (cursor) {
                                        case 0:
                                            UiUtil.slotSaved[selectedLevel] = false;
                                            UiUtil.slotTested[selectedLevel] = false;
                                            UiUtil.slotUploaded[selectedLevel] = false;
                                            confirmCursor = 0;
                                            confirmShown = false;
                                            return;
                                        case 2:
                                            cursor = 0;
                                            handleKey((byte) 19);
                                            index = 0;
                                            confirmCursor = 0;
                                            confirmShown = false;
                                            return;
                                        default:
                                            confirmCursor = 0;
                                            confirmShown = false;
                                            return;
                                    }
                                case 1:
                                    handleKey((byte) 19);
                                    break;
                                default:
                                    break;
                            }
                            confirmCursor = 0;
                            confirmShown = false;
                            return;
                        case -2:
                        case 56:
                            confirmCursor = 1;
                            return;
                        case -1:
                        case 50:
                            confirmCursor = 0;
                            return;
                        default:
                            break;
                    }
                    return;
                }
                editor: switch (cursor) {
                    case 0:
                        switch (keyCode) {
                            case -7:
                                handleKey((byte) 1);
                                break;
                            case -6:
                            case -5:
                            case 53:
                                for (int i = 0; i < counters.length; i++) {
                                    counters[i] = 0;
                                }
                                System.arraycopy(defaultParams, 0, defaultLayout, 0, defaultParams.length);
                                if (!loadSlot()) {
                                    board.clearCaches();
                                    createWalls();
                                }
                                aimSub = 0;
                                aimIndex = 0;
                                cursor = 1;
                                handleKey((byte) 19);
                                break;
                            case -2:
                            case 56:
                                selectedLevel = ++selectedLevel < 7 ? selectedLevel : (byte) 6;
                                break;
                            case -1:
                            case 50:
                                selectedLevel = --selectedLevel > 0 ? selectedLevel : (byte) 0;
                                break;
                            case 42:
                                confirmShown = true;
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
                                if (index == 0 && (counters[6] != 1 || counters[4] != 1 || counters[5] != 1)) {
                                    index = 1;
                                }
                                cursor = 2;
                                handleKey((byte) 19);
                                break screen;
                            case -6:
                                {
                                    BodyList bodies = board.bodies;
                                    if (bodies.size() > 3) {
                                        if (hasSlice) {
                                            spawnBody();
                                        }
                                        Body body = bodies.get(3);
                                        readBody(body);
                                        hasSlice = true;
                                        board.sleep(body);
                                        break;
                                    }
                                    break screen;
                                }
                            case -5:
                                hasSlice = false;
                                spawnBody();
                                System.arraycopy(defaultParams, 0, defaultLayout, 0, defaultParams.length);
                                break;
                            case -4:
                            case 54:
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
                                    // The size form gets width and height fields for aimIndex 0,
                                    // a radius field for aimIndex 1, and only position fields for
                                    // other shapes. Returning here skips the trailing "break"
                                    // paths.
                                    if (0 < UiUtil.shapeLabels.length) {
                                        midlet.formCreateSize.append(midlet.tfCreateX);
                                        midlet.formCreateSize.append(midlet.tfCreateY);
                                        midlet.tfCreateX.setString(Integer.toString(defaultLayout[0]));
                                        midlet.tfCreateY.setString(Integer.toString(defaultLayout[1]));
                                        switch (aimIndex) {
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
                                // aimIndex cycles through 0..4.
                                if (aimIndex < 4) {
                                    aimIndex++;
                                    break;
                                }
                                aimIndex = 0;
                                break;
                            case 51:
                                // Variants exist only for aimIndex 0. For other shapes the key
                                // does nothing. Variants cycle through 0..2.
                                if (aimIndex != 0) {
                                    return;
                                }
                                if (aimSub < 2) {
                                    aimSub++;
                                    break;
                                }
                                aimSub = 0;
                                break;
                            case 55:
                                break;
                            case 57:
                                {
                                    BodyList bodies = board.bodies;
                                    if (bodies.size() > 3) {
                                        Body body = bodies.get(3);
                                        readBody(body);
                                        board.sleep(body);
                                        hasSlice = false;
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
                                cursor = 1;
                                handleKey((byte) 19);
                                break;
                            case -6:
                            case -5:
                            case 53:
                                switch (index) {
                                    case 0:
                                        {
                                            // goal and star are taken off the board before
                                            // serializing, so they are not saved with the level.
                                            // Goal and star places are doubled from the
                                            // UiUtil values.
                                            board.sleep(goal);
                                            board.sleep(star);
                                            goalX = (int) (UiUtil.goalPosition[0] * 2.0F);
                                            goalY = (int) (UiUtil.goalPosition[1] * 2.0F);
                                            starX = (int) (UiUtil.starPosition[0] * 2.0F);
                                            starY = (int) (UiUtil.starPosition[1] * 2.0F);
                                            exportBodies();
                                            ballInPlay2 = true;
                                            cursor = 3;
                                            starsLeft = 1;
                                            // The test run gets the "cut:" count just exported, as
                                            // the saved level will. The editor -6 key restores the
                                            // same count when the test restarts. The knife starts
                                            // mid-screen, as in a level.
                                            cutsLeft = (byte) UiUtil.cutCount;
                                            knifeX = 120;
                                            knifeY = 160;
                                            aimAngle = 0;
                                            aimPower = 0;
                                            ballY = 294;
                                            animPhase = 0;
                                            bladeEnd = ballImages2[2];
                                            ballImage3 = ballImages2[3];
                                            currentNextImage2 = ballImages[2];
                                            ballImage2 = ballImages[3];
                                            handleKey((byte) 19);
                                            restartLoop();
                                            break;
                                        }
                                    case 1:
                                        exportBodies();
                                        if (saveSlot()) {
                                            saveResult = 0;
                                            break;
                                        }
                                        saveResult = 1;
                                        break;
                                    case 2:
                                        cursor = 5;
                                        handleKey((byte) 19);
                                        break;
                                    case 3:
                                        index = 0;
                                        cursor = 1;
                                        handleKey((byte) 19);
                                        break;
                                    case 4:
                                        confirmShown = true;
                                        handleKey((byte) 19);
                                        break editor;
                                    default:
                                        break editor;
                                }
                                break;
                            case -2:
                            case 56:
                                index = ++index < UiUtil.testLabels.length ? index : (byte) 0;
                                if (index == 0 && (counters[6] != 1 || counters[4] != 1 || counters[5] != 1)) {
                                    index = 1;
                                    break editor;
                                }
                                break;
                            case -1:
                            case 50:
                                index = (byte) (--index >= 0 ? (int) index : UiUtil.testLabels.length - 1);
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
                        if (ballInPlay2) {
                            ballInPlay2 = false;
                            return;
                        }
                        switch (keyCode) {
                            case -7:
                                endTestPlay();
                                break screen;
                            case -6:
                                ballBody.setPosition(UiUtil.ballPosition[0], UiUtil.ballPosition[1]);
                                rebuildWorld(board);
                                cutsLeft = (byte) UiUtil.cutCount;
                                starsLeft = 1;
                                ballInPlay2 = true;
                                restartLoop();
                                break;
                            case 35:
                                if (cutMode) {
                                    dragCount = 0;
                                    dragging = false;
                                    knifeShown = false;
                                    cutMode = false;
                                    break;
                                }
                                if (cutsLeft > 0) {
                                    knifeShown = true;
                                    cutMode = true;
                                    break;
                                }
                                break screen;
                            case -5:
                            case 53:
                                dragging = true;
                                break;
                            case 48:
                                dragCount = 0;
                                dragging = false;
                                break;
                            default:
                                // As in state 2, held keys move the knife while cutting.
                                if (invertDrag && cutMode) {
                                    KeyFlags.addFlag(keyCode);
                                }
                                break screen;
                        }
                        break;
                    case 4:
                        switch (keyCode) {
                            case -7:
                                endTestPlay();
                                break;
                            case -6:
                            case -5:
                            case 53:
                                switch (index) {
                                    case 0:
                                        if (saveSlot()) {
                                            saveResult = 0;
                                            break;
                                        }
                                        saveResult = 1;
                                        break;
                                    case 1:
                                        if (!UiUtil.slotUploaded[selectedLevel]) {
                                            BTB.instance.dis.setCurrent(helpScreen.screen);
                                            break;
                                        }
                                        break screen;
                                    case 2:
                                        endTestPlay();
                                        break screen;
                                    default:
                                        break screen;
                                }
                                break;
                            case -2:
                            case 56:
                                index = ++index < UiUtil.saveLabels.length ? index : (byte) 0;
                                break screen;
                            case -1:
                            case 50:
                                index = (byte) (--index >= 0 ? (int) index : UiUtil.saveLabels.length - 1);
                                break screen;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (keyCode) {
                            case -7:
                                helpScroll = 0;
                                cursor = 2;
                                handleKey((byte) 19);
                                break;
                            case -2:
                                {
                                    // scroll the editor help text down while there is more text below
                                    helpScroll += 8;
                                    int length;
                                    // Same scroll limit as the main help screen: undo the step
                                    // once helpScroll would pass length - 48, or when the text
                                    // fits in 56 characters. "break editor" then reaches the
                                    // "break screen" after this switch.
                                    if ((length = "\u5fc5\u987b\u6709\u4e00\u4e2a\u7403\uff0c\u4e00\u4e2a\u661f\uff0c\u4e00\u4e2a\u76ee\u6807\u624d\u80fd\u6d4b\u8bd5\uff0c\u6d4b\u8bd5\u6210\u529f\u53ef\u4ee5\u4e0a\u4f20\u5173\u5361\u3002\u53ea\u6709\u77e9\u5f62\u53ef\u4ee5\u8bbe\u7f6e\u4e3a\u53ef\u5207\u5272\u3002"
                                            .length()) > 56 && helpScroll + 56 <= length + 8) {
                                        break;
                                    }
                                    helpScroll -= 8;
                                    break editor;
                                }
                            case -1:
                                helpScroll -= 8;
                                if (helpScroll < 0) {
                                    helpScroll = 0;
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
                        // audioHandler. soundChosen is set so that the first entry to state 2 keeps
                        // the choice instead of turning hasBgm on.
                        hasBgm = buttonState == 0;
                        soundChosen = 1;
                        break screen;
                    case -2:
                    case 56:
                        buttonState = 1;
                        break screen;
                    case -1:
                    case 50:
                        buttonState = 0;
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
                        if (hasBgm && buttonState == 1) {
                            audioHandler.stop();
                        }
                        if (!hasBgm && buttonState == 0) {
                            audioHandler.play();
                        }
                        hasBgm = buttonState == 0;
                        break screen;
                    case -2:
                    case 56:
                        buttonState = 1;
                        break screen;
                    case -1:
                    case 50:
                        buttonState = 0;
                        break screen;
                    default:
                        break;
                }
                return;
            case 106:
                return;
            default:
                break;
        }
    }

    private final void advanceScale() {
        if (!active) {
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
            starX = (int) (UiUtil.starPosition[0] * scale);
            starY = (int) (UiUtil.starPosition[1] * scale);
            goalX = (int) (UiUtil.goalPosition[0] * scale);
            goalY = (int) (UiUtil.goalPosition[1] * scale);
        }
    }

    public final void keyReleased(int keyCode) {
        if (screenState == 2 || screenState == 19) {
            if (ballInPlay2) return;
            if (invertDrag && cutMode) {
                KeyFlags.removeFlag(keyCode);
            }
        }
    }

    private final boolean isOtherTurn() {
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

    public final void showNotify() {
        initialized = true;
        connecting = false;
        if (hasBgm) audioHandler.resume();
        if (inputMode == 19 && cursor == 4) {
            handleKey((byte) 19);
        }
    }

    public final void hideNotify() {
        initialized = false;
        if (hasBgm) audioHandler.pause();
        if (exitRequested) {
            exitRequested = false;
            if (stageCanvas.loadStages()) {
                screenState = 21;
            } else {
                screenState = 20;
            }
        } else if (screenState != 1) {
            handleKey((byte) 18);
        }
    }

    public final void run() {
        gameStarted = true;
        long timeA = 0L;
        long timeB = 0L;
        if (menuIndex2 == 0) {
            lastPressTime = System.currentTimeMillis();
        }
        startTime = System.currentTimeMillis();
        paintCount = 0L;
        // This is set to frameRate (20), so the < 5 exit check below fires only if it
        // drops during a frame.
        measuredFrameRate = frameRate;
        while (!stopRequested) {
            long currentTimeMillis = System.currentTimeMillis();
            if (initialized) {
                updateState();
                repaint();
                serviceRepaints();
            }
            long sleepTime;
            if ((sleepTime = System.currentTimeMillis() - currentTimeMillis) < framePeriod) {
                try {
                    Thread.sleep(framePeriod - sleepTime);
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
            if (measuredFrameRate < 5) {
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
                dataStream.writeBoolean(knifeShown);
                dataStream.writeInt(knifeX);
                dataStream.writeInt(knifeY);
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
                        dataStream.writeInt((int) menuTimer);
                        if (finished) {
                            dataStream.writeBoolean(knifeShown);
                            dataStream.writeInt(knifeX);
                            dataStream.writeInt(knifeY);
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
                            flag = false;
                            changed = false;
                        }
                        // -99 terminates each list in the stream
                        if (anyRemoved) {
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
                starImage = null;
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
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(exitBg, 0, 0, 0);
        graphics.setColor(0xffffff);
        graphics.drawString("确定退出吗？", 120, 160, 17);
        graphics.drawString("是", 0, 320 - UiUtil.smallFontHeight, 0);
        graphics.drawString("否", 240, 320 - UiUtil.smallFontHeight, 24);
    }

    private void drawMoreGames(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(exitBg, 0, 0, 0);
        int y = 160 - UiUtil.smallFontHeight - 10;
        graphics.setColor(0xffffff);
        for (int index = 0; index < menuLabels.length; index++) {
            graphics.drawString(menuLabels[index], 120, y, 33);
            y += UiUtil.smallFontHeight + 3;
        }
        graphics.drawString("确定", 0, 320 - UiUtil.smallFontHeight, 0);
        graphics.drawString("退出", 240, 320 - UiUtil.smallFontHeight, 24);
    }

    private static void drawConnecting(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawString("网络连接中......", 120, 160, 17);
    }
}
