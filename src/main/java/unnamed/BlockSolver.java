package unnamed;

/**
 * Projects the edges of two outlines, side A and side B, onto one axis and finds the pairs whose
 * intervals overlap. Only such pairs can cross, so the exact edge tests can skip the rest.
 */
public final strictfp class BlockSolver {

    private final float axisX;
    private final float axisY;

    // Per side: the interval of each edge index, min and max; NaN until the edge is added.
    private float[][] mins = new float[][] {new float[0], new float[0]};
    private float[][] maxs = new float[][] {new float[0], new float[0]};

    /**
     * The axis need not have unit length.
     */
    public BlockSolver(final Vector2 axis) {
        axisX = axis.x;
        axisY = axis.y;
    }

    /**
     * Adds every edge of the outline: edge k runs from verts[k] to verts[k+1], the last back to
     * verts[0].
     */
    public final void setup(final boolean sideA, final Vector2[] verts) {
        for (int k = 0; k < verts.length; k++) {
            final Vector2 next = verts[(k + 1) % verts.length];
            addCut(k, sideA, (verts[k].x * axisX) + (verts[k].y * axisY));
            addCut(k, sideA, (next.x * axisX) + (next.y * axisY));
        }
    }

    /**
     * Widens the interval of one edge to hold value, a point already projected on the axis.
     */
    public final void addCut(final int edge, final boolean sideA, final float value) {
        final int side = sideA ? 0 : 1;

        if (edge >= mins[side].length) {
            final float[] newMin = new float[edge + 1];
            final float[] newMax = new float[edge + 1];
            System.arraycopy(mins[side], 0, newMin, 0, mins[side].length);
            System.arraycopy(maxs[side], 0, newMax, 0, maxs[side].length);
            for (int i = mins[side].length; i <= edge; i++) {
                newMin[i] = Float.NaN;
                newMax[i] = Float.NaN;
            }
            mins[side] = newMin;
            maxs[side] = newMax;
        }

        if (Float.isNaN(mins[side][edge])) {
            mins[side][edge] = value;
            maxs[side][edge] = value;
        } else {
            mins[side][edge] = Math.min(mins[side][edge], value);
            maxs[side][edge] = Math.max(maxs[side][edge], value);
        }
    }

    /**
     * Pairs {edge of A, edge of B} whose intervals overlap, ends included.
     */
    public final int[][] getResults() {
        final float[] minA = mins[0];
        final float[] maxA = maxs[0];
        final float[] minB = mins[1];
        final float[] maxB = maxs[1];
        int n = 0;
        int[][] pairs = new int[minA.length * minB.length][];

        for (int i = 0; i < minA.length; i++) {
            for (int j = 0; j < minB.length; j++) {
                // NaN bounds (edges never added) fail both tests.
                if (minA[i] <= maxB[j] && minB[j] <= maxA[i]) {
                    pairs[n++] = new int[] {i, j};
                }
            }
        }

        final int[][] result = new int[n][];
        System.arraycopy(pairs, 0, result, 0, n);
        return result;
    }
}
