package unnamed;

public final strictfp class CircleShape extends Entity implements Contactable {

    public float radius;

    /**
     * The bound is the square around the circle, 2r on a side.
     */
    public CircleShape(final float radius) {
        super(new AABB(radius * 2, radius * 2));
        this.radius = radius;
    }

    /**
     * True when this circle at (ax, ay) and o at (bx, by) overlap; touching circles do not.
     */
    public final boolean overlaps(final float ax, final float ay, final CircleShape o,
            final float bx, final float by) {
        final float dx = bx - ax;
        final float dy = by - ay;
        final float r = radius + o.radius;

        return (dx * dx) + (dy * dy) < r * r;
    }
}
