/*
 * Finds contacts between a polygon and a circle. findCrossings hands the polygon's world corners
 * to a BlockSolver, cut at two offsets along the line from the circle centre to the polygon
 * centroid. Each of the solver's result rows names a candidate edge. solve keeps each candidate
 * edge that lies within the circle's radius and reports its nearest point as a contact. The
 * scratch segment and the two pooled vectors are reused from edge to edge.
 */
package unnamed;

public final class CirclePolygonCollider extends BaseSolver
{
    /**
     * Shared by every call and re-pointed at each candidate edge in turn.
     */
    public static LineShape scratchSegment = new LineShape(0, 0);

    @Override
    public final int solve(ContactPoint[] contacts, Body bodyPolygon, Body bodyCircle)
    {
        PolygonShape polygonShape = ((PolygonShape)bodyPolygon.shape);
        CircleShape circleShape = ((CircleShape)bodyCircle.shape);

        Vector2[] corners = polygonShape.computeCorners(bodyPolygon.position, bodyPolygon.angle);

        Vector2 localCentroid = VecMath.transformVec(new Matrix2(bodyPolygon.angle),
                polygonShape.centroid);
        // The centroid is rotated by the body angle and offset by the position, as the corners are.
        localCentroid.add(bodyPolygon.position);

        int[][] intersections = findCrossings(corners, localCentroid, circleShape.radius, bodyCircle.position);
        VectorPool.release(localCentroid);

        int contactCount = 0;
        Vector2 projectedPoint = null;
        Vector2 toCircle = null;
        float length;

        for (int i = 0; i < intersections.length; ++i)
        {
            // Stops once every slot in contacts is filled, so any further candidate edges are
            // dropped.
            if (contactCount >= contacts.length)
            {
                break;
            }

            // A row's first entry is the index of an edge's starting corner, and the edge ends at
            // the next corner, wrapping at the end: with five corners, index 4 pairs corners 4 and
            // 0.
            VectorBase a = corners[intersections[i][0]];
            VectorBase b = corners[(intersections[i][0] + 1) % corners.length];

            scratchSegment.setEndpoints(a, b);

            if (scratchSegment.distanceSquaredTo(bodyCircle.position) < circleShape.radius * circleShape.radius)
            {
                // The two pooled vectors are obtained on first use and overwritten on later edges,
                // and the projection target is zeroed before each reuse.
                if (projectedPoint == null)
                {
                    projectedPoint = VectorPool.obtain((VectorBase) null);
                }
                else
                {
                    projectedPoint.x = 0;
                    projectedPoint.y = 0;
                }
                scratchSegment.projectPoint(bodyCircle.position, projectedPoint);

                if (toCircle == null)
                {
                    toCircle = VectorPool.obtain(bodyCircle.position);
                }
                else
                {
                    toCircle.x = bodyCircle.position.x;
                    toCircle.y = bodyCircle.position.y;
                }
                toCircle.subtract(projectedPoint);

                length = toCircle.length();

                // separation here is radius minus distance, and the stored value is its negation:
                // with radius 1, an edge 0.6 from the centre is stored as -0.4.
                float separation = circleShape.radius - length;
                toCircle.normalize();
                contacts[contactCount].separation = -separation;

                contacts[contactCount].setPosition(projectedPoint);
                contacts[contactCount].setNormal(toCircle);
                contacts[contactCount].feature = new IntQuad();

                contactCount++;
            }
        }

        VectorPool.release(projectedPoint);
        VectorPool.release(toCircle);

        return contactCount;
    }

    /**
     * Builds a unit direction from the circle centre toward the polygon centroid and projects the
     * centre onto it as d. It then cuts the BlockSolver at d - radius and d + radius, the circle's
     * extent along that direction, and returns the solver's rows. Example: centre at the origin,
     * centroid at (3, 0) and radius 1 give direction (1, 0), d = 0 and cuts at -1 and 1.
     */
    private static int[][] findCrossings(Vector2[] corners, VectorBase localCentroid, float radius, VectorBase comparePos) 
    {
        float d;

        Vector2 perp = VectorPool.obtain(localCentroid);
        perp.subtract(comparePos);
        perp.normalize();

        BlockSolver blockSolver = new BlockSolver(perp);
        blockSolver.setup(true, corners);

        d = comparePos.dot(perp);

        blockSolver.addCut(0, false, -radius + d);
        blockSolver.addCut(0, false, radius + d);

        int[][] results = blockSolver.getResults();
        VectorPool.release(perp);
        return results;
    }
}
