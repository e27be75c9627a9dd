package unnamed;

/**
 * A place where an edge of outline A crosses an edge of outline B.
 */
public final class Intersection {

    public Vector2 point;
    /** True when A passes into B here. */
    public boolean entering;
    /** The edge of B. */
    public int edgeIndex;
    /** The edge of A. */
    public int indexA;
    /** Place along A: the edge index plus the fraction along that edge, for ordering. */
    float along;

    public Intersection(final Vector2 point, final boolean entering, final int edgeIndex,
            final int indexA, final float along) {
        this.point = point;
        this.entering = entering;
        this.edgeIndex = edgeIndex;
        this.indexA = indexA;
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
