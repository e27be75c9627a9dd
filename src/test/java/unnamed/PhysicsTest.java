package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The physics core. The knife and goal tests run in the game through Phone; the falling bodies
 * and the rules below build the world from this class loader's copies of the classes.
 */
public class PhysicsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** Bodies fall, hit the walls, the floor and each other, then rest without sinking. */
    @Test
    public void bodiesFallCollideAndComeToRest() {
        SteppingWorld w = new SteppingWorld(new Vector2(0, 20), 4, new BodyParams(20, 5));
        w.wake(box(60, 150, 120, 4, Float.MAX_VALUE)); // the game's floor and walls
        w.wake(box(122, 80, 6, 160, Float.MAX_VALUE));
        w.wake(box(-2, 80, 6, 160, Float.MAX_VALUE));
        Body ball = new Body("ball", new CircleShape(7), 706);
        ball.setPosition(110, 60);
        ball.velocity.x = -30; // thrown at the left wall
        Body tri = new Body(new ConvexPolygon(new Vector2[] {new Vector2(-10, 8), new Vector2(10, 8), new Vector2(0, -8)}), 100);
        tri.setPosition(85, 100);
        Body tilted = box(60, 90, 16, 16, 100);
        tilted.angle = 0.6f;
        Body[] dyn = {box(25, 120, 30, 10, 100), box(28, 100, 20, 10, 100), tilted, tri, ball};
        for (Body b : dyn) {
            w.wake(b);
        }
        step(w, 600);
        float[] rest = new float[3 * dyn.length];
        for (int i = 0; i < dyn.length; i++) {
            rest[3 * i] = dyn[i].position.x;
            rest[3 * i + 1] = dyn[i].position.y;
            rest[3 * i + 2] = dyn[i].angle;
        }
        step(w, 120);
        for (int i = 0; i < dyn.length; i++) {
            Body b = dyn[i];
            assertTrue("fell", b.position.y > 130 && b.position.y < 148);
            assertTrue("inside the walls", b.position.x > 1 && b.position.x < 119);
            assertEquals("rests", rest[3 * i], b.position.x, 0.01);
            assertEquals("rests", rest[3 * i + 1], b.position.y, 0.01);
            assertEquals("rests", rest[3 * i + 2], b.angle, 0.001);
        }
        assertTrue("stopped by the wall", ball.position.x - 7 > 0.95);
        for (int i = 0; i < w.contacts.size(); i++) {
            Contact c = w.contacts.get(i);
            for (int j = 0; j < c.pointCount; j++) {
                assertTrue("no sinking", c.points[j].separation > -0.05);
            }
        }
    }

    /**
     * A stroke across nothing cuts nothing, a stroke across a joint's line removes it, and
     * a diagonal stroke splits the level's cuttable box into two convex pieces along the stroke,
     * which fall apart.
     */
    @Test
    public void knifeCutsAlongTheStroke() throws Exception {
        startLevel();
        Phone.key(35);
        Object board = Phone.get("board");
        Object[] before = items(get(board, "bodies"));
        Object joints = get(board, "joints");

        stroke(75, 70, 105, 100); // world (20,20)-(40,40): empty
        assertTrue(Arrays.equals(before, items(get(board, "bodies"))));
        assertEquals(1, Phone.num("cutsLeft"));

        // pin the ball to the right pillar; the joint's line runs from (89,124) to the ball (50,85)
        Object ball = Phone.get("ballBody");
        Phone.call(board, "addJoint", make("unnamed.ContactPair", before[4], ball, get(ball, "position")));
        stroke(141, 208, 156, 193); // world (64,112)-(74,102)
        assertEquals(0, items(joints).length);
        assertTrue(Arrays.equals(before, items(get(board, "bodies"))));

        Phone.set("cutsLeft", (byte) 1);
        Phone.key(35);
        stroke(90, 163, 120, 193); // world (30,82)-(50,102) across the plank (10..90, 92..100)
        final List<Object> pieces = newBodies(before, items(get(board, "bodies")));
        assertEquals(2, pieces.size());
        assertFalse(Arrays.asList(items(get(board, "bodies"))).contains(before[5]));
        // the stroke crosses the plank at (40,92) and (48,100); the pieces already move, so
        // their shapes are compared: both have that edge, and the areas left and right of it
        float[] areas = new float[2];
        for (int i = 0; i < 2; i++) {
            assertTrue((Boolean) get(pieces.get(i), "filled"));
            float[][] v = corners(pieces.get(i));
            assertTrue(convex(v));
            assertTrue("cut edge", hasEdge(v, (float) Math.sqrt(2 * 8 * 8)));
            areas[i] = area(v);
        }
        // the plank may have settled a little before the stroke, which moves the split slightly
        Arrays.sort(areas);
        assertEquals("the pieces make up the plank", 8 * 80, areas[0] + areas[1], 0.5);
        assertEquals(8 * (30 + 38) / 2, areas[0], 3);
        Phone.waitFor("the pieces fall apart", new Phone.Check() {
            public boolean ok() throws Exception {
                return y(pieces.get(0)) > 102 && y(pieces.get(1)) > 102;
            }
        });
    }

    /** The ball passing the star and reaching the goal is seen. */
    @Test
    public void ballReachingStarAndGoalIsSeen() throws Exception {
        startLevel();
        Object star = get(Phone.get("star"), "position");
        Phone.call(Phone.get("ballBody"), "setPosition", get(star, "x"), get(star, "y"));
        Phone.waitFor("star", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.num("starsLeft") == 0;
            }
        });
        Phone.waitState(5);
        assertTrue(((boolean[]) Phone.get("UiUtil.levelsDone"))[0]);
    }

    /** A cut polygon and a box cut at a corner split into convex pieces that keep the area. */
    @Test
    public void cutsKeepPiecesConvexAndAreaWhole() throws Exception {
        startLevel();
        Phone.key(35); // the world stands still in cut mode while the body is placed
        Object board = Phone.get("board");
        Object vs = java.lang.reflect.Array.newInstance(Phone.cls("unnamed.Vector2"), 6);
        for (int i = 0; i < 6; i++) {
            java.lang.reflect.Array.set(vs, i, make("unnamed.Vector2",
                    (float) (12 * Math.cos(i * Math.PI / 3)), (float) (9 * Math.sin(i * Math.PI / 3))));
        }
        Object hex = make("unnamed.Body", make("unnamed.ConvexPolygon", vs), 10f);
        Phone.call(hex, "setPosition", 30f, 40f);
        Phone.field(hex, "angle").set(hex, 0.3f);
        Phone.field(hex, "filled").set(hex, true);
        Phone.call(board, "wake", hex);
        Object[] before = items(get(board, "bodies"));
        float hexArea = area(corners(hex));

        stroke(60, 115, 135, 85); // world (10,50)-(60,30), oblique across the hexagon
        checkSplit(before, items(get(board, "bodies")), hexArea);

        before = items(get(board, "bodies"));
        Phone.set("cutsLeft", (byte) 1);
        Phone.key(35);
        stroke(168, 169, 186, 187); // world (82,86)-(94,98): the plank's top right corner
        checkSplit(before, items(get(board, "bodies")), 80 * 8);
    }

    /** Each shape pair goes to its solver with the bodies in its order; normals point A to B. */
    @Test
    public void solverDispatchKeepsNormalsFromAToB() {
        Collidable[] shapes = {new BoxShape(10, 10), new CircleShape(5), square(5)};
        for (Collidable sa : shapes) {
            for (Collidable sb : shapes) {
                Body a = new Body(sa, 1);
                Body b = new Body(sb, 1);
                b.setPosition(0.5f, 9);
                Contact c = contact(a, b);
                assertTrue(sa + " " + sb, c.pointCount > 0);
                for (int i = 0; i < c.pointCount; i++) {
                    assertTrue(sa + " " + sb, c.points[i].normal.y > 0.9f && c.points[i].separation < 0);
                }
            }
        }
        // the knife: a world body and the stroke meet where the stroke crosses the outline
        Body line = new Body(new LineShape(new Vector2(30, 82), new Vector2(50, 102)), 1);
        Body plank = new Body(new BoxShape(80, 8), 1);
        plank.setPosition(50, 96);
        Body poly = new Body(new ConvexPolygon(new BoxShape(80, 8).computeCorners(Vector2.ZERO, 0)), 1);
        poly.setPosition(50, 96);
        for (Body body : new Body[] {plank, poly}) {
            Contact c = contact(body, line);
            assertEquals(2, c.pointCount);
            float[][] v = {{c.points[0].position.x, c.points[0].position.y}, {c.points[1].position.x, c.points[1].position.y}};
            assertTrue(hasVertex(v, 40, 92) && hasVertex(v, 48, 100));
            // a stroke ending inside gives one contact as deep as its end lies behind the edge
            c = contact(body, new Body(new LineShape(new Vector2(30, 82), new Vector2(40, 96)), 1));
            assertEquals(1, c.pointCount);
            assertEquals(-4, c.points[0].separation, 0.001);
        }
        Body ball = new Body(new CircleShape(7), 1);
        ball.setPosition(40, 92);
        assertEquals(0, contact(ball, line).pointCount);
    }

    /** Overlapping boxes are pushed apart along the axis of least overlap, not a deeper later one. */
    @Test
    public void boxesPartAlongTheAxisOfLeastOverlap() {
        Contact c = contact(box(0, 0, 10, 10, 1), box(6, 5.9f, 10, 10, 1)); // overlap 4 in x, 4.1 in y
        assertEquals(2, c.pointCount);
        for (int i = 0; i < 2; i++) {
            assertEquals(1, c.points[i].normal.x, 0.001);
            assertEquals(-4, c.points[i].separation, 0.001);
        }
    }

    /** Contacts are the same for the same two bodies in either order, and the world keeps one. */
    @Test
    public void contactsMatchByBodyPair() {
        Body a = new Body(new BoxShape(10, 10), 1);
        Body b = new Body(new BoxShape(10, 10), 1);
        Contact ab = VectorPool.obtainContact(a, b);
        Contact ba = VectorPool.obtainContact(b, a);
        assertTrue(ab.equals(ba) && ba.equals(ab));
        assertEquals(ab.hashCode(), ba.hashCode());
        assertFalse(ab.equals(VectorPool.obtainContact(a, new Body(new BoxShape(1, 1), 1))));

        SteppingWorld w = new SteppingWorld(new Vector2(0, 20), 4, new BodyParams(20, 5));
        Body floor = box(60, 150, 120, 4, Float.MAX_VALUE);
        Body crate = box(60, 143, 10, 10, 100);
        w.wake(floor);
        w.wake(crate);
        step(w, 30);
        assertEquals(1, w.contacts.size());
        Contact c = w.contacts.get(0);
        step(w, 30);
        assertEquals(1, w.contacts.size());
        assertSame(c, w.contacts.get(0));
        assertTrue("impulses kept between steps", c.points[0].normalImpulse > 0);
        crate.setPosition(60, 20);
        step(w, 1);
        assertEquals(0, w.contacts.size());
    }

    /** The pool hands released vectors out again, and what outlives a step holds copies. */
    @Test
    public void poolReusesVectorsAndStoredValuesSurviveReset() {
        VectorPool.reset();
        Vector2 v = VectorPool.obtain(1, 2);
        VectorPool.release(v);
        VectorPool.release(null);
        assertSame(v, VectorPool.obtain(null));
        assertEquals(0, v.x + v.y, 0);

        Vector2 p = VectorPool.obtain(5, 6);
        LineShape line = new LineShape(p, VectorPool.obtain(7, 8));
        ContactPoint cp = new ContactPoint();
        cp.setPosition(p);
        Body a = new Body(new BoxShape(2, 2), 1);
        Body b = new Body(new BoxShape(2, 2), 1);
        b.setPosition(10, 0);
        ContactPair pin = new ContactPair(a, b, p);
        Joint joint = new Joint(a, b, p, p, 3);
        Contact live = VectorPool.obtainContact(a, b);
        VectorPool.reset();
        for (int i = 0; i < 20; i++) {
            VectorPool.obtain(-1, -1);
        }
        assertEquals(5 + 6 + 7 + 8, line.normal.x + line.normal.y + line.back.x + line.back.y, 0);
        assertEquals(11, cp.position.x + cp.position.y, 0);
        assertEquals(12, pin.localA.x + pin.localA.y + pin.localB.x + pin.localB.y, 0.001);
        assertEquals(22, joint.localA.x + joint.localA.y + joint.localB.x + joint.localB.y, 0);
        assertNotSame(live, VectorPool.obtainContact(b, a));
        assertSame(a, live.bodyA);
        VectorPool.releaseContact(live);
        assertSame(live, VectorPool.obtainContact(b, b));
    }

    // ---- helpers ----

    private static Body box(float x, float y, float w, float h, float density) {
        Body b = density == Float.MAX_VALUE ? new StaticBody(new BoxShape(w, h)) : new Body(new BoxShape(w, h), density);
        b.setPosition(x, y);
        return b;
    }

    private static ConvexPolygon square(float h) {
        return new ConvexPolygon(new Vector2[] {new Vector2(-h, -h), new Vector2(h, -h), new Vector2(h, h), new Vector2(-h, h)});
    }

    private static void step(SteppingWorld w, int n) {
        for (int i = 0; i < n; i++) {
            w.stepFrame();
            VectorPool.reset();
        }
    }

    private static Contact contact(Body a, Body b) {
        Contact c = VectorPool.obtainContact(a, b);
        c.update(0);
        return c;
    }

    /** Level 0 from the level list, started with a key as a player does. */
    private static void startLevel() throws Exception {
        Phone.waitFor("the game on screen", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.current() == Phone.canvas();
            }
        });
        Phone.call(null, "handleKey", (byte) 13);
        Phone.waitState(13);
        Phone.set("levelIndex", (byte) 0);
        Phone.key(-5);
        Phone.waitState(2);
        Phone.waitFor("the start prompt", new Phone.Check() {
            public boolean ok() throws Exception {
                return (Boolean) Phone.get("ballInPlay2");
            }
        });
        Phone.key(48);
    }

    /** Places the knife at two screen points with fire, as the moved knife would be. */
    private static void stroke(int x0, int y0, int x1, int y1) throws Exception {
        for (final int n : new int[] {1, 0}) {
            Phone.set("knifeX", n == 1 ? x0 : x1);
            Phone.set("knifeY", n == 1 ? y0 : y1);
            Phone.key(-5);
            Phone.waitFor("stroke point", new Phone.Check() {
                public boolean ok() throws Exception {
                    return Phone.num("dragCount") == n;
                }
            });
        }
    }

    private static Object make(String cls, Object... args) throws Exception {
        search: for (java.lang.reflect.Constructor<?> k : Phone.cls(cls).getConstructors()) {
            Class<?>[] t = k.getParameterTypes();
            if (t.length != args.length) {
                continue;
            }
            for (int i = 0; i < t.length; i++) {
                if (t[i].isPrimitive() ? !(args[i] instanceof Float) : !t[i].isInstance(args[i])) {
                    continue search;
                }
            }
            return k.newInstance(args);
        }
        throw new NoSuchMethodException(cls);
    }

    private static Object get(Object o, String f) throws Exception {
        return Phone.field(o, f).get(o);
    }

    private static float y(Object body) throws Exception {
        return (Float) get(get(body, "position"), "y");
    }

    /** The entries of a BodyList or JointList. */
    private static Object[] items(Object list) throws Exception {
        Object a = get(list, "items");
        return Arrays.copyOf((Object[]) get(a, "items"), (Integer) get(a, "size"));
    }

    private static List<Object> newBodies(Object[] before, Object[] after) {
        List<Object> added = new ArrayList<Object>(Arrays.asList(after));
        added.removeAll(Arrays.asList(before));
        return added;
    }

    private static void checkSplit(Object[] before, Object[] after, float cutArea) throws Exception {
        List<Object> pieces = newBodies(before, after);
        assertEquals(2, pieces.size());
        assertEquals(before.length - 1, after.length - 2);
        float area = 0;
        for (Object p : pieces) {
            float[][] v = corners(p);
            assertTrue(convex(v));
            area += area(v);
        }
        assertEquals(cutArea, area, 0.5);
    }

    /** World corners of a game body with a polygon shape. */
    private static float[][] corners(Object body) throws Exception {
        Object[] vs = (Object[]) get(get(body, "shape"), "vertices");
        Object pos = get(body, "position");
        float a = (Float) get(body, "angle");
        float[][] w = new float[vs.length][];
        for (int i = 0; i < vs.length; i++) {
            float x = (Float) get(vs[i], "x");
            float y = (Float) get(vs[i], "y");
            w[i] = new float[] {(float) (Math.cos(a) * x - Math.sin(a) * y) + (Float) get(pos, "x"),
                (float) (Math.sin(a) * x + Math.cos(a) * y) + (Float) get(pos, "y")};
        }
        return w;
    }

    private static float cross(float[][] v, int i) {
        float[] p = v[i], q = v[(i + 1) % v.length], r = v[(i + 2) % v.length];
        return (q[0] - p[0]) * (r[1] - q[1]) - (q[1] - p[1]) * (r[0] - q[0]);
    }

    private static boolean convex(float[][] v) {
        boolean left = false, right = false;
        for (int i = 0; i < v.length; i++) {
            left |= cross(v, i) > 1e-3f;
            right |= cross(v, i) < -1e-3f;
        }
        return v.length >= 3 && !(left && right);
    }

    private static float area(float[][] v) {
        float s = 0;
        for (int i = 0; i < v.length; i++) {
            s += v[i][0] * v[(i + 1) % v.length][1] - v[(i + 1) % v.length][0] * v[i][1];
        }
        return Math.abs(s) / 2;
    }

    private static boolean hasEdge(float[][] v, float length) {
        for (int i = 0; i < v.length; i++) {
            float[] p = v[i], q = v[(i + 1) % v.length];
            if (Math.abs(Math.hypot(q[0] - p[0], q[1] - p[1]) - length) < 0.2) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasVertex(float[][] v, float x, float y) {
        for (float[] p : v) {
            if (Math.abs(p[0] - x) < 0.1f && Math.abs(p[1] - y) < 0.1f) {
                return true;
            }
        }
        return false;
    }
}
