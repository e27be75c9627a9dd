/*
 * Finds at most one contact between a box and a circle. After a bounding-box rejection, it
 * rebuilds the box's four edges as line segments. It then picks the edge whose squared distance to
 * the circle centre is smallest and below the squared radius, and reports the nearest point on
 * that edge. edgeSegments is static and shared by every call: the segments are created on the
 * first call, and later calls only move their endpoints.
 */
package unnamed;

public final class CircleBoxCollider implements ContactSolver
{
    public static LineShape[] edgeSegments = new LineShape[4];
    
    /**
     * Only contacts[0] is written. Separation is the centre's distance to the chosen edge minus
     * the radius, so it is negative while overlapping. Example: radius 1 with squared edge
     * distances 0.64 and 0.25 picks the 0.25 edge, giving distance 0.5 and separation -0.5.
     */
    @Override
    public final strictfp int solve(ContactPoint[] contacts, Body bodyBox, Body bodyCircle)
    {
        float rectaX = bodyBox.position.x;
        float rectaY = bodyBox.position.y;
        float circleX = bodyCircle.position.x;
        float circleY = bodyCircle.position.y;
        boolean overlapsParent;
        
        overlapsParent = bodyBox.shape.getParent().overlaps(rectaX, rectaY, bodyCircle.shape.getParent(), circleX, circleY);

        if (overlapsParent == false)
        {
            return 0;
        }
        
        BoxShape boxShape = ((BoxShape)bodyBox.shape);
        CircleShape circleShape = ((CircleShape)bodyCircle.shape);

        Vector2[] corners = boxShape.computeCorners(bodyBox.position, bodyBox.angle);

        if (edgeSegments[0] == null)
        {
            edgeSegments[0] = new LineShape(corners[0], corners[1]);
            edgeSegments[1] = new LineShape(corners[1], corners[2]);
            edgeSegments[2] = new LineShape(corners[2], corners[3]);
            edgeSegments[3] = new LineShape(corners[3], corners[0]);
        }
        else
        {
            edgeSegments[0].setEndpoints(corners[0], corners[1]);
            edgeSegments[1].setEndpoints(corners[1], corners[2]);
            edgeSegments[2].setEndpoints(corners[2], corners[3]);
            edgeSegments[3].setEndpoints(corners[3], corners[0]);
        }

        float radiusSqr = circleShape.radius * circleShape.radius;
        float obj;
        int objIndex = -1;
        float objDist = Float.MAX_VALUE;

        for (int i = 0; i < 4; i++)
        {
            obj = edgeSegments[i].distanceSquaredTo(bodyCircle.position);

            // Both comparisons are strict: an edge exactly at the radius does not count, and on
            // equal distances the lower index is kept.
            if (obj < radiusSqr && objDist > obj)
            {
                objDist = obj;
                objIndex = i;
            }
        }

        if (objIndex > -1)
        {
            obj = (float)Math.sqrt(objDist);

            contacts[0].separation = obj - circleShape.radius;

            Vector2 p = VectorPool.obtain((VectorBase) null);
            edgeSegments[objIndex].projectPoint(bodyCircle.position, p);

            // The normal runs from the edge point toward the circle centre, that is, from the box
            // toward the circle.
            Vector2 normal = VecMath.differenceCopy(bodyCircle.position, p);
            normal.normalize();
            contacts[0].setNormal(normal);
            contacts[0].setPosition(p);
            
            contacts[0].feature = new IntQuad();
            VectorPool.release(p);
            return 1;
        }
        return 0;
    }

}
