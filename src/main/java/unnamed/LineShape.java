package unnamed;

/**
 * A segment from normal to back, both relative to the body position. The setters copy the
 * coordinates, so pooled vectors may be passed in.
 */
public final strictfp class LineShape extends Entity implements Contactable {

    /** The start point. */
    public Vector2 normal = new Vector2();
    /** The end point. */
    public Vector2 back = new Vector2();

    /** Whether a box may touch the front side and the back side of the segment. */
    public boolean allowFront = true;
    public boolean allowBack = true;

    /**
     * The segment from (0,0) to (x, y).
     */
    public LineShape(final float x, final float y) {
        super(new AABB(0, 0));
        back.x = x;
        back.y = y;
        updateBound();
    }

    public LineShape(final VectorBase a, final VectorBase b) {
        super(new AABB(0, 0));
        setEndpoints(a, b);
    }

    public final void setEndpoints(final VectorBase a, final VectorBase b) {
        normal.x = a.x;
        normal.y = a.y;
        back.x = b.x;
        back.y = b.y;
        updateBound();
    }

    /**
     * The bound is centred on the body position and reaches both ends.
     */
    private void updateBound() {
        parent.width = 2 * Math.max(Math.abs(normal.x), Math.abs(back.x));
        parent.height = 2 * Math.max(Math.abs(normal.y), Math.abs(back.y));
    }

    /**
     * New array of the two world end points, from pooled vectors.
     */
    public final Vector2[] getVertices(final VectorBase pos, final float angle) {
        final Matrix2 rot = new Matrix2(angle);
        final Vector2[] vertices = new Vector2[2];

        vertices[0] = VecMath.transformVec(rot, normal);
        vertices[0].add(pos);
        vertices[1] = VecMath.transformVec(rot, back);
        vertices[1].add(pos);
        return vertices;
    }

    public final float dirX() {
        return back.x - normal.x;
    }

    public final float dirY() {
        return back.y - normal.y;
    }

    /**
     * Writes the point of the segment closest to p into out.
     */
    public final void projectPoint(final VectorBase p, final Vector2 out) {
        final float dx = dirX();
        final float dy = dirY();
        final float lenSq = (dx * dx) + (dy * dy);
        float t = 0;

        // A zero-length segment is its start point.
        if (lenSq > 0) {
            t = VecMath.clamp((((p.x - normal.x) * dx) + ((p.y - normal.y) * dy)) / lenSq, 0, 1);
        }
        out.x = normal.x + (t * dx);
        out.y = normal.y + (t * dy);
    }

    public final float distanceSquaredTo(final VectorBase p) {
        final Vector2 closest = VectorPool.obtain(0, 0);
        projectPoint(p, closest);
        final float d = closest.distanceSquared(p);
        VectorPool.release(closest);
        return d;
    }

    /**
     * Writes the closest point of the segment minus p into out.
     */
    public final void offsetAlong(final VectorBase p, final Vector2 out) {
        projectPoint(p, out);
        out.x -= p.x;
        out.y -= p.y;
    }

    /**
     * Moves both ends by v.
     */
    public final void translate(final VectorBase v) {
        normal.add(v);
        back.add(v);
        updateBound();
    }

    /**
     * The point where the two segments cross, ends included, as a pooled vector; null when they
     * do not cross or are parallel.
     */
    public final Vector2 intersect(final LineShape o) {
        final float dx = dirX();
        final float dy = dirY();
        final float ox = o.dirX();
        final float oy = o.dirY();
        final float denom = (dx * oy) - (dy * ox);

        if (denom == 0) {
            return null;
        }

        final float sx = o.normal.x - normal.x;
        final float sy = o.normal.y - normal.y;
        final float t = ((sx * oy) - (sy * ox)) / denom;
        final float u = ((sx * dy) - (sy * dx)) / denom;

        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return VectorPool.obtain(normal.x + (t * dx), normal.y + (t * dy));
    }
}
