package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.BTB;

public final class GameCanvas extends Canvas implements Runnable {
    public boolean running = false;
    public static GameCanvas instance = null;
    private boolean exitRequested = false;
    public static byte MAX_ITEMS = 27;
    private long elapsedTime = 0L;
    public static byte frameDelay = 20;
    /**
     * Evaluated once at class load, so 1000 / 20 gives 50; assigning frameDelay later does not
     * update this value.
     */
    public static byte frameDelay2 = (byte) (1000 / frameDelay);
    private BTB midlet = null;
    private StringBuffer pathBuffer = new StringBuffer();
    private static final String[] turnLabels = new String[]{
            "You turn",
            "Other turn",
            "You win",
            "You lose",
            "Standoff"
    };
    public static int currentScore = 0;
    public static String[] scoreLabels = new String[5];
    public static int[] bestScores = new int[5];
    public static int scoreCount = 0;
    public static byte screenState = 2;
    private long lastTick = 0L;
    private long elapsedTime2 = 0L;
    public static long timeLimit = 500900L;
    private long elapsedTime3 = 0L;
    private boolean ballMoving = false;
    private byte phase = 0;
    private boolean dragging = false;
    private int frameCounter = 0;
    private int ballStartX = 0;
    private int ballStartY = 0;
    private int[] ballPos = new int[4];
    private byte dragCount = 0;
    private int hitCount = 0;
    private int moveStep = 1;
    private boolean gameOver2 = false;
    public static byte levelIndex = 0;
    private int comboCount = 0;
    private long startTime = 0L;
    private long idleTime = 0L;
    private long elapsedSec = 0L;

    public static boolean initialized = false;
    public static boolean stopRequested = false;

    public static boolean debugMode = false;

    public SteppingWorld board = new SteppingWorld(new Vector2(0.0F, 20.0F), 4, new BodyParams(20, 5));
    public boolean continueSaved;
    public Thread gameThread = null;
    private Body aimLine = null;
    private Body probe = null;
    private Body ballBody = null;
    private Body goal = null;
    private Body pressed = null;
    private byte aimValue = 0;
    private byte countB = 0;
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
    private long lastPressTime = 0L;
    private long accumulated = 0L;
    private boolean ballInPlay2 = false;
    private int counter = 0;

    private boolean resetFlag = false;
    private boolean gameStarted = false;
    private boolean deferred = false;
    private byte actionType = 0;
    private boolean flagT = false;

    private Image backBuffer = null;
    private Graphics backGraphics = null;
    private boolean changed = false;
    private byte[] commandBuffer = new byte[10];
    private boolean anyRemoved = false;
    private byte bufferLen = 0;
    private byte bonusCount = 0;
    private byte confirmIndex = 0;
    private boolean advance = false;
    private byte buttonHold = 0;
    public byte inputMode = 0;
    private byte pendingRemovals = 0;
    /**
     * Twelve slots (6 << 1).
     */
    private int[] removeQueue = new int[6 << 1];
    private boolean flag = false;
    private int cutStartX = 0;
    private int cutStartY = 0;
    private int iconW = 10;
    private int iconH = 50;
    private static float scale = 1.5F;
    private static final float[] scaleFactors = new float[]{1.5F, 2.0F};
    private byte scaleIndex = 0;
    private int ballRadius = 20;
    private boolean ballHit = false;
    private boolean ballVisible = false;
    private int aimAngle = 0;
    private int aimPower = 0;
    private int bladeIndex = 0;
    private int levelIndex2 = 0;
    private boolean animating = false;
    private int holeX = 0;
    private int holeY = 0;
    private int ballX = 0;
    private int ballY = 0;
    private int animOffset = 0;
    private byte animState = 0;
    private boolean gameOver = false;
    private int animPhase = 0;
    private int penalty = 0;
    private boolean allUnlocked = false;
    private boolean firstRun = true;
    private int retryCount = 0;
    public static byte[] counters = new byte[7];
    /**
     * Seven limits, the same count as the entries of counters.
     */
    private static final byte[] limits = new byte[]{2, 2, 4, 10, 1, 1, 1};
    public byte aimIndex = 0;

    private byte aimSub = 0;
    public int[] defaultLayout = new int[]{
            120, 160, 40, 40, 1000, 10, 1
    };
    /**
     * Same values as defaultLayout, but shared by all instances; final fixes only the reference,
     * so the elements can still be written.
     */
    public static final int[] defaultParams = new int[]{
            120, 160, 40, 40, 1000, 10, 1
    };
    private byte editMode = 2;
    private boolean hasSlice = false;
    private byte cursor = 0;
    public static byte selectedLevel = 0;
    private byte lastStageIndex = -1;
    private boolean hasMusic = false;
    public HelpScreen helpScreen = new HelpScreen();
    public StageCanvas stageCanvas = null;
    private Image iconA = null;

    private Image backdrop = null;
    private Image ballImage = null;
    private Image levelImage = null;
    private Image menuSheetImage = null;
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
    private Image frontImage = null;

    private Image bannerImage = null;
    private Image hintImageA = null;
    private Image hintImageB = null;
    private Image ballSmallImage = null;
    private Image finishSmallImage = null;
    private int leftImageWidth = 0;
    private int powerX;
    private int numberWidth;
    private int bottomBoundY;
    public boolean hasBgm;
    private boolean lastLevelFlag;
    private PayStorage netSession;
    private int menuIndex;
    public boolean exiting;

    public GameCanvas(BTB midlet) {
        new ObjectArray();
        this.exitBg = null;
        this.downloadUrl = "http://gameportal.example/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
        this.adShown = false;
        this.stageCanvas = new StageCanvas(this);
        this.netSession = new PayStorage();
        byte[] record;
        // Only the first byte of record 2 is read; a 1 sets lastLevelFlag, which lifts the
        // level-100 check in startNewGame.
        if ((record = this.netSession.readRecord(2))[0] == 1) {
            this.lastLevelFlag = true;
        }

        instance = this;
        // The back buffer is fixed at 240x320 whatever the real screen size.
        this.backBuffer = Image.createImage(240, 320);
        this.backGraphics = this.backBuffer.getGraphics();
        invertDrag = !hasPointerEvents();
        invertDrag = true;
        this.midlet = midlet;
        setFullScreenMode(true);
        levelIndex = 0;
        VectorPool.reset();

        this.audioHandler = new MidiPlayer("/back.mid");
        // Images are loaded once per canvas; resetBoard and createWalls read ballImages and
        // ballImages2, so this must come before any round setup.
        if (this.firstRun) {
            this.loadImages();
            this.firstRun = false;
        }

        // lastPressTime is still 0 here, so the difference is at least 500 and handleKey(1) always
        // runs during construction.
        if (System.currentTimeMillis() - this.lastPressTime >= 500L) {
            this.lastPressTime = 0L;
            this.handleKey((byte) 1);
        }

        new ObjectArray();
        // The thread starts last, after every field above is set, so run() never sees a half-built
        // canvas.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    private void startNewGame() {
        this.board.clearCaches();
        this.initBodies();
        this.resetBoard();
        // levelIndex is a byte, so this is true only for indices 100 to 127, and only when record
        // 2 did not set lastLevelFlag.
        if (!this.lastLevelFlag && levelIndex + 1 > 100) {
            InputMapper.trialExpired = 1;
        }

        this.handleKey((byte) 11);
    }

    /**
     * Screen state 6 keeps its screen; every other state is sent key 1.
     */
    private final void resetRound() {
        this.active = false;
        this.dragX = 0;
        this.index = 0;
        if (screenState != 6) {
            this.handleKey((byte) 1);
        }

    }

    private final void loadStageInfo() {
        // pathBuffer is shared by every path builder and must be empty on entry; for level 3 this
        // yields "/stageInfo/3.btb".
        this.pathBuffer.append("/stageInfo/");
        this.pathBuffer.append(levelIndex);
        this.pathBuffer.append(".btb");
        if (!LevelLoader.loadLevel(this.pathBuffer.toString())) {
            this.pathBuffer.delete(0, this.pathBuffer.length());
        }

        // Emptied whether or not the load succeeded, so the next builder starts clean.
        this.pathBuffer.delete(0, this.pathBuffer.length());
    }

    /**
     * Precondition: initBodies or createWalls has run so ballBody and goal exist, and loadImages
     * has filled the image arrays. In the inactive branch the existing bodies are repositioned
     * instead of rebuilt.
     */
    private final void resetBoard() {
        this.idleTime = 0L;
        this.startTime = System.currentTimeMillis();
        this.board.clearCaches();
        if (!Settings.touchEnabled) {
            initialized = true;
        }

        stopRequested = false;
        this.hitCount = 0;
        this.moveStep = 1;
        this.gameOver2 = false;
        this.ballStartX = 120;
        this.ballStartY = 160;
        this.dragCount = 0;
        this.frameCounter = 0;
        this.bladeIndex = 0;
        this.dragging = false;
        // The radius starts equal to frameDelay, 20 by default.
        this.ballRadius = frameDelay;
        this.ballHit = false;
        this.scaleIndex = 0;
        scale = scaleFactors[0];
        this.aimAngle = 45;
        this.aimPower = 40;
        // Switches to the small ball and finish images; loadImages and createWalls leave the big
        // ones selected.
        this.bladeEnd = this.ballImages2[0];
        this.ballImage3 = this.ballImages2[1];
        this.ballImage2 = this.ballImages[0];
        this.currentNextImage2 = this.ballImages[1];
        this.ballX = 232;
        this.ballY = 260;
        this.gameOver = false;
        this.animPhase = 0;
        // An active round reloads its stage from /btStage, which also rebuilds the world; an
        // inactive one reuses the stage data already in UiUtil.
        if (this.active) {
            this.loadStage(this.board);
            this.finished = true;
            this.menuState = 0;
            this.menuTimer = 0L;
            this.lastPressTime = 0L;
            this.ballInPlay2 = false;
        } else {
            this.ballMoving = false;
            this.aimValue = (byte) UiUtil.selectedIndex;
            this.ballBody.setPosition(UiUtil.xPositions[0], UiUtil.xPositions[1]);
            this.goal.setPosition(UiUtil.yPositions[0], UiUtil.yPositions[1]);
            this.phase = 1;
            buildWorld(this.board);
            this.lastTick = System.currentTimeMillis();
            this.elapsedTime2 = 0L;
            this.elapsedTime3 = timeLimit;
        }

    }

    /**
     * Does nothing when active is set; only inactive rounds are started here.
     */
    private final void startLevel() {
        this.board.clearCaches();
        if (!this.active) {
            if (this.continueSaved) {
                // The two branches convert by a factor of 1000 in opposite directions: a saved
                // elapsedTime3 of 42000 becomes a timeLimit of 42, and a timeLimit of 42 becomes
                // 42000.
                timeLimit = this.elapsedTime3 / 1000L;
            } else {
                this.elapsedTime3 = timeLimit * 1000L;
                // Only a fresh start reloads stage info; a continued game keeps the stage data
                // already loaded.
                this.loadStageInfo();
            }

            this.startTime = System.currentTimeMillis();
            this.ballMoving = false;
            this.dragging = false;
            this.ballStartX = 120;
            this.ballStartY = 160;
            this.dragCount = 0;
            this.frameCounter = 0;
            this.aimValue = (byte) UiUtil.selectedIndex;
            // A new ball body is built on every start, so anything still holding the previous
            // ballBody refers to a body no longer tracked here.
            this.ballBody = new Body("ball", new CircleShape(7.0F), 706.0F);
            this.ballBody.probe = 0;
            this.ballBody.setPosition(UiUtil.xPositions[0], UiUtil.xPositions[1]);
            this.goal.setPosition(UiUtil.yPositions[0], UiUtil.yPositions[1]);
            // Screen size scales with the current factor, e.g. a position of 20 at scale 1.5 gives
            // 30.
            this.iconW = (int) ((float) UiUtil.yPositions[0] * scale);
            this.iconH = (int) ((float) UiUtil.yPositions[1] * scale);
            this.clampLeftLimit();
            this.phase = 1;
            this.pressed.setPosition(UiUtil.sizes[0], UiUtil.sizes[1]);
            this.cutStartX = (int) ((float) UiUtil.sizes[0] * scale);
            this.cutStartY = (int) ((float) UiUtil.sizes[1] * scale);
            this.gameOver2 = false;
            this.hitCount = 0;
            // Starts at 2 here, while resetBoard sets 1.
            this.moveStep = 2;
            if (continueSaved) {
                // A continued game keeps its countdown; a fresh one resets idleTime and the
                // radius.
                this.startCountdown();
            } else {
                this.idleTime = 0L;
                this.ballRadius = frameDelay;
            }

            this.ballHit = false;
            this.ballInPlay = false;
            this.gameOver = false;
            this.ballInPlay2 = true;
            buildWorld(this.board);
            this.lastTick = System.currentTimeMillis();
            this.elapsedTime2 = 0L;
        }

    }

    /**
     * Same sequence as startNewGame without the trial check on the level index.
     */
    public final void restart() {
        this.board.clearCaches();
        this.initBodies();
        this.resetBoard();
        this.handleKey((byte) 11);
    }

    /**
     * Paths are resources inside the application archive.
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
        this.iconA = UiUtil.loadImage("/star.png");
        this.numberImage = UiUtil.loadImage("/num.png");
        // num.png is split into ten equal-width cells, so a 120-pixel-wide strip gives 12.
        this.numberWidth = this.numberImage.getWidth() / 10;
        // Right-aligns the "left" label and one number cell on a 240-wide screen, e.g. 240 - 40 -
        // 12 = 188.
        this.powerX = 240 - this.leftImageWidth - this.numberWidth;
        // Uses 240, not the 320 height, leaving a 3-pixel margin, e.g. 240 - 12 - 3 = 225.
        this.bottomBoundY = 240 - this.numberWidth - 3;
        // Big variants are selected first; resetBoard swaps to the small ones.
        this.bladeEnd = this.ballImages2[2];
        this.ballImage3 = this.ballImages2[3];
    }

    /**
     * Always recreates the ball and aim line. Goal, probe and star are created only for an
     * inactive round, because loadStage builds its own goal for active ones.
     */
    private final void initBodies() {
        this.ballBody = new Body("ball", new CircleShape(7.0F), 706.0F);
        this.ballBody.probe = 0;
        this.aimLine = new Body(new LineShape(1.0F, 1.0F), 1.0F);
        if (!this.active) {
            // Stage info is read from file only when StageCanvas has not already loaded it.
            if (!StageCanvas.loaded) {
                this.loadStageInfo();
            }

            this.goal = new Body("win", new CircleShape(2.0F), 1.0F);
            this.probe = new Body(new LineShape(1.0F, 1.0F), 1.0F);
            this.pressed = new Body("star", new CircleShape(4.0F), 1.0F);
            this.pressed.setPosition(UiUtil.sizes[0], UiUtil.sizes[1]);
            this.cutStartX = (int) ((float) UiUtil.sizes[0] * scale);
            this.cutStartY = (int) ((float) UiUtil.sizes[1] * scale);
            this.iconW = (int) ((float) UiUtil.yPositions[0] * scale);
            this.iconH = (int) ((float) UiUtil.yPositions[1] * scale);
            this.clampLeftLimit();
        }

    }

    /**
     * Clears all three level grids. buildWorld dereferences them, so it must not run again until a
     * level load has refilled them.
     */
    private final void createWalls() {
        UiUtil.levelGrid = (short[][]) null;
        UiUtil.levelGridCopy = (short[][]) null;
        UiUtil.pieceGrid = (short[][]) null;
        this.board.clearCaches();
        Body floor;
        (floor = new StaticBody(new BoxShape(120.0F, 4.0F))).setPosition(60.0F, 150.0F);
        floor.probe = 8957756;
        this.board.wake(floor);
        Body rightWall;
        (rightWall = new StaticBody(new BoxShape(6.0F, 160.0F))).setPosition(122.0F, 80.0F);
        rightWall.probe = 8957756;
        this.board.wake(rightWall);
        Body leftWall;
        (leftWall = new StaticBody(new BoxShape(6.0F, 160.0F))).setPosition(-2.0F, 80.0F);
        leftWall.probe = 8957756;
        this.board.wake(leftWall);
        this.ballBody = new Body("ball", new CircleShape(7.0F), 706.0F);
        this.goal = new Body("win", new CircleShape(2.0F), 1.0F);
        this.pressed = new Body("star", new CircleShape(4.0F), 1.0F);
        this.aimLine = new Body(new LineShape(1.0F, 1.0F), 1.0F);
        // Selects the 2.0 scale, where resetBoard selects 1.5.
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
     * Only actionType 0 and 1 load a stage; any other value keeps the current grids but still
     * resets the round below.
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
            case 1:
                this.pathBuffer.append("/btStage/type2/");
                this.pathBuffer.append(levelIndex);
                this.pathBuffer.append(".btb");
                LevelLoader.loadLevel(this.pathBuffer.toString());
                this.pathBuffer.delete(0, this.pathBuffer.length());
                // Only type-2 stages rebuild the goal and probe; type 1 keeps the existing ones.
                this.goal = new Body("win", new CircleShape(2.0F), 1.0F);
                this.goal.setPosition(UiUtil.yPositions[0], UiUtil.yPositions[1]);
                this.probe = new Body(new LineShape(1.0F, 1.0F), 1.0F);
        }

        this.idleTime = 0L;
        this.startTime = System.currentTimeMillis();
        this.ballMoving = false;
        this.dragging = false;
        this.ballStartX = 120;
        this.ballStartY = 160;
        this.dragCount = 0;
        this.frameCounter = 0;
        this.aimValue = (byte) UiUtil.selectedIndex;
        // countB is set only here, from the same selected index as aimValue.
        this.countB = this.aimValue;
        this.ballBody.setPosition(UiUtil.xPositions[0], UiUtil.xPositions[1]);
        this.iconW = (int) ((float) UiUtil.yPositions[0] * scale);
        this.iconH = (int) ((float) UiUtil.yPositions[1] * scale);
        this.clampLeftLimit();
        // Phase 0 for stage-file rounds; the other start paths use 1.
        this.phase = 0;
        buildWorld(world);
        this.lastTick = System.currentTimeMillis();
        this.elapsedTime2 = 0L;
    }

    /**
     * Only scale index 0 enforces a minimum: an iconW below 13 is raised to 13, and other indices
     * leave it unchanged.
     */
    private final void clampLeftLimit() {
        switch (this.scaleIndex) {
            case 0:
                if (this.iconW - 13 < 0) {
                    this.iconW = 13;
                }
            default:
        }
    }

    /**
     * Dropping the old banner before loading lets it be reclaimed first, so two banners are not
     * held at once.
     */
    private final void loadTutorialImage() {
        this.bannerImage = null;
        System.gc();
        this.pathBuffer.append("/tutorial/");
        this.pathBuffer.append(this.levelIndex2);
        this.pathBuffer.append(".png");
        this.bannerImage = UiUtil.loadImage(this.pathBuffer.toString());
        this.pathBuffer.delete(0, this.pathBuffer.length());
    }

    /**
     * Bodies are added in a fixed order: walls, static grid rows, dynamic grid rows, then the
     * ball. The joint indices below depend on that order and on wake appending to world.bodies.
     */
    private void buildWorld(final SteppingWorld world) {
        Body body = null;
        ConvexPolygon poly = null;

        Body floor;
        // An active round has no floor, so only two walls precede the stage bodies.
        if (!this.active) {
            (floor = new StaticBody(new BoxShape(120.0F, 4.0F))).setPosition(60.0F, 150.0F);
            floor.probe = 8957756;
            world.wake(floor);
        }

        Body rightWall;
        (rightWall = new StaticBody(new BoxShape(6.0F, 160.0F))).setPosition(122.0F, 80.0F);
        rightWall.probe = 8957756;
        world.wake(rightWall);
        Body leftWall;
        (leftWall = new StaticBody(new BoxShape(6.0F, 160.0F))).setPosition(-2.0F, 80.0F);
        leftWall.probe = 8957756;
        world.wake(leftWall);
        // Everything already in the world counts as a prefix; joint indices are offset past it.
        int staticCount = world.bodies.size();
        int len = UiUtil.levelGridCopy.length;
        int idx = 0;
        int v = 0;

        for (idx = 0; idx < len; ++idx) {
            // Row layout: [0] shape (0 box, 1 circle, 2 polygon), [1..2] position, then the box
            // size, the radius, or vertex pairs from [3], with the vertex count as the last
            // element.
            switch (UiUtil.levelGridCopy[idx][0]) {
                case 0:
                    body = new StaticBody(new BoxShape((float) UiUtil.levelGridCopy[idx][3], (float) UiUtil.levelGridCopy[idx][4]));
                    break;
                case 1:
                    body = new StaticBody(new CircleShape((float) UiUtil.levelGridCopy[idx][3]));
                    break;
                case 2:
                    int i;
                    // A triangle row looks like {2, x, y, x0, y0, x1, y1, x2, y2, 3}.
                    Vector2[] vertices = new Vector2[i = UiUtil.levelGridCopy[idx][UiUtil.levelGridCopy[idx].length - 1]];

                    for (v = 0; v < i; ++v) {
                        vertices[v] = VectorPool.get((float) UiUtil.levelGridCopy[idx][3 + (v << 1)], (float) UiUtil.levelGridCopy[idx][4 + (v << 1)]);
                    }

                    poly = new ConvexPolygon(vertices);
                    body = new StaticBody(poly);
            }

            body.probe = 8957756;
            body.fillColor = 3695629;
            body.setPosition((float) UiUtil.levelGridCopy[idx][1], (float) UiUtil.levelGridCopy[idx][2]);
            world.wake(body);
        }

        int bodyLen = UiUtil.levelGrid.length;

        for (idx = 0; idx < bodyLen; ++idx) {
            // Row layout: [0] shape, [1..2] position, [3] kind (4 makes a sensor), [4] the value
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
                        points[v] = VectorPool.get((float) UiUtil.levelGrid[idx][6 + (v << 1)], (float) UiUtil.levelGrid[idx][7 + (v << 1)]);
                    }

                    poly = new ConvexPolygon(points);
                    body = new Body(poly, (float) UiUtil.levelGrid[idx][4]);
            }

            body.sensor = UiUtil.levelGrid[idx][3] == 4;
            if (body.sensor) {
                body.probe = 11566911;
                body.fillColor = 8278554;
            } else {
                body.probe = 5476048;
                body.fillColor = 2117249;
            }

            body.setPosition((float) UiUtil.levelGrid[idx][1], (float) UiUtil.levelGrid[idx][2]);
            world.wake(body);
        }

        // The ball is added at most once and after all grid bodies, so it never shifts the indices
        // used by joints.
        if (!world.bodies.contains(this.ballBody)) {
            world.wake(this.ballBody);
        }

        int jointLen = UiUtil.pieceGrid.length;
        // Scratch vectors reused for every joint; each case-1 pass reloads them with set before
        // using them.
        Vector2 v1 = VectorPool.copyOf((VectorSource) null);
        Vector2 v2 = VectorPool.copyOf((VectorSource) null);
        float len2 = 0.0F;
        BodyList bodies = world.bodies;

        for (v = 0; v < jointLen; ++v) {
            // joint ends: 3 = static body, 4 = dynamic body, anything else = the ball
            Body body1;
            if (UiUtil.pieceGrid[v][1] == 3) {
                body1 = bodies.get(staticCount + UiUtil.pieceGrid[v][2]);
            } else if (UiUtil.pieceGrid[v][1] == 4) {
                // Dynamic indices skip the len static grid bodies, e.g. with 3 walls and 5 static
                // rows, dynamic index 2 is body 10.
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

            switch (UiUtil.pieceGrid[v][0]) {
                case 0:
                    final Vector2 anchor;
                    // A zero flag anchors at the chosen body's position; otherwise the row's
                    // stored point for that end is used.
                    if (UiUtil.pieceGrid[v][7] == 0) {
                        if (UiUtil.pieceGrid[v][3] == 0) {
                            anchor = body1.position;
                        } else {
                            anchor = VectorPool.get((float) UiUtil.pieceGrid[v][8], (float) UiUtil.pieceGrid[v][9]);
                        }
                    } else if (UiUtil.pieceGrid[v][6] == 0) {
                        anchor = body2.position;
                    } else {
                        anchor = VectorPool.get((float) UiUtil.pieceGrid[v][10], (float) UiUtil.pieceGrid[v][11]);
                    }

                    world.addContact(new ContactPair(body1, body2, anchor));
                    break;
                case 1:
                    v1.set(body1.position);
                    v2.set(body2.position);
                    Vector2 localA = VectorPool.get((float) UiUtil.pieceGrid[v][8], (float) UiUtil.pieceGrid[v][9]);
                    Vector2 localB = VectorPool.get((float) UiUtil.pieceGrid[v][10], (float) UiUtil.pieceGrid[v][11]);
                    // Both flags 0: the rest length is the distance between the two local points,
                    // e.g. (0,0) and (3,4) give 5.
                    if (UiUtil.pieceGrid[v][3] == 0 && UiUtil.pieceGrid[v][6] == 0) {
                        len2 = localA.distance(localB);
                    } else if (UiUtil.pieceGrid[v][3] == 1 && UiUtil.pieceGrid[v][6] == 0) {
                        // Flag A set: the length is |posA - posB + localA|.
                        v1.subtract(v2);
                        v1.add(localA);
                        len2 = v1.length();
                    } else if (UiUtil.pieceGrid[v][3] == 0 && UiUtil.pieceGrid[v][6] == 1) {
                        // Flag B set: the length is |posB - posA + localB|.
                        v2.subtract(v1);
                        v2.add(localB);
                        len2 = v2.length();
                    } else {
                        v1.subtract(v2);
                        v1.add(localA);
                        v1.add(localB);
                        len2 = v1.length();
                    }

                    world.addJoint(new Joint(body1, body2, localA, localB, len2));
            }
        }

    }

    /**
     * An empty flag array counts as all unlocked. allUnlocked is only ever set to true here, never
     * cleared.
     */
    private final boolean allStagesUnlocked() {
        for (int i = 0; i < UiUtil.enabledFlags.length; ++i) {
            if (!UiUtil.enabledFlags[i]) {
                return false;
            }
        }

        this.allUnlocked = true;
        return true;
    }

    public int scoreBoardX = 0;
    public int dragX = 0;
    public int dragMode = 0;
    public MidiPlayer audioHandler = null;
    private Image adImage = null;
    public boolean ballInPlay = false;
    public static int totalStars = 0;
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
    public String downloadUrl;
    public static final String[] menuLabels = new String[]{
            "更多精彩游戏",
            "尽在游戏频道",
            "gameportal.example"
    };
    private boolean adShown;
    private boolean adLoaded;
}
