package unnamed;

public final class InsertionSorter {

    /**
     * Orders by x, then y, ascending; returns 0 only when both match.
     */
    private static int compareVectors(final Vector2 v1, final Vector2 v2) {
        if (v1.x == v2.x) {
            if (v1.y == v2.y) {
                return 0;
            }
            if (v1.y > v2.y) {
                return 1;
            }
            return -1;
        }
        if (v1.x > v2.x) {
            return 1;
        }
        return -1;
    }

    /**
     * In-place insertion sort of [start, end), with end capped at size. Items before start act as
     * the sorted prefix, and an item may move below start. Only strictly greater neighbours swap,
     * so equal items keep their order.
     */
    public static final void sort(final ObjectArray array, int start, int end) {
        if (end >= array.size) {
            end = array.size;
        }
        Vector2 v1 = null;
        for (int i = start; i < end; i++) {
            for (int j = i; (j > 0) && (compareVectors((Vector2) array.get(j - 1), (Vector2) array.get(j)) > 0); j--) {
                v1 = (Vector2) array.get(j - 1);
                array.set((j - 1), array.get(j));
                array.set(j, v1);
            }
        }
    }
}
