package unnamed;

/**
 * Base of the polygon shapes: vertices relative to the body position, edge normals, and a square
 * bound that holds every rotation.
 */
public abstract strictfp class PolygonShape implements Collidable {

    public Vector2[] vertices;
    public Vector2[] normals;
    /** Largest vertex distance from the centroid. */
    public float radius;
    /** Area centroid of the vertices, set by computeRadius. */
    public Vector2 centroid = new Vector2();
    public AABB aabb;

    public final AABB getParent() {
        return aabb;
    }

    /**
     * True when every turn along the outline goes the same way; either winding is accepted and
     * straight turns count for both.
     */
    public boolean isConvex() {
        final int n = vertices.length;
        boolean left = false;
        boolean right = false;

        for (int i = 0; i < n; i++) {
            final Vector2 a = vertices[i];
            final Vector2 b = vertices[(i + 1) % n];
            final Vector2 c = vertices[(i + 2) % n];
            final float turn = ((b.x - a.x) * (c.y - b.y)) - ((b.y - a.y) * (c.x - b.x));

            if (turn > 0) {
                left = true;
            } else if (turn < 0) {
                right = true;
            }
        }
        return !(left && right);
    }

    /**
     * Largest vertex distance from the body position.
     */
    public final float computeExtent() {
        float max = 0;

        for (int i = 0; i < vertices.length; i++) {
            max = Math.max(max, vertices[i].length());
        }
        return max;
    }

    /**
     * Sets centroid and returns the largest vertex distance from it. An outline with no area uses
     * the mean of its vertices.
     */
    public final float computeRadius() {
        final int n = vertices.length;
        float area = 0;
        float cx = 0;
        float cy = 0;

        for (int i = 0; i < n; i++) {
            final Vector2 a = vertices[i];
            final Vector2 b = vertices[(i + 1) % n];
            final float cross = (a.x * b.y) - (b.x * a.y);

            area += cross;
            cx += (a.x + b.x) * cross;
            cy += (a.y + b.y) * cross;
        }

        if (area != 0) {
            centroid.x = cx / (3 * area);
            centroid.y = cy / (3 * area);
        } else {
            centroid.x = 0;
            centroid.y = 0;
            for (int i = 0; i < n; i++) {
                centroid.add(vertices[i]);
            }
            centroid.scale(1f / n);
        }

        float max = 0;
        for (int i = 0; i < n; i++) {
            max = Math.max(max, vertices[i].distance(centroid));
        }
        return max;
    }

    /**
     * Unit normal of each edge i, from vertex i to vertex i+1, as VecMath.edgeNormal gives it.
     */
    public final Vector2[] computeNormals() {
        final int n = vertices.length;
        final Vector2[] result = new Vector2[n];

        for (int i = 0; i < n; i++) {
            result[i] = new Vector2(VecMath.edgeNormal(vertices[i], vertices[(i + 1) % n]));
        }
        return result;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * New array of the world vertices, from pooled vectors.
     */
    public final Vector2[] computeCorners(final VectorBase pos, final float angle) {
        final Matrix2 rot = new Matrix2(angle);
        final Vector2[] corners = new Vector2[vertices.length];

        for (int i = 0; i < vertices.length; i++) {
            corners[i] = VecMath.transformVec(rot, vertices[i]);
            corners[i].add(pos);
        }
        return corners;
    }

    /**
     * A point inside the polygon in world space: the centroid, as a pooled vector.
     */
    public final Vector2 getWorldCentroid(final VectorBase pos, final float angle) {
        final Vector2 p = VecMath.transformVec(new Matrix2(angle), centroid);
        p.add(pos);
        return p;
    }

    /**
     * The vertices relative to the body position.
     */
    public final VectorBase[] getCorners() {
        return vertices;
    }
}
