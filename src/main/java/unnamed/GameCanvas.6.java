package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.BTB;

public final class GameCanvas extends Canvas implements Runnable {
    public boolean running = false;
    public static GameCanvas instance = null;
    public static byte MAX_ITEMS = 27;

    private long elapsedTime = 0L;
    public static byte frameDelay = 20;

    private BTB midlet = null;
    private static final String[] turnLabels = new String[]{
            "You turn", "Other turn", "You win", "You lose", "Standoff"
    };

    // Score tracking
    public static int currentScore = 0;
    public static String[] scoreLabels = new String[5];
    public static int[] bestScores = new int[5];
    public static int scoreCount = 0;
    private long elapsedTime2 = 0L;
    public static long timeLimit = 500900L;
    private byte phase = 0;

    private boolean dragging = false;
    /**
     * Stroke start x, y and end x, y, in screen pixels.
     */
    private int[] ballPos = new int[4];
    public static byte levelIndex = 0;

    public SteppingWorld board = new SteppingWorld(new Vector2(0.0F, 20.0F), 4, new BodyParams(20, 5));
    private Body aimLine = null;
    private Body probe = null;

    private Body ballBody = null;
    private Body goal = null;
    private Body pressed = null;
    private byte aimValue = 0;
    private byte menuIndex2 = 0;
    public boolean active = false;

    private byte index = 0;
    private byte buttonState = 0;
    private boolean finished = false;
    private byte menuState = 0;
    private boolean deferred = false;
    private boolean flagT = false;
    private boolean changed = false;
    private int cutStartX = 0;
    private int cutStartY = 0;
    private int iconW = 10;
    private int iconH = 50;
    /**
     * World-to-screen factor: stroke coordinates are divided by it and drawn points multiplied by
     * it.
     */
    private static float scale = 1.5F;
    private static final float[] scaleLevels = new float[]{1.5F, 2.0F};
    private boolean ballHit = false;
    private boolean ballVisible = false;
    private int aimAngle = 0;
    private int aimPower = 0;
    private boolean computing = false;
    public static byte[] counters = new byte[7];
    /**
     * Limits for counters: 0 filled, 1 plain dynamic, 2 static, 4 ball, 5 goal, 6 pressed.
     */
    private static final byte[] limits = new byte[]{2, 2, 4, 10, 1, 1, 1};
    public byte aimIndex = 0;
    private byte aimSub = 0;
    /**
     * Editor values for the next body: doubled x and y, a size pair, density, then the value
     * exported as selectedIndex. The defaults place a body at (60, 80).
     */
    public int[] defaultLayout = new int[]{120, 160, 40, 40, 1000, 10, 1};
    private boolean hasSlice = false;
    private byte cursor = 0;
    public static byte selectedLevel = 0;
    public boolean ballInPlay = false;

    // Cuts the joints and bodies crossed by the stroke; returns whether anything was cut
    private final boolean simulateStroke(boolean previewOnly, int[] posBuffer, int posOffset) {
        // A real stroke needs a positive aimValue; previews run regardless.
        if (!previewOnly && this.aimValue <= 0) {
            return false;
        } else {
            // Copy the stroke end points from the buffer when one is given
            if (posBuffer != null) {
                this.ballPos[0] = posBuffer[posOffset];
                this.ballPos[1] = posBuffer[posOffset + 1];
                this.ballPos[2] = posBuffer[posOffset + 2];
                this.ballPos[3] = posBuffer[posOffset + 3];
            }

            int dx0 = this.ballPos[0] - this.aimAngle;
            int dy0 = this.ballPos[1] - this.aimPower;
            int dx1 = this.ballPos[2] - this.aimAngle;
            int dy1 = this.ballPos[3] - this.aimPower;
            // A zero-length stroke cuts nothing.
            if (dx0 == dx1 && dy0 == dy1) {
                return false;
            } else {
                // Screen offsets are removed first, then the scale, giving world coordinates. With
                // scale 1.5 a 30-pixel offset becomes 20.
                dx0 = (int) ((float) dx0 / scale);
                dy0 = (int) ((float) dy0 / scale);
                dx1 = (int) ((float) dx1 / scale);
                dy1 = (int) ((float) dy1 / scale);
                Vector2 lineStart = VectorPool.create((float) dx0, (float) dy0);
                Vector2 lineEnd = VectorPool.create((float) dx1, (float) dy1);
                LineShape aimShape;
                (aimShape = (LineShape) this.aimLine.shape).setEndpoints((VectorBase) lineStart, (VectorBase) lineEnd);
                this.aimLine.calculateMass(aimShape, 1.0F);

                boolean sliced = false;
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
                                // If the first anchor sits at its body's origin, the probe starts
                                // at body B's centre; otherwise it starts at body A's centre.
                                // Either way it ends at B's world anchor.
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
                                // Removing the joint shifts later entries down by one, so the
                                // index and the bound both step back; otherwise the joint after a
                                // removed one would be skipped.
                                i--;
                                --count;
                                // Turn bookkeeping runs once per stroke however many joints and
                                // bodies it cuts; the same flag guards the body loop below.
                                if (!sliced) {
                                    this.ballHit = false;
                                    ballInPlay = false;
                                    this.updateTurn(previewOnly);
                                    sliced = true;
                                }
                            }
                        }

                    }
                }

                ContactList contacts;
                BodyList bodies;
                // When the stroke crosses no body the result is false, even if joints were removed
                // above.
                if ((contacts = PhysicsWorld.queryContacts(bodies = this.board.bodies, this.aimLine)).size() == 0) {
                    return false;
                } else {
                    float lineX = 0.0F;
                    if (dx0 != dx1) {
                        // Slope in world units. Example: a stroke from (0, 10) to (20, 0) gives
                        // -0.5, and the intercept below is 10.
                        lineX = (float) (dy0 - dy1) / (float) (dx0 - dx1);
                    } else {
                        lineX = Float.NaN;
                    }

                    float lineY = 0.0F;
                    if (!Float.isNaN(lineX)) {
                        lineY = (float) dy0 - lineX * (float) dx0;
                    }

                    // While active, horizontal and vertical strokes never cut bodies.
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
                        // computing is true only while bodies are being sliced; both returns below
                        // clear it.
                        this.computing = true;

                        for (int i = 0; i < contacts.size(); ++i) {
                            Contact contact;
                            Body body;
                            Vector2 bodyPos = (body = (contact = contacts.get(i)).body).position;
                            Collidable shape;
                            if ((shape = body.shape) instanceof ConvexPolygon) {
                                polyCorners = ((ConvexPolygon) shape).computeCorners(bodyPos, body.angle);
                            } else if (shape instanceof BoxShape) {
                                polyCorners = ((BoxShape) shape).computeCorners(bodyPos, body.angle);
                            }

                            if ((pointCount = contact.pointCount) >= 2) {
                                // In this state a crossing stroke only reports true. Nothing is
                                // sliced, and computing is cleared before returning.
                                if (active && !finished && !changed && menuIndex2 == 1) {
                                    this.computing = false;
                                    return true;
                                }

                                ContactPoint[] points = contact.points;

                                for (int j = 0; j < pointCount; ++j) {
                                    // Contact points go into both hulls, so the two pieces share
                                    // the cut edge.
                                    leftHull.add(VectorPool.copy((VectorBase) points[j].position));
                                    rightHull.add(VectorPool.copy((VectorBase) points[j].position));
                                }

                                // Zero slope is a horizontal cut: corners are split by y against
                                // the intercept. Corners lying exactly on the line are skipped
                                // because the contact points already cover them.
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
                                    // A NaN slope marks a vertical cut: corners are split by x
                                    // against the stroke's world x.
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
                                            // Corners within 1e-5 of the line go to neither side.
                                            if (s > 1.0E-5F) {
                                                leftHull.add(polyCorners[j]);
                                            }
                                        } else {
                                            rightHull.add(polyCorners[j]);
                                        }
                                    }
                                }

                                if (!sliced) {
                                    this.ballHit = false;
                                    ballInPlay = false;
                                    this.updateTurn(previewOnly);
                                    sliced = true;
                                }

                                bodies.remove(body);
                                ConvexPolygon.convexHull(leftHull, 0, leftHull.count, hullPoints, 0);
                                // Hull points are made relative to the old body position and then
                                // re-centred on the hull centroid. The piece is placed at position
                                // plus centroid, so its vertices stay where the cut put them.
                                transformPoints(hullPoints, bodyPos);
                                ConvexPolygon hull1 = new ConvexPolygon(hullPoints);
                                Vector2 offset = hull1.centroid;
                                transformPoints(hullPoints, offset);
                                PolygonShape shape1 = new ConvexPolygon(hullPoints);
                                // The density argument is twice the hull radius, so larger pieces
                                // get a larger value.
                                Body piece1 = new Body(shape1, shape1.radius * 2.0F);
                                Vector2 piece1Pos;
                                (piece1Pos = (Vector2) bodyPos).add(offset);
                                piece1.setPosition(piece1Pos.x, piece1Pos.y);
                                piece1.filled = true;
                                // Same colours as a filled quad from spawnBody, so exportBodies
                                // writes cut pieces into the dynamic table.
                                piece1.fillColor = 11566911;
                                piece1.strokeColor = 8278554;
                                this.board.wake(piece1);
                                hullPoints.clear();
                                ConvexPolygon.convexHull(rightHull, 0, rightHull.count, hullPoints, 0);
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

                        for (int k = 0; k < bodies.size(); ++k) {
                            // Cached contacts are dropped for every remaining body once the cut is
                            // done.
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
     * aimValue is kept.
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

            // This branch has no lower bound on aimValue.
            this.aimValue = (byte) (this.aimValue - 1);
        } else {
            // Decrements but stops at zero: 1 becomes 0, and 0 stays 0.
            this.aimValue = (byte) (--this.aimValue > 0 ? this.aimValue : 0);
        }

    }

    /**
     * Moves every point by minus offset in place; the stored vectors themselves change.
     */
    private static void transformPoints(ObjectArray points, VectorBase offset) {
        for (int i = 0; i < points.count; ++i) {
            ((Vector2) points.get(i)).subtract(offset);
        }

    }

    /**
     * A pair is drawn as two thick segments, from B's centre to B's anchor and on to A's centre. A
     * joint is one thin line between its anchors.
     */
    private static void drawShape(Graphics g, Simulated line) {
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
            // Body positions are copied before scaling, so drawing does not move the bodies.
            Vector2 p1 = VectorPool.copy((VectorBase) v1);
            Vector2 p2 = VectorPool.copy((VectorBase) v2);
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
     * Keeps at most five entries in descending order of bestScores. currentScore ends as the fifth
     * entry, which a new result must exceed once the table is full.
     */
    public final void recordScore() {
        // Management for top-5 ranking
        if (scoreCount + 1 <= 5) {
            if (scoreCount > 0) {
                this.insertScore();
            } else {
                // The first entry needs no shifting.
                scoreLabels[scoreCount] = this.midlet.tfTopScore.getString();
                bestScores[scoreCount] = (int) timeLimit;
            }

            ++scoreCount;
        } else if (timeLimit > (long) currentScore) {
            this.insertScore();
        }

        // Stays 0 until the fifth slot has been filled.
        currentScore = bestScores[4] != 0 ? bestScores[4] : 0;
    }

    /**
     * Finds the first slot whose score is not above timeLimit, shifts later entries down one and
     * writes the new entry there; a full table drops its last entry. Example: [900, 700, 500] with
     * 600 becomes [900, 700, 600, 500].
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
     * Turns a board body back into editor values for spawnBody and frees its counter slot. Values
     * are stored enlarged: x 12.4 becomes 24, a box half extent 20 becomes 40 and a circle radius
     * 7 becomes 28, and spawnBody shifts them back.
     */
    private final void readBody(Body body) {
        Collidable shape = body.shape;
        VectorBase position = body.position;
        this.defaultLayout[0] = (int) (position.x + 0.5F) << 1;
        this.defaultLayout[1] = (int) (position.y + 0.5F) << 1;

        // Ball, goal and pressed are checked first so they are not counted as plain shapes.
        if (body.equals(this.ballBody)) {
            this.aimIndex = 3;
            counters[4] = (byte) (counters[4] - 1);
        } else if (body.equals(this.goal)) {
            this.aimIndex = 4;
            counters[5] = (byte) (counters[5] - 1);
        } else if (body.equals(this.pressed)) {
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
                // Polygon width and height come from the first three corners and are doubled;
                // spawnBody quarters them to get half sizes, so a width of 10 is stored as 20 and
                // comes back as 5.
                this.defaultLayout[2] = (int) (pts[1].x - pts[0].x) << 1;
                this.defaultLayout[3] = (int) (pts[2].y - pts[1].y) << 1;
                this.aimIndex = 0;
            }

            // Static bodies store no density and use the static counter.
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
     * Takes one slot of a type. When the limit is already reached it returns true and leaves the
     * count unchanged: with the static limit of 4, a count of 4 stays 4.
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
     * aimIndex picks box, circle, pressed, ball or goal; aimSub picks static, plain dynamic or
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

                        float halfWidth = (float) this.defaultLayout[2] * 0.25F;
                        float halfHeight = (float) this.defaultLayout[3] * 0.25F;
                        VectorBase[] pts = new VectorBase[4];
                        pts[0] = VectorPool.create(-halfWidth, -halfHeight);
                        pts[1] = VectorPool.create(halfWidth, -halfHeight);
                        pts[2] = VectorPool.create(halfWidth, halfHeight);
                        pts[3] = VectorPool.create(-halfWidth, halfHeight);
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
                        break;
                }
                break;
            case 2:
                if (consumeCount((byte) 6)) {
                    return;
                }

                // Pressed, ball and goal reuse their single body, each limited to one, and their
                // halved positions are kept in UiUtil.
                target = this.pressed;
                this.cutStartX = this.defaultLayout[0];
                this.cutStartY = this.defaultLayout[1];
                UiUtil.sizes[0] = (short) (this.cutStartX >> 1);
                UiUtil.sizes[1] = (short) (this.cutStartY >> 1);
                break;
            case 3:
                if (consumeCount((byte) 4)) {
                    return;
                }

                target = this.ballBody;
                UiUtil.xPositions[0] = (short) (this.defaultLayout[0] >> 1);
                UiUtil.xPositions[1] = (short) (this.defaultLayout[1] >> 1);
                break;
            case 4:
                if (consumeCount((byte) 5)) {
                    return;
                }

                target = this.goal;
                this.iconW = this.defaultLayout[0];
                this.iconH = this.defaultLayout[1];
                UiUtil.yPositions[0] = (short) (this.iconW >> 1);
                UiUtil.yPositions[1] = (short) (this.iconH >> 1);
                break;
            default:
                break;
        }

        // Layout positions are doubled, so they are halved here.
        target.setPosition(this.defaultLayout[0] >> 1, this.defaultLayout[1] >> 1);
        this.board.wake(target);
    }

    // Writes the bodies of the board into the level tables of UiUtil
    private final void exportBodies() {
        // The ball is put to sleep during the export and woken again only if it was on the board.
        boolean hasBall;
        if (hasBall = this.board.bodies.contains(this.ballBody)) {
            this.board.sleep(this.ballBody);
        }

        BodyList bodies;
        int count = (bodies = this.board.bodies).size();
        int gridIdx = 0;
        int sliceIdx = 0;
        int pieceIdx = 0;
        byte pieceCount = counters[2];
        // Table sizes come from the counters: the dynamic table from counters 0 and 1, the static
        // table from counter 2.
        int gridCount = counters[1] + counters[0];
        // 15 shorts cover the longest record, a dynamic polygon with four corners: 6 + 4 * 2 = 14.
        short[] data = new short[15];
        UiUtil.levelGrid = new short[gridCount][];
        UiUtil.levelGridCopy = new short[pieceCount][];
        UiUtil.pieceGrid = new short[0][];
        UiUtil.selectedIndex = (short) this.defaultLayout[6];
        short charX = 0;
        Object firstShape = null;
        Object secondShape = null;
        int skipIdx = 0;
        int translation = 0;
        int strokeWidth = 0;
        int transPos = 0;

        // Walks from the end and stops before index 3, so the first three bodies are never
        // exported.
        for (int i = count - 1; i > 2; --i) {
            Body body = bodies.get(i);
            VectorBase halfExt;
            Collidable shape = body.shape;
            VectorBase position = body.position;

            // Adding 0.5 before truncating rounds positive values to the nearest integer: 12.5
            // becomes 13.
            short cx = (short) (int) (position.x + 0.5F);
            short cy = (short) (int) (position.y + 0.5F);
            switch (body.fillColor) {
                case 5476048:
                case 11566911:
                    if (shape instanceof BoxShape) {
                        halfExt = ((BoxShape) shape).halfExtent;
                        // Dynamic record: kind, x, y, 4 for filled or 5 for plain, density, then
                        // sizes from index 6.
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

                        for (int ci = 0; ci < corners.length; ++ci) {
                            data[6 + (ci << 1)] = (short) (int) (corners[ci].x + 0.5F);
                            data[7 + (ci << 1)] = (short) (int) (corners[ci].y + 0.5F);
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
                    // The shared buffer is copied out, so each record has its own array.
                    System.arraycopy(data, 0, UiUtil.levelGrid[gridIdx], 0, transPos);
                    ++gridIdx;
                    break;
                case 8957756:
                    // Static record: kind, x, y, then sizes from index 3; polygons take 12 shorts.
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

    /**
     * Level slots map to records from 2 upward: level 0 is record 2.
     */
    private static boolean saveSlot() {
        UiUtil.visibleFlags[selectedLevel] = true;
        return ScoreStore.saveRecord(2 + selectedLevel);
    }

    private final boolean loadSlot() {
        // Only slots flagged in visibleFlags are loaded; other slots return false and change
        // nothing.
        if (UiUtil.visibleFlags[selectedLevel]) {
            // Loading switches to the 2.0 scale.
            scale = scaleLevels[1];
            hasSlice = false;
            ScoreStore.loadRecord(2 + selectedLevel);
            this.defaultLayout[6] = UiUtil.selectedIndex;
            this.board.clearCaches();
            if (counters[4] == 1) {
                // Ball, goal, pressed and stroke bodies are created once and reused on later
                // loads.
                if (this.ballBody == null) {
                    this.ballBody = new Body("ball", new CircleShape(7.0F), 706.0F);
                    this.goal = new Body("win", new CircleShape(2.0F), 1.0F);
                    this.pressed = new Body("star", new CircleShape(4.0F), 1.0F);
                    this.aimLine = new Body(new LineShape(1.0F, 1.0F), 1.0F);
                }

                // The ball is placed before the world is built; pressed and goal are placed and
                // woken afterwards.
                this.ballBody.setPosition(UiUtil.xPositions[0], UiUtil.xPositions[1]);
            }

            buildWorld(this.board);
            if (counters[6] == 1) {
                this.pressed.setPosition(UiUtil.sizes[0], UiUtil.sizes[1]);
                this.board.wake(this.pressed);
            }

            if (counters[5] == 1) {
                // iconW and iconH hold doubled positions, matching what spawnBody stores.
                this.iconW = UiUtil.yPositions[0] << 1;
                this.iconH = UiUtil.yPositions[1] << 1;
                this.goal.setPosition(UiUtil.yPositions[0], UiUtil.yPositions[1]);
                this.board.wake(this.goal);
            }

            return true;
        } else {
            return false;
        }
    }

    private final void resetBoard2() {
        this.index = 0;
        this.cursor = 1;

        handleKey((byte) 19);
        pickMenuLevel(this.board);
        this.ballBody.setPosition(UiUtil.xPositions[0], UiUtil.xPositions[1]);
        this.board.wake(this.goal);
        this.board.wake(this.pressed);
    }

    public final void keyPressed(int keyChar) {
        handleKeyAction(keyChar);
    }

}
