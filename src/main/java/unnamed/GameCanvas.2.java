package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public boolean running = false;
    public static byte MAX_ITEMS = 27;
    private long elapsedTime = 0;
    public static byte initialCount = 20;
    private byte phase = 0;
    private boolean dragging = false;
    private boolean endIsShown = false;
    public static byte levelIndex = 0;
    private long startTime = 0;
    private long idleTime = 0;
    public boolean continueSaved;
    private Body ballBody = null, goal = null, pressed = null;
    private byte aimValue = 0, countB = 0;
    public boolean active = false;

    private byte buttonState = 0;

    private byte hintIndexA = 0;
    private byte menuState = 0;
    private byte bonusCount = 0;

    private static float scale = 1.5F;
    private static final float[] scaleFactors = {1.5F, 2.0F};
    private byte scaleIndex = 0;
    private int ballRadius = 20;
    private boolean ballVisible = false;
    private int bladeIndex = 0;
    private boolean animating = false;
    private int holeX = 0;
    private int holeY = 0;

    private int ballY = 0;
    public int[] defaultLayout = {120, 160, 40, 40, 1000, 10, 1};

    private Image iconA = null;
    private Image bladeEnd = null;
    private Image ballImage3 = null;

    private void drawEntity(Graphics graphics, Body body) {

        graphics.setColor(body.fillColor);

        // The fill colour is set above because drawRectShape and drawPolygon fill without setting
        // it themselves.
        if (body.shape instanceof BoxShape) {
            drawRectShape(graphics, body, (BoxShape) body.shape);
        } else if (body.shape instanceof CircleShape) {
            // The ball's circle is never drawn by this method.
            if (!body.equals(ballBody))
                drawCircleShape(graphics, body, (CircleShape) body.shape);
        } else if (body.shape instanceof LineShape) {
            drawLineShape(graphics, body, (LineShape) body.shape);
        } else if (body.shape instanceof PolygonShape) {
            drawPolygon(graphics, body, (PolygonShape) body.shape);
        }
    }

    private final void drawSprite(Graphics g, Body b) {
        VectorBase p = b.position;
        // Positions are rounded to the nearest unit and then doubled, e.g. x = 10.4 gives (int)
        // 10.9 = 10, so 20 px.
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
        if (b.equals(pressed)) {
            g.drawImage(iconA, px, py, Graphics.VCENTER | Graphics.HCENTER);
            return;
        }
        int fc = b.fillColor; // body color
        int bc = b.borderColor; // outline color

        Collidable shape;
        if ((shape = b.shape) instanceof BoxShape) {
            BoxShape box = (BoxShape) shape;
            VectorBase he; // box half extents
            int boxW = (((int) (0.5f + (he = box.halfExtent).x)) << 1);
            int boxH = (((int) (0.5f + he.y)) << 1);
            int x = px - (boxW >> 1);
            int y = py - (boxH >> 1);
            // The outline colour fills the whole box, then the fill colour is inset by 2 px on
            // each side, leaving a 2 px border.
            UiUtil.fillRect(g, x, y, boxW, boxH, bc);
            UiUtil.fillRect(g, x + 2, y + 2, boxW - 4, boxH - 4, fc);
        } else if (shape instanceof CircleShape) {
            CircleShape cs = (CircleShape) shape;
            // Shifting by 2 gives the doubled diameter, e.g. radius 5 gives 20 px across.
            int rad = (((int) (0.5f + cs.radius)) << 2);
            int x2 = px - (rad >> 1);
            int y2 = py - (rad >> 1);
            UiUtil.fillCircleCorner(g, x2, y2, rad, bc);
            UiUtil.fillCircleCorner(g, x2 + 2, y2 + 2, rad - 4, fc);
        } else if (shape instanceof PolygonShape) {
            PolygonShape ph = (PolygonShape) shape;
            Vector2 verts[] = ph.computeVertices(b.position, b.angle);

            Vector2 fcc = null;
            Vector2 fca = null;
            final int fi = (verts.length - 1);
            int rx, ry;
            for (int i = 0; i < verts.length; i++) {
                verts[i].x += 0.5F;
                verts[i].y += 0.5F;
                verts[i].x *= 2;
                verts[i].y *= 2;
            }

            g.setColor(fc);
            // Fan fill from vertex 0 needs at least 3 vertices; with fewer, no triangle is drawn
            // and only the outline appears.
            for (int i = 1; i < fi; i++) {
                UiUtil.fillTriangle(g, verts[0], verts[i], verts[i + 1]);
            }

            g.setColor(bc);
            Vector2 vi;
            // j starts at the last index, so the first edge drawn closes the shape from the last
            // vertex back to vertex 0.
            for (int i = 0, j = fi; i < verts.length; j = i++) {
                vi = verts[i];
                UiUtil.drawThickLine(g, vi, verts[j]);
            }
        }
    }

    private final void drawButton(Graphics g, byte buttonType, byte state) {
        int px = defaultLayout[0]; // 120;
        int py = defaultLayout[1]; // 160;
        int bw = defaultLayout[2]; // 40;
        int bh = defaultLayout[3]; // 40;
        int fc = 0; // body color
        int bc = 0xff0000;// outline color
        // A state outside 0 to 2 leaves the fill black. A buttonType outside 0 to 4 draws nothing.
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
                // The circle uses bw for its size; bh only affects where it is centred.
                UiUtil.fillCircleCorner(g, x, y, bw, bc);
                UiUtil.fillCircleCorner(g, x + 2, y + 2, bw - 4, fc);
            }
            break;
            case 2:
                g.drawImage(iconA, px, py, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 3:
                g.drawImage(bladeEnd, px, py, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 4:
                g.drawImage(ballImage3, px, py, Graphics.VCENTER | Graphics.HCENTER);
                break;
        }
    }

    private static void drawPolygon(Graphics g, Body b, PolygonShape ph) {
        Vector2 verts[] = ph.computeVertices(b.position, b.angle);
        Vector2 fcc = null;
        Vector2 fca = null;
        final int fi = (verts.length - 1);
        int rx, ry;
        // Scaling comes first, then 0.5 is added so later truncation rounds to the nearest pixel.
        for (int i = 0; i < verts.length; i++) {
            verts[i].x *= scale;
            verts[i].y *= scale;
            verts[i].x += 0.5F;
            verts[i].y += 0.5F;
        }

        for (int i = 1; i < fi; i++) {
            UiUtil.fillTriangle(g, verts[0], verts[i], verts[i + 1]);
        }

        g.setColor(b.borderColor);
        Vector2 vi;
        for (int i = 0, j = fi; i < verts.length; j = i++) {
            vi = verts[i];
            UiUtil.drawThickLine(g, vi, verts[j]);
        }
    }

    private static void drawLineShape(Graphics g, Body b, LineShape ls) {

        Vector2 verts[] = ls.computeEndpoints(b.position, b.angle);

        int x0 = ((int) verts[0].x);
        int y0 = ((int) verts[0].y);
        int x1 = ((int) verts[1].x);
        int y1 = ((int) verts[1].y);
        g.drawLine(x0, y0, x1, y1);
    }

    private void drawRectShape(Graphics g, Body body, BoxShape shape) {
        // skip drawing until the frame counter has been reached
        if (((body instanceof StaticBody) && !active && bladeIndex < 3)
                || (active && bladeIndex < 2)) {
            bladeIndex++;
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

            // The two triangles share the diagonal a-c, so the corners must be in order around the
            // box.
            UiUtil.fillTriangle(g, a, b, c);
            UiUtil.fillTriangle(g, a, c, d);
        }

        drawBorder:
        {
            g.setColor(body.borderColor);
            UiUtil.drawThickLine(g, verts[0], verts[1]);
            UiUtil.drawThickLine(g, verts[1], verts[2]);
            UiUtil.drawThickLine(g, verts[2], verts[3]);
            UiUtil.drawThickLine(g, verts[3], verts[0]);
        }
    }

    private static void drawCircleShape(Graphics g, Body body, CircleShape shape) {
        VectorBase pos = body.position;

        float bx = pos.x;
        float by = pos.y;

        bx *= scale;
        by *= scale;

        // hue is the diameter in pixels, e.g. radius 10 at scale 1.5 gives 10.5 * 1.5 = 15.75, so
        // hue 31.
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
        g.setColor(body.borderColor);
        screenX = (int) (bx - radius);
        screenY = (int) (by - radius);
        g.drawArc(screenX, screenY, hue, hue, 0, 360);
        // Only moving bodies get a radius line from the centre, showing their rotation angle.
        if (!(body instanceof StaticBody)) {
            UiUtil.drawThickLineF(g, bx, by, ca, sa);
        }
        // Each inner ring is 2 px narrower and starts 1 px further in, so all rings stay on the
        // same centre.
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



    private final void setScreenState(int state) {
        levelIndex = (byte) state;
        VectorPool.reset();
        startLevel();
        handleKey((byte) 2);
        continueSaved = false;
    }

    private final void processAction(SteppingWorld world) {
        ballBody.resetState();
        world.clear();
        buildWorld(world);
    }

    private final boolean isAtTarget() {
        Vector2 vel = (Vector2) ballBody.getVelocity();
        // A velocity within 1e-7 of zero counts as stopped.
        if (vel.nearlyEquals(Vector2.ZERO, 0.0000001F)) {
            return true;
        }
        return false;
    }

    private final boolean checkCountdownDone() {
        // Both counters must be at most zero. Reaching this also moves menuState to 3.
        if (aimValue <= 0 && countB <= 0) {
            menuState = 3;
            return true;
        }
        return false;
    }

    public final void reset() {
        // Both flag arrays must hold at least MAX_ITEMS (27) entries, or this loop throws an index
        // error.
        for (int i = 0; i < MAX_ITEMS; i++) {
            UiUtil.enabledFlags[i] = false;
            UiUtil.offFlags[i] = (byte) 0;
        }
        levelIndex = 0;
        bonusCount = 0;
        timeLimit = 500900;
    }


    public static long timeLimit = 500900;

    private boolean isBelowLimit(Vector2 pos) {

        int i = (int) (pos.y * scaleFactors[scaleIndex]);
        // A scaled y equal to ballY counts as below the limit. scaleIndex must be 0 or 1.
        if (i < ballY) {
            return false;
        }
        return true;
    }

    private final void expandPanel() {
        // Each step is clamped at 69 and 245. From (0, -26), x is done after 7 steps, but
        // animating stops only after y's 14th step.
        holeX = (holeX + 10) < 69 ? (holeX + 10) : 69;
        holeY = (holeY + 20) < 245 ? (holeY + 20) : 245;
        if (holeX == 69 && holeY == 245) {
            animating = false;
        }
    }

    private final void collapsePanel() {
        // This is the reverse of expandPanel. From (69, 245), x reaches 0 in 7 steps and y reaches
        // -26 in 14.
        holeX = (holeX - 10) > 0 ? (holeX - 10) : 0;
        holeY = (holeY - 20) > -26 ? (holeY - 20) : -26;
        if (holeX == 0 && holeY == -26) {
            animating = false;
        }
    }

    private final void startCountdown() {
        ballRadius = 1;
        idleTime = 10;
    }


    private static void drawLabelBox(Graphics g, int boxX, int boxY, int boxW, int boxH, String text, Font f, boolean pill) {
        // The clip is reset to the full 240x320 screen so an earlier clip cannot cut the label.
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
        // The text is centred vertically, e.g. boxH 20 with a 14 px font puts it 4 px below boxY.
        // A negative result is forced to 1.
        int by = boxY + 1 + ((boxH - fh) >> 1);
        by = by < 0 ? 1 : by;
        UiUtil.drawOutlinedString(g, text, bx, by, Graphics.TOP | Graphics.HCENTER, 0, 0xFFFFFF, f);
    }

    private static void drawImageLabel(Graphics p, Image cantorDust, int x, int y, int anchor, String text, Font f) {
        p.setClip(0, 0, 240, 320);
        p.drawImage(cantorDust, x, y, anchor);
        // The text always sits 23 px above the screen bottom, whatever y is, but uses the image's
        // anchor.
        UiUtil.drawOutlinedString(p, text, x, 320-23, anchor, 0, 0xFFFFFF, f);
    }

}
