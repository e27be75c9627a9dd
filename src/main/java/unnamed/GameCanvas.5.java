package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
  public boolean running = false;
  private long elapsedTime = 0L;

  private StringBuffer pathBuffer = new StringBuffer();

  public static byte screenState = 2;

  private long elapsedTime3 = 0L;

  private byte phase = 0;

  private boolean dragging = false;

  private int frameCounter = 0;
  public static byte levelIndex = 0;
  private long startTime = 0L;

  public SteppingWorld board = new SteppingWorld(new Vector2(0.0F, 20.0F), 4, new BodyParams(20, 5));

  private Body ballBody = null;

  private byte menuIndex2 = 0;

  public boolean active = false;

  private byte buttonState = 0;
  private byte hintIndexA = 0;
  private byte cursorPos = 0;
  private long lastPressTime = 0L;
  private boolean ballInPlay2 = false;
  private boolean deferred = false;
  private byte actionType = 0;
  private byte buttonHold = 0;

  public byte inputMode = 0;

  private int cutStartX = 0;
  private int cutStartY = 0;
  private int iconW = 10;
  private int iconH = 50;

  private static float scale = 1.5F;

  private boolean ballVisible = false;

  private int aimAngle = 0;
  private int aimPower = 0;
  private int bladeIndex = 0;
  private int levelIndex2 = 0;
  private int ballX = 0;
  private int animOffset = 0;

  private byte animState = 0;
  private int animPhase = 0;
  private boolean firstRun = true;

  public byte aimIndex = 0;

  private byte aimSub = 0;

  public int[] defaultLayout = new int[] { 120, 160, 40, 40, 1000, 10, 1 };

  private byte cursor = 0;

  private boolean hasMusic = false;

  private Image iconA = null;
  private Image backdrop = null;
  private Image ballImage = null;
  private Image levelImage = null;
  private Image bladeEnd = null;
  private Image[] backgroundImages = new Image[18];
  private Image ballImage3 = null;
  private Image numberImage = null;
  private Image centerImage = null;
  private Image checkBtn = null;
  private Image overlayImage = null;
  private Image frontImage = null;

  public boolean hasBgm;

  private int menuIndex;

  public int dragX = 0;
  public int dragMode = 0;

  public AudioHandler audioHandler = null;
  private Image adImage = null;

  // Scrolls a help line across the screen, one text per help mode.
  private void drawHelp(Graphics g) {
    // Help scrolls only while levelIndex is 0 or below, and never in state 5.
    if (levelIndex + 1 <= 1 && screenState != 5) {
      if (this.dragMode == 0) {
        this.dragX += 2;
        // Text enters from the right at x = 800 - dragX and restarts once dragX passes 800. This
        // mode moves 2 px per frame, the others 1 px.
        UiUtil.drawOutlinedString(g, "左软件是重置，右软是件菜单界面，*号键为放大屏幕,按#键进入切割状态，切割状态时间为静止状态。", 800 - this.dragX, 60, 24, 0, 16777215, UiUtil.fontPlain0);

        if (this.dragX > 800) this.dragX = 0;

      } else if (this.dragMode == 1) {
        this.dragX++;
        UiUtil.drawOutlinedString(g, "按确定键或5号键出现起始切点，方向键控制刀的移动，出现的蓝色线为切积木的轨迹，按确定键或5号键完成切刀。", 800 - this.dragX, 60, 24, 0, 16777215, UiUtil.fontPlain0);

        if (this.dragX > 800) this.dragX = 0;

      } else if (this.dragMode == 2) {
        this.dragX++;
        UiUtil.drawOutlinedString(g, "蓝球碰到星星则增加过关积分，碰到红球则通过关卡。", 540 - this.dragX, 60, 24, 0, 16777215, UiUtil.fontPlain0);

        // The shorter text wraps at 540 instead of 800, so the gap before it reappears stays
        // short.
        if (this.dragX > 540) this.dragX = 0;

      }
    }
  }

  private final void drawHud(Graphics g) {
    g.drawImage(this.backgroundImages[0], -this.aimAngle, -this.aimPower, 20);

    BodyList bodies = this.board.bodies;
    int count = bodies.size();

    // The first three bodies are skipped here. Only index 3 onward is drawn in this view.
    for (int i = 3; i < count; i++) {
      drawSprite(g, bodies.get(i));
    }

    drawButton(g, this.aimIndex, this.aimSub);

    // Shift binds looser than minus, so this is (30 - height) / 2. It centres small text in a 30
    // px row, for example height 16 gives 7.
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
        // tabBoxes holds four ints per tab, so aimIndex << 2 picks the start of that tab's entry.
        // For tab 3 that is index 12.
        UiUtil.drawRect(g, UiUtil.tabBoxes[this.aimIndex << 2] - 3, 4, 20, 20, 16776960);
        drawMark(g, this.aimIndex, 10, 37, 3695629, 8957756);
        break;
    }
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

    // defaultLayout slots: 0 X, 1 Y, 2 W or R, 3 H, 4 M, 5 Step, 6 cut.
    drawLabelBox(g, UiUtil.pauseBoxes[0], 65, 30, 20, Integer.toString(this.defaultLayout[0]), UiUtil.fontSmall8, false);
    drawLabelBox(g, UiUtil.pauseBoxes[4], 65, 30, 20, Integer.toString(this.defaultLayout[1]), UiUtil.fontSmall8, false);
    UiUtil.drawString(g, "X:", UiUtil.pauseBoxes[0] - 2, 60 + dh, 24, left, UiUtil.fontSmall8);
    UiUtil.drawString(g, "Y:", UiUtil.pauseBoxes[4] - 2, 60 + dh, 24, left, UiUtil.fontSmall8);

    // Index 1 shows a single R field and index 0 shows W and H. Other indices show only X and Y.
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
    // The start x is shifted so the leading digit lands at the given x. For 345, x moves by 24,
    // then 5 is drawn at x+24, 4 at x+12 and 3 at x.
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

    while (value > 0) {
      digit = value % 10;
      g.setClip(x, y, 12, 15);
      // The strip holds digits side by side, 12 px apart. Shifting it left by digit*12 under a
      // 12x15 clip shows only the wanted glyph.
      g.drawImage(this.numberImage, x - digit * 12, y, 20);
      x -= 12;
      value /= 10;
    }

    // The full-screen clip is restored so later drawing is not cut to the last glyph.
    g.setClip(0, 0, 240, 320);
  }

  private final void drawMenuCenter(Graphics g) {
    g.drawImage(this.centerImage, 120, 160, 3);
    // Only buttonHold 0 or 1 draws the selector ball. Any other value leaves it hidden.
    switch (this.buttonHold) {
      case 0:
        g.drawImage(this.ballImage, UiUtil.xRange[0], UiUtil.xRange[1], 20);
        break;
      case 1:
        g.drawImage(this.ballImage, UiUtil.xRange[2], UiUtil.xRange[3], 20);
        break;
    }

    g.drawImage(this.checkBtn, 120, 92, 17);
  }

  private final void drawGame(Graphics g) {
    // bladeIndex restarts at 0 each frame, before any entity is drawn.
    this.bladeIndex = 0;

    clearScreen(g);
    // The background is drawn at the negated aimAngle and aimPower offsets, so the view scrolls
    // with them.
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
      if (this.phase > 0) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.iconA, this.cutStartX, this.cutStartY, 3);
      }
    }
    // ballBody must be set to a circle body before this runs, since drawBlade casts its shape to
    // CircleShape.
    if (this.active) {
      // While active, the marker image is drawn only for actionType 1. Otherwise it is always
      // drawn.
      if (this.actionType == 1) {
        g.drawImage(this.ballImage3, this.iconW, this.iconH, 3);
      }

      g.setColor(this.ballBody.color);
      drawBlade(g);
    } else {
      g.drawImage(this.ballImage3, this.iconW, this.iconH, 3);

      g.setColor(this.ballBody.color);
      drawBlade(g);
    }

    // Joints are drawn last so they appear over bodies and the blade.
    JointList joints = this.board.joints;
    for (int i = 0; i < joints.size(); i++) {
      drawEntity(g, joints.get(i));
    }
  }

  // Draws the blade as three nested circles with a direction line and an end marker.
  private final void drawBlade(Graphics g) {
    // World units are multiplied by scale (1.5) to get pixels. Radius 10 gives 15.5 after the +0.5
    // rounding, so diameter 31.
    float centerX = this.ballBody.position.x * scale;
    float centerY = this.ballBody.position.y * scale;
    float radius = ((CircleShape)this.ballBody.shape).radius * scale + 0.5F;
    int diameter = (int)(radius * 2.0F);
    // The direction line runs one radius long along ballBody.angle, in radians.
    float dirX = (float)(radius * Math.cos(this.ballBody.angle));
    float dirY = (float)(radius * Math.sin(this.ballBody.angle));

    g.drawArc((int)(centerX - radius), (int)(centerY - radius), diameter, diameter, 0, 360);
    UiUtil.drawThickLineF(g, centerX, centerY, dirX, dirY);

    // Each inner ring has radius one less and diameter two less, keeping all three rings
    // concentric.
    radius--;
    diameter = diameter - 2;
    g.drawArc((int)(centerX - radius), (int)(centerY - radius), diameter, diameter, 0, 360);

    radius--;
    diameter = diameter - 2;
    g.drawArc((int)(centerX - radius), (int)(centerY - radius), diameter, diameter, 0, 360);

    g.drawImage(this.bladeEnd, (int)(centerX + 0.5F), (int)(centerY + 0.5F), 3);
  }

  private final void drawGameOverlay(Graphics g) {
    this.bladeIndex = 0;
    clearScreen(g);
    g.drawImage(this.backgroundImages[this.animPhase], -this.aimAngle, -this.aimPower, 20);
    BodyList bodies = this.board.bodies;
    for (int i = 0; i < bodies.size(); i++) {
      Body body = bodies.get(i);
      drawEntity(g, body);
    }
    // Unlike drawGame, the cut marker and blade appear here only while ballVisible is set.
    if (this.ballVisible) {
      if (!this.active && this.phase > 0) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.iconA, this.cutStartX, this.cutStartY, 3);
      }
      if (this.active) {
        if (this.actionType == 1) {
          g.drawImage(this.ballImage3, this.iconW, this.iconH, 3);
        }

        g.setColor(this.ballBody.color);
        drawBlade(g);
      } else {
        g.drawImage(this.ballImage3, this.iconW, this.iconH, 3);

        g.setColor(this.ballBody.color);
        drawBlade(g);
      }
    }

    JointList joints = this.board.joints;
    for (int i = 0; i < joints.size(); i++) {
      drawEntity(g, joints.get(i));
    }
  }

  public final void handleKey(byte keyCode) {
    switch (keyCode) {
      case 0:
        this.hintIndexA = -1;
        this.cursorPos = -1;
        break;
      case 1:
        this.audioHandler.stop();
        this.hintIndexA = 5;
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
        // menuIndex makes this switch hasBgm on only on the first entry to state 2 while
        // SoundConfig is enabled.
        if (SoundConfig.enabled && this.menuIndex == 0) {
          this.hasBgm = true;
          this.menuIndex++;
        }
        if (MusicPlayer.enabled) {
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
        if (MusicPlayer.enabled) {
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
        // These values are overwritten by the cursor switch below whenever cursor is 0 to 5.
        if (this.hasMusic) {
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

    // The hint and cursor values are set before the state change, so setState and the next frame
    // see them already updated.
    setState(keyCode);
  }

  private final void setState(byte stateId) {
    // Re-entering the current state does nothing: frameCounter is not reset and no images are
    // reloaded.
    if (stateId == screenState)
      return;
    // inputMode keeps the state being left, so the entry code below can tell where it came from.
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

        // Coming back from state 17 or 18 keeps the running timers and the ball flag, so the game
        // resumes instead of restarting its clock.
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
        this.levelIndex2 = 0;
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
        // Both slots are nulled and gc is requested before loading, so the old pair can be freed
        // before the new pair is allocated.
        this.backgroundImages[0] = null;
        this.backgroundImages[1] = null;
        System.gc();
        // pathBuffer must be empty here; it is cleared after every use. With i = 2 this builds
        // "/game/bg02.png", then "/game/bbg02.png".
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

        this.animOffset = this.ballX;
        this.animState = 0;
        startCountdown();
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
        // buttonState is 0 when background music is on and 1 when it is off.
        this.buttonState = this.hasBgm ? (byte)0 : (byte)1;
        if (this.adImage == null) {
          this.adImage = UiUtil.loadImage("/mb/sound_text.png");
          this.overlayImage = UiUtil.loadImage("/bt/server.png");
          this.ballImage = UiUtil.loadImage("/menu/menu_select.png");
        }
        return;
    }
  }
}
