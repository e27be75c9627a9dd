/*
 * Static helpers for 2D vectors and 2x2 matrices stored as two columns. Vector results come from
 * VectorPool.obtain, and matrix results are new Matrix2 objects whose columns come from the pool
 * as well.
 */
package unnamed;

public final strictfp class VecMath {

    private VecMath() {
    }

    public static final Vector2 scaledCopy(final VectorBase v, final float f) {
        final Vector2 result = VectorPool.obtain(v);
        result.scale(f);

        return result;
    }

    public static final Vector2 differenceCopy(final VectorBase v1, final VectorBase v2) {
        final Vector2 result = VectorPool.obtain(v1);
        result.subtract(v2);

        return result;
    }

    public static final float sign(final float f) {
        // Zero counts as positive, so the result is only ever -1 or 1.
        return f < 0 ? -1 : 1;
    }

    public static final Vector2 transformVec(final Matrix2 m, final VectorBase v) {
        // m times v is column0 * v.x + column1 * v.y; e.g. identity columns return v's own
        // components.
        return VectorPool.obtain(
            (m.column0.x * v.x) + (m.column1.x * v.y),
            (m.column0.y * v.x) + (m.column1.y * v.y));
    }

    public static final Matrix2 multiplyMat(final Matrix2 m0, final Matrix2 m1) {
        // Each column of the product is m0 applied to the matching column of m1.
        return new Matrix2(
            transformVec(m0, m1.column0),
            transformVec(m0, m1.column1));
    }

    public static final Matrix2 absMatrix(final Matrix2 m) {
        return new Matrix2(absVec(m.column0), absVec(m.column1));
    }

    public static final Vector2 absVec(final Vector2 v) {
        return VectorPool.obtain(Math.abs(v.x), Math.abs(v.y));
    }

    public static final Matrix2 addMat(final Matrix2 a, final Matrix2 b) {
        final Vector2 c0 = VectorPool.obtain(a.column0);
        c0.add(b.column0);
        final Vector2 c1 = VectorPool.obtain(a.column1);
        c1.add(b.column1);
        return new Matrix2(c0, c1);
    }

    public static final float cross(final Vector2 a, final Vector2 b) {
        // The z part of the 3D cross product; e.g. (1,0) and (0,1) give 1.
        return (a.x * b.y) - (a.y * b.x);
    }

    public static final Vector2 crossScalarVec(final float a, final Vector2 b) {
        // Scalar a taken as a z-axis vector crossed with b gives (-a*b.y, a*b.x), b turned a
        // quarter turn counterclockwise and scaled by a.
        return VectorPool.obtain(-a * b.y, a * b.x);
    }

    public static final Vector2 vecCrossScalar(final Vector2 a, final float b) {
        // Vector a crossed with scalar b gives (b*a.y, -b*a.x), a turned a quarter turn clockwise
        // and scaled by b.
        return VectorPool.obtain(b * a.y, -b * a.x);
    }

    // Clamps value to the range [min, max]
    public static final float clamp(final float value, final float min, final float max) {
        return Math.max(min, Math.min(value, max));
    }

    // Unit normal of the edge running from a to b
    public static final Vector2 edgeNormal(final VectorBase a, final VectorBase b) {
        final Vector2 d = VectorPool.obtain(b);
        d.subtract(a);

        // (d.y, -d.x) turns the edge a quarter turn clockwise; e.g. a=(0,0) and b=(1,0) give
        // (0,-1). A zero-length edge stays (0,0), since normalize skips it.
        final Vector2 n = VectorPool.obtain(d.y, -d.x);
        n.normalize();

        return n;
    }
}
