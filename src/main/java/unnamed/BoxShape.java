/*
 * Rectangle shape that builds a parent AABB from its extent and computes its four world-space
 * corners for a given position and angle. Code using the shape, here and in BoxBoxCollider, treats
 * half of halfExtent as the half-size along each axis.
 */
package unnamed;

public final strictfp class BoxShape extends Entity implements Contactable
{
    public Vector2 halfExtent = new Vector2();
    
    public BoxShape(float halfWidth, float halfHeight)
    {
        halfExtent.x = halfWidth;
        halfExtent.y = halfHeight;
        halfExtent.length();
        
        // The parent bounds use the length of halfExtent on both axes, so their size does not
        // depend on the body's angle.
        this.parent = new AABB(halfExtent.length(), halfExtent.length());
    }
    
    public final float lengthSquared()
    {
        float x = halfExtent.x;
        float y = halfExtent.y;
        return (x * x) + (y * y);
    }
    
    /**
     * Returns the corners (-x,-y), (x,-y), (x,y), (-x,y) of the local frame, rotated by angle and
     * then shifted by pos; CircleBoxCollider builds its edges from consecutive pairs. Example:
     * halfExtent (4, 2), angle 0 and pos (10, 10) give (8, 9), (12, 9), (12, 11), (8, 11).
     */
    public final Vector2[] computeCorners(VectorBase pos, float angle)
    {
        Vector2[] corners = new Vector2[4];
        Matrix2 mat = new Matrix2(angle);
        
        VectorBase ext = VecMath.scaledCopy(halfExtent, 0.5f);
        Vector2 corner = VectorPool.obtain(-ext.x, -ext.y);

        corners[0] = VecMath.transformVec(mat, corner);
        corners[0].add(pos);

        corner.x = ext.x;
        corner.y = - ext.y;
        corners[1] = VecMath.transformVec(mat, corner);
        corners[1].add(pos);

        corner.x = ext.x;
        corner.y = ext.y;
        corners[2] = VecMath.transformVec(mat, corner);
        corners[2].add(pos);

        corner.x = - ext.x;
        corner.y = ext.y;
        corners[3] = VecMath.transformVec(mat, corner);
        corners[3].add(pos);

        return corners;
    }
}
