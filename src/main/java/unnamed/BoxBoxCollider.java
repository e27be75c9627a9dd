/*
 * Computes up to two contact points between two rotated boxes. solve first rejects pairs whose
 * parent bounds do not overlap. It then runs a separating-axis test on the two face axes of each
 * box and picks a reference face, with a bias toward earlier axes. buildClipEdges supplies the
 * incident edge of the other box, clipSegment clips that edge against the reference face's two
 * side planes, and surviving points behind the reference face become contacts. tempA and tempB are
 * static scratch vectors overwritten on every solve call, so they hold the current pair's
 * half-sizes only during that call.
 */
package unnamed;

public final class BoxBoxCollider implements ContactSolver
{
    /**
     * Half-size of box A for the current call, set from its halfExtent at the start of solve;
     * buildClipEdges also receives it when box A supplies the incident edge. tempB plays the same
     * role for box B.
     */
    private static Vector2 tempA = new Vector2();
    private static Vector2 tempB = new Vector2();

    /**
     * Endpoint of an incident edge. point is in world space. In feature, buildClipEdges puts the
     * two edge numbers meeting at the corner in y1 and y2, and clipSegment writes x1 or x2 with
     * the clipping edge when it creates a point.
     */
    private static final class ClipVertex
    {
        public Vector2 point = new Vector2();
        public IntQuad feature = new IntQuad();
    }
    
    /**
     * Exchanges x1 with y1 and x2 with y2 in place. solve applies it for axes 3 and 4, where box B
     * gives the reference edge numbers (x fields) and box A the incident ones (y fields), so that
     * after the swap x holds A's numbers and y holds B's, as for axes 1 and 2.
     */
    private static strictfp void swapBoundsAxes(IntQuad axes) 
    {
        int tempUint = axes.x1;
        axes.x1 = axes.y1;
        axes.y1 = tempUint;

        tempUint = axes.x2;
        axes.x2 = axes.y2;
        axes.y2 = tempUint;
    }

    /**
     * Clips the two-point segment verts against the half-plane n·p <= clipLimit, writes the result
     * into clipped and returns how many points it holds (0 to 2). Kept endpoints are stored by
     * reference, while a crossing point is written into the existing clipped[count], so that slot
     * must already hold a ClipVertex. Example: d0 = 2, d1 = -1 keeps verts[1] in slot 0 and puts
     * the point two thirds of the way from verts[0] to verts[1] in slot 1.
     */
    private static strictfp int clipSegment(ClipVertex[] clipped, ClipVertex[] verts, Vector2 n, float clipLimit, char clipEdge) 
    {
        int count = 0;
        float d0, d1;

        // Signed distances to the clipping line; zero or negative means inside.
        d0 = n.dot(verts[0].point) - clipLimit;
        d1 = n.dot(verts[1].point) - clipLimit;

        if (d0 <= 0.0f) clipped[count++] = verts[0];
        if (d1 <= 0.0f) clipped[count++] = verts[1];

        // A negative product means the endpoints lie strictly on opposite sides; an endpoint
        // exactly on the line has already been kept and adds no crossing point.
        if (d0 * d1 < 0.0f) 
        {
            // Interpolates at t = d0 / (d0 - d1), where the signed distance reaches zero; the
            // denominator is nonzero because d0 and d1 differ in sign.
            clipped[count].point = VecMath.scaledCopy(VecMath.differenceCopy(verts[1].point, verts[0].point), d0 / (d0 - d1));
            clipped[count].point.add(verts[0].point);            

            // The crossing point replaces whichever endpoint was outside and takes that endpoint's
            // feature, with that side's x field set to clipEdge and its y field cleared.
            if (d0 > 0.0f) 
            {
                clipped[count].feature = verts[0].feature;
                clipped[count].feature.x1 = clipEdge;
                clipped[count].feature.y1 = 0;
            } 
            
            else 
            {
                clipped[count].feature = verts[1].feature;
                clipped[count].feature.x2 = clipEdge;
                clipped[count].feature.y2 = 0;
            }
            count++;
        }
        return count;
    }

    /**
     * Finds the edge of a box (half-sizes extentsB, centre posB, rotation rotB) whose outward
     * normal points most against faceNormal, and writes its two world-space corners into
     * incidentEdge with feature numbers for the edges meeting at each corner. The face normal is
     * rotated into the box's frame and negated, and its larger absolute component picks an
     * x-facing or y-facing edge; ties go to the y-facing edges. Example: a negated local normal of
     * (0.2, -0.9) has the larger |y| and a negative y, so the edge at y = -extentsB.y is chosen.
     */
    private static strictfp void buildClipEdges(ClipVertex[] incidentEdge, VectorBase extentsB, VectorBase posB, Matrix2 rotB, Vector2 faceNormal) 
    {
        Vector2 n = VecMath.scaledCopy(VecMath.transformVec(rotB.transpose(), faceNormal), -1);
        Vector2 absn = VecMath.absVec(n);

        if (absn.x > absn.y) 
        {
            if (VecMath.sign(n.x) > 0) 
            {
                // right edge
                incidentEdge[0].point.x = extentsB.x;
                incidentEdge[0].point.y = -extentsB.y;

                incidentEdge[0].feature.y1 = 3;
                incidentEdge[0].feature.y2 = 4;

                incidentEdge[1].point.x = extentsB.x;
                incidentEdge[1].point.y = extentsB.y;

                incidentEdge[1].feature.y1 = 4;
                incidentEdge[1].feature.y2 = 1;

            }
            else // left edge
            {
                incidentEdge[0].point.x = -extentsB.x;
                incidentEdge[0].point.y = extentsB.y;

                incidentEdge[0].feature.y1 = 1;
                incidentEdge[0].feature.y2 = 2;

                incidentEdge[1].point.x = -extentsB.x;
                incidentEdge[1].point.y = -extentsB.y;

                incidentEdge[1].feature.y1 = 2;
                incidentEdge[1].feature.y2 = 3;

            }
        } 
        
        else 
        {
            if (VecMath.sign(n.y) > 0) 
            {
                // bottom edge
                incidentEdge[0].point.x = extentsB.x;
                incidentEdge[0].point.y = extentsB.y;

                incidentEdge[0].feature.y1 = 4;
                incidentEdge[0].feature.y2 = 1;

                incidentEdge[1].point.x = -extentsB.x;
                incidentEdge[1].point.y = extentsB.y;

                incidentEdge[1].feature.y1 = 1;
                incidentEdge[1].feature.y2 = 2;

            } 
            
            else 
            {
                // top edge
                incidentEdge[0].point.x = -extentsB.x;
                incidentEdge[0].point.y = -extentsB.y;

                incidentEdge[0].feature.y1 = 2;
                incidentEdge[0].feature.y2 = 3;

                incidentEdge[1].point.x = extentsB.x;
                incidentEdge[1].point.y = -extentsB.y;

                incidentEdge[1].feature.y1 = 3;
                incidentEdge[1].feature.y2 = 4;
            }
        }

        // The corners were set in the box's local frame; rotating by rotB and then adding posB, in
        // that order, moves them into world space.
        incidentEdge[0].point = VecMath.transformVec(rotB, incidentEdge[0].point);
        incidentEdge[0].point.add(posB);

        incidentEdge[1].point = VecMath.transformVec(rotB, incidentEdge[1].point);
        incidentEdge[1].point.add(posB);
    }

    /**
     * Writes up to two contacts into contacts[0] and contacts[1] and returns how many were
     * written. Both bodies must carry BoxShape shapes, and contacts must hold initialized
     * ContactPoint objects. Every contact gets the same normal, pointing from bodyA toward bodyB,
     * and a separation of zero or less.
     */
    @Override
    public final strictfp int solve(ContactPoint[] contacts, Body bodyA, Body bodyB)
    {
        float rectaX = bodyA.position.x;
        float rectaY = bodyA.position.y;
        float rectbX = bodyB.position.x;
        float rectbY = bodyB.position.y;
        boolean overlapsParent;
        
        // Cheap rejection using each shape's parent bounds placed at the body positions, before
        // any rotation math.
        overlapsParent = bodyA.shape.getParent().overlaps(rectaX, rectaY, bodyB.shape.getParent(), rectbX, rectbY);

        if (overlapsParent == false)
        {
            return 0;
        }

        // Half of halfExtent is used as the box's half-size along each local axis;
        // BoxShape.computeCorners applies the same halving.
        VectorBase extentsA = ((BoxShape)bodyA.shape).halfExtent;
        tempA.x = extentsA.x;
        tempA.y = extentsA.y;
        tempA.scale(0.5f);

        VectorBase extentsB = ((BoxShape)bodyB.shape).halfExtent;
        tempB.x = extentsB.x;
        tempB.y = extentsB.y;
        tempB.scale(0.5f);

        VectorBase posA = bodyA.position;
        VectorBase posB = bodyB.position;

        Matrix2 rotA = new Matrix2(bodyA.angle);
        Matrix2 rotB = new Matrix2(bodyB.angle);

        Matrix2 rotAT = rotA.transpose();
        Matrix2 rotBT = rotB.transpose();

        // dA and dB are the centre offset from A to B, expressed in A's and in B's local frames.
        Vector2 dp = VecMath.differenceCopy(posB, posA);
        Vector2 dA = VecMath.transformVec(rotAT, dp);
        Vector2 dB = VecMath.transformVec(rotBT, dp);

        // C holds the absolute cosines between the axes of A and of B. C times B's half-size is
        // box B's reach projected on A's axes, and the transpose does the same for A on B's axes.
        Matrix2 C = VecMath.absMatrix(VecMath.multiplyMat(rotAT, rotB));
        Matrix2 absCT = C.transpose();

        // faceA holds, per axis of A, |offset| minus both projected half-sizes, and it reuses
        // absVec's result in place. A positive component proves a separating axis: an offset of 5
        // with half-sizes 2 and 1 gives 2, so the pair is rejected.
        Vector2 src2Abs = VecMath.absVec(dA);
        Vector2 faceA = src2Abs;
        faceA.subtract(tempA);
        faceA.subtract(VecMath.transformVec(C, tempB));

        if (faceA.x > 0 || faceA.y > 0) return 0;

        src2Abs = VecMath.absVec(dB);
        Vector2 faceB = src2Abs;
        faceB.subtract(VecMath.transformVec(absCT, tempA));
        faceB.subtract(tempB);

        if (faceB.x > 0 || faceB.y > 0) return 0;

        int axis = 1;
        float sep = faceA.x;
        // The normal's sign follows dA so that it points from A toward B; for example, dA.x = -3
        // picks the negated first column.
        Vector2 normal = dA.x > 0 ? rotA.column0 : VecMath.scaledCopy(rotA.column0, -1);

        // a later axis is only chosen when its separation is clearly larger
        float relativeTol = 0.95f;
        float absoluteTol = 0.01f;

        // Example: sep -0.2 with extent 1 gives a threshold of -0.18, so faceA.y = -0.17 wins and
        // -0.19 does not.
        if (faceA.y > relativeTol * sep + absoluteTol * tempA.y)
        {
          axis = 2;
          sep = faceA.y;
          normal = dA.y > 0 ? rotA.column1 : VecMath.scaledCopy(rotA.column1, -1);
        }

        // The threshold is built from the currently chosen sep, so B's x axis must beat whichever
        // of A's axes won, scaled by B's own half-size.
        if (faceB.x > relativeTol * sep + absoluteTol * tempB.x)
        {
          axis = 3;
          sep = faceB.x;
          normal = dB.x > 0 ? rotB.column0 : VecMath.scaledCopy(rotB.column0, -1);
        }

        if (faceB.y > relativeTol * sep + absoluteTol * tempB.y)
        {
          axis = 4;
          sep = faceB.y;
          normal = dB.y > 0 ? rotB.column1 : VecMath.scaledCopy(rotB.column1, -1);
        }

        // Setup clipping plane data based on the separating axis
        Vector2 frontNormal;
        Vector2 sideNormal;
        float frontOffset;
        float sideOffsetNeg;
        float sideOffsetPos;
        ClipVertex[] incidentEdge = new ClipVertex[2];
        int backA;
        int backB;
        
        incidentEdge[0] = new ClipVertex();
        incidentEdge[1] = new ClipVertex();

        // For each axis the reference face becomes a front plane (frontNormal·p = frontOffset) and
        // two side planes along the face's other axis, at sideOffsetNeg and sideOffsetPos,
        // bounding the face's width. backA and backB are the edge numbers that clipping stores in
        // new points, and the incident edge comes from the other box.
        switch (axis)
        {
          case 1: // box a's right or left edge
            frontNormal = normal;
            frontOffset = posA.dot(frontNormal) + tempA.x;
            sideNormal = rotA.column1;
            float sideOffset1 = posA.dot(sideNormal);
            sideOffsetNeg = -sideOffset1 + tempA.y;
            sideOffsetPos = sideOffset1 + tempA.y;
            backA = 3;
            backB = 1;

            buildClipEdges(incidentEdge, tempB, posB, rotB, frontNormal);
            break;
          case 2: // box a's top or bottom edge
            frontNormal = normal;
            frontOffset = posA.dot(frontNormal) + tempA.y;
            sideNormal = rotA.column0;
            float sideOffset2 = posA.dot(sideNormal);
            sideOffsetNeg = -sideOffset2 + tempA.x;
            sideOffsetPos = sideOffset2 + tempA.x;
            backA = 2;
            backB = 4;

            buildClipEdges(incidentEdge, tempB, posB, rotB, frontNormal);
            break;
          case 3: // box b's right or left edge
            // For B's faces the A-to-B normal is negated, so the front plane faces out of B toward
            // A.
            frontNormal = VecMath.scaledCopy(normal, -1);
            frontOffset = posB.dot(frontNormal) + tempB.x;
            sideNormal = rotB.column1;
            float sideOffset3 = posB.dot(sideNormal);
            sideOffsetNeg = -sideOffset3 + tempB.y;
            sideOffsetPos = sideOffset3 + tempB.y;
            backA = 3;
            backB = 1;

            buildClipEdges(incidentEdge, tempA, posA, rotA, frontNormal);
            break;
          case 4: // box b's top or bottom edge
            frontNormal = VecMath.scaledCopy(normal, -1);
            frontOffset = posB.dot(frontNormal) + tempB.y;
            sideNormal = rotB.column0;
            float sideOffset4 = posB.dot(sideNormal);
            sideOffsetNeg = -sideOffset4 + tempB.x;
            sideOffsetPos = sideOffset4 + tempB.x;
            backA = 2;
            backB = 4;

            buildClipEdges(incidentEdge, tempA, posA, rotA, frontNormal);
            break;
          // axis is only ever set to 1 through 4 above, so this branch is not reached.
          default:
              throw new RuntimeException("Unknown face!");
        }

        // clip the incident edge against the side planes of the reference face
        // clip the endpoints of the incident face with the neg side plane of the reference face
        ClipVertex[] clip1 = new ClipVertex[2];
        clip1[0] = new ClipVertex();
        clip1[1] = new ClipVertex();
        
        // Using the negated side normal and offset keeps points with sideNormal·p >=
        // sideNormal·centre - halfsize, which is the lower limit of the reference face.
        int np = clipSegment(clip1,
                              incidentEdge,
                              VecMath.scaledCopy(sideNormal, -1),
                              sideOffsetNeg,
                              (char)backA
                            );

        // Fewer than two points means the incident edge lies outside this side plane or only
        // touches it, and no contact is reported.
        if (np < 2)
        {
            return 0;
        }

        // clip the endpoints of the incident face with the pos side plane of the reference face
        ClipVertex[] clip2 = new ClipVertex[2];
        clip2[0] = new ClipVertex();
        clip2[1] = new ClipVertex();
        
        // The second clip keeps sideNormal·p <= sideNormal·centre + halfsize, so clip2 spans only
        // the reference face's width.
        np = clipSegment(clip2, clip1, sideNormal, sideOffsetPos, (char)backB);
        if (np < 2)
        {
            return 0;
        }

        int cp = 0;
        
        for (int i = 0; i < 2; i++)
        {
            // Signed depth of each clipped point against the reference face; zero or negative
            // means the point is behind the face and becomes a contact.
            float sep2 = frontNormal.dot(clip2[i].point) - frontOffset;

            if (sep2 <= 0)
            {
                contacts[cp].separation = sep2;
                contacts[cp].setNormal(normal);
                
                // slide contact point onto reference face
                contacts[cp].setPosition(VecMath.differenceCopy(clip2[i].point, VecMath.scaledCopy(frontNormal, sep2)));
                // The feature object is shared by reference with clip2[i], so the swap below
                // changes that ClipVertex too.
                contacts[cp].feature = clip2[i].feature;
                
                if (axis == 3 || axis == 4)
                {
                    swapBoundsAxes(contacts[cp].feature);
                }
                ++cp;
            }
        }

        return cp;
    }

}
