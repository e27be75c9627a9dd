/*
 * Computes the single contact point between two circle bodies. solve and canCollide both test the
 * shapes' parent bounds first and then the circles themselves at the bodies' positions, and return
 * early on a miss. solve then fills points[0] and returns how many points it wrote, 0 or 1, while
 * canCollide returns only whether both tests passed.
 */
package unnamed;

public final strictfp class CircleContactResolver implements ContactSolver {

    public final int solve(final ContactPoint[] points, final Body b1, final Body b2) {
        final float ax = b1.position.x;
        final float ay = b1.position.y;
        final float bx = b2.position.x;
        final float by = b2.position.y;

        if (!(b1.shape.getParent().overlaps(ax, ay, b2.shape.getParent(), bx, by))) {
            return 0;
        }

        // Both shapes must be CircleShape here, or the cast throws.
        final CircleShape a = (CircleShape) b1.shape;
        final CircleShape b = (CircleShape) b2.shape;

        if (!a.overlaps(ax, ay, b, bx, by)) {
            return 0;
        }

        // n runs from b1's centre to b2's centre, and separation is the radius sum minus that
        // distance; e.g. radii 2 and 3 at distance 4 give 1, which is stored negated as -1.
        final Vector2 n = VecMath.differenceCopy(b2.position, b1.position);
        final float dist = n.length();
        final float r = a.radius + b.radius;
        final float separation = r - dist;

        // When the centres coincide, normalize leaves n at zero length rather than dividing by
        // zero.
        n.normalize();
        // The point sits on a's rim along the normal: a.radius times the unit n, offset by b1's
        // position.
        final Vector2 p = VecMath.scaledCopy(n, a.radius);
        p.add(b1.position);

        points[0].separation = -separation;
        points[0].setPosition(p);
        points[0].setNormal(n);

        final IntQuad id = new IntQuad();

        points[0].feature = id;

        return 1;
    }

    public static final boolean canCollide(final Body b1, final Body b2) {
        final float ax = b1.position.x;
        final float ay = b1.position.y;
        final float bx = b2.position.x;
        final float by = b2.position.y;

        if (!(b1.shape.getParent().overlaps(ax, ay, b2.shape.getParent(), bx, by))) {
            return false;
        }

        final CircleShape a = (CircleShape) b1.shape;
        final CircleShape b = (CircleShape) b2.shape;

        if (!a.overlaps(ax, ay, b, bx, by)) {
            return false;
        }

        return true;
    }
}
