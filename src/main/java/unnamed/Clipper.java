package unnamed;

/**
 * Collects the crossings between chosen edges of outline a and outline b. Edge i of either runs
 * from vertex i to the next, the last one closing the outline.
 */
public final strictfp class Clipper {

    private final Vector2[] a;
    private final Vector2[] b;
    // 1 when b winds counter-clockwise (positive area), -1 otherwise; turns edge normals inward.
    private final float windingB;

    private Intersection[] found = new Intersection[4];
    private int count;

    public Clipper(final Vector2[] a, final Vector2[] b) {
        this.a = a;
        this.b = b;
        windingB = BaseSolver.winding(b);
    }

    /**
     * Records where edge ea of a crosses edge eb of b. A crossing at the end of the b edge
     * belongs to the next b edge, so a corner is counted once; parallel edges never cross.
     */
    public final void addPair(final int ea, final int eb) {
        final Vector2 a0 = a[ea];
        final Vector2 a1 = a[(ea + 1) % a.length];
        final Vector2 b0 = b[eb];
        final Vector2 b1 = b[(eb + 1) % b.length];
        final float dax = a1.x - a0.x;
        final float day = a1.y - a0.y;
        final float dbx = b1.x - b0.x;
        final float dby = b1.y - b0.y;
        final float denom = (dax * dby) - (day * dbx);

        if (denom == 0) {
            return;
        }

        final float sx = b0.x - a0.x;
        final float sy = b0.y - a0.y;
        final float t = ((sx * dby) - (sy * dbx)) / denom;
        final float u = ((sx * day) - (sy * dax)) / denom;

        if (t < 0 || t > 1 || u < 0 || u >= 1) {
            return;
        }

        // A enters B when it runs against B's outward normal, i.e. along the inward one.
        final boolean entering = windingB * ((dax * -dby) + (day * dbx)) > 0;

        if (count == found.length) {
            final Intersection[] larger = new Intersection[count * 2];
            System.arraycopy(found, 0, larger, 0, count);
            found = larger;
        }
        found[count++] = new Intersection(VectorPool.obtain(a0.x + (t * dax), a0.y + (t * day)),
                entering, eb, ea, ea + t);
    }

    /**
     * The crossings in order along a; empty when there are none.
     */
    public final Intersection[] getIntersections() {
        Intersection.sort(found, count);
        final Intersection[] result = new Intersection[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }
}
