/*
 * Finds contact points between a polygon body and a box body. It takes both shapes' world corners
 * and uses the box edge from corner 2 to corner 1 as the axis for a BlockSolver. Intersection
 * zones built from the corners and the solver's results then let collect fill points and return
 * the count.
 */
package unnamed;

public final class PolygonContactSolver extends BaseSolver {

    public final int solve(final ContactPoint[] points, final Body b1, final Body b2) {
        final PolygonShape polygon = (PolygonShape) b1.shape;
        final BoxShape other = (BoxShape) b2.shape;

        final Vector2[] cs0 = polygon.computeCorners(b1.position, b1.angle);

        final Vector2[] cs1 = other.computeCorners(b2.position, b2.angle);
        final Vector2 axis = VectorPool.obtain(cs1[1]);
        axis.subtract(cs1[2]);

        final BlockSolver solver = new BlockSolver(axis);
        solver.setup(true, cs0);
        solver.setup(false, cs1);
        final Intersection[][] zones = buildIntersections(cs0, cs1, solver.getResults());

        // The axis vector is needed only to build the solver, so it goes back to the pool before
        // collecting.
        VectorPool.release(axis);

        return collect(points, cs0, cs1, zones);
    }
}
