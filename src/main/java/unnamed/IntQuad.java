/*
 * Four public ints whose hash packs them into one int, one byte slot each; equality compares those
 * packed values rather than the fields.
 */
package unnamed;

public final class IntQuad {

    public int x1;
    public int x2;
    public int y1;
    public int y2;

    public IntQuad() {
    }

    /**
     * The arguments come in x1, y1, x2, y2 order, which is not the order the fields are declared
     * in.
     */
    public IntQuad(final int x1, final int y1, final int x2, final int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public IntQuad(final int x1) {
        this.x1 = x1;
    }

    private int packBytes() {
        // E.g. x1=1, x2=2, y1=3, y2=4 gives 1 + 512 + 196608 + 67108864 = 67305985.
        return x1 + (x2 << 8) + (y1 << 16) + (y2 << 24);
    }

    public final int hashCode() {
        return packBytes();
    }

    public final boolean equals(final Object o) {
        if (o instanceof IntQuad) {
            return ((IntQuad) o).packBytes() == packBytes();
        }

        return false;
    }

    public final void copyFrom(final IntQuad other) {
        x1 = other.x1;
        y1 = other.y1;
        x2 = other.x2;
        y2 = other.y2;
    }

    public final String toString() {
        return "((" + x1 + "," + y1 + "),(" + x2 + "," + y2 + "))";
    }
}
