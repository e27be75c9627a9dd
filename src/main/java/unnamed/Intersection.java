package unnamed;

/**
 * A place where an edge of outline A crosses an edge of outline B.
 */
public final class Intersection {

    public Vector2 point;
    /** True when A passes into B here. */
    public boolean entering;
    /** The edge of B. */
    public int edgeB;
    /** The edge of A. */
    public int edgeA;
    /** Place along A: the edge index plus the fraction along that edge, for ordering. */
    float along;

    public Intersection(final Vector2 point, final boolean entering, final int edgeB,
            final int edgeA, final float along) {
        this.point = point;
        this.entering = entering;
        this.edgeB = edgeB;
        this.edgeA = edgeA;
        this.along = along;
    }

    /**
     * Sorts the first n items by their place along A.
     */
    static void sort(final Intersection[] items, final int n) {
        for (int i = 1; i < n; i++) {
            for (int j = i; j > 0 && items[j - 1].along > items[j].along; j--) {
                final Intersection t = items[j - 1];
                items[j - 1] = items[j];
                items[j] = t;
            }
        }
    }
}
