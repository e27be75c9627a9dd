package unnamed;

/**
 * Axis-aligned bound centred on a body position, held as full side lengths.
 */
public final strictfp class AABB {

    float width;
    float height;

    public AABB(final float width, final float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Tests this bound at (x, y) against o at (ox, oy); touching bounds overlap. E.g. widths 2 and
     * 2 at x 0 and 2 touch and overlap.
     */
    public final boolean overlaps(final float x, final float y, final AABB o, final float ox,
            final float oy) {
        return (Math.abs(x - ox) <= (width + o.width) / 2)
                && (Math.abs(y - oy) <= (height + o.height) / 2);
    }
}
