/*
 * A mutable 2D float vector: add, subtract, scale, normalize and set change it in place, while
 * dot, length and distance return values. nextNode, prevNode and poolState hold list links and a
 * state byte starting at -1, which this class never reads.
 */
package unnamed;

public final class Vector2 extends VectorBase {

    public static final Vector2 ZERO = new Vector2(0, 0);

    public Vector2 nextNode = null;
    public Vector2 prevNode = null;
    public byte poolState = -1;

    public Vector2() {
    }

    public Vector2(final VectorBase v) {
        this(v.x, v.y);
    }

    public Vector2(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public final strictfp void set(final VectorBase v) {
        setXY(v.x, v.y);
    }

    public final strictfp float dot(final VectorBase v) {
        return (v.x * x) + (v.y * y);
    }

    public final strictfp void projectOnto(final VectorBase v, final Vector2 out) {
        // The result is dot times v without dividing by v's squared length, so it is the true
        // projection only for a unit v; e.g. (3,4) onto (1,0) gives (3,0).
        final float dot = v.dot(this);

        out.x = dot * v.x;
        out.y = dot * v.y;
    }

    public final strictfp String toString() {
        return "[Vec " + x + "," + y + " (" + length() + ")]";
    }

    public final strictfp float distance(final VectorBase v) {
        return (float) Math.sqrt(distanceSquared(v));
    }

    public final strictfp float distanceSquared(final VectorBase v) {
        final float dx = v.x - x;
        final float dy = v.y - y;

        return (dx * dx) + (dy * dy);
    }

    public final strictfp boolean isWithin(final VectorBase v, final float r) {
        // A square test, not a circle: both coordinates must lie strictly within r of v, so a
        // point exactly r away on either axis is outside.
        return ((v.x - r) < x) && ((v.x + r) > x) && ((v.y - r) < y) && ((v.y + r) > y);
    }

    private strictfp void setXY(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public final strictfp void add(final VectorBase v) {
        x += v.x;
        y += v.y;
    }

    public final strictfp void subtract(final VectorBase v) {
        x -= v.x;
        y -= v.y;
    }

    public final strictfp void scale(final float f) {
        x *= f;
        y *= f;
    }

    public final strictfp void normalize() {
        final float len;

        // A zero vector is left as it is rather than divided by zero.
        if ((len = length()) == 0) {
            return;
        }

        // One division and then two multiplications; e.g. (3,4) has length 5 and becomes
        // (0.6,0.8).
        final float inv = 1 / len;
        x *= inv;
        y *= inv;
    }

    public final strictfp float lengthSquared() {
        return (x * x) + (y * y);
    }

    public final strictfp float length() {
        return (float) Math.sqrt(lengthSquared());
    }
}
