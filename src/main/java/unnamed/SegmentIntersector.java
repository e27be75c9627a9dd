/*
 * Tests whether the world-space segments of two line-shaped bodies cross, solving both lines in
 * parametric form; the contact-list solve method returns zero for every pair.
 */
package unnamed;

/** this is a collision detector for line-line collisions */
public final class SegmentIntersector implements ContactSolver
{
	public final int solve(ContactPoint[] contacts, Body bodyA, Body bodyB)
	{
		return 0;
	}

	public static boolean segmentsIntersect(Body bodyA, Body bodyB)
	{
		LineShape sA = (LineShape) bodyA.shape;
		LineShape sB = (LineShape) bodyB.shape;
		Vector2[] verticesA = sA.getVertices(bodyA.position, bodyA.angle);
		Vector2[] verticesB = sB.getVertices(bodyB.position, bodyB.angle);

		Vector2 a1 = verticesA[0];
		Vector2 a2 = verticesA[1];
		Vector2 b1 = verticesB[0];
		Vector2 b2 = verticesB[1];

		// Cross product of the two direction vectors; zero means the segments are parallel or
		// collinear, and both cases return false here, even when collinear segments overlap.
		float denom = (b2.y - b1.y) * (a2.x - a1.x)
					  - (b2.x - b1.x) * (a2.y - a1.y);

		if (denom == 0.0f)
		{
			return false;
		}

		float nume_a = (b2.x - b1.x) * (a1.y - b1.y)
					   - (b2.y - b1.y) * (a1.x - b1.x);

		float nume_b = (a2.x - a1.x) * (a1.y - b1.y)
					   - (a2.y - a1.y) * (a1.x - b1.x);

		// ua is the fraction along A (0 at a1, 1 at a2) and ub along B; for A (0,0)-(2,0) and B
		// (1,-1)-(1,1), denom is 4 and both numerators are 2, so ua and ub are 0.5 and the
		// segments cross.
		float ua = nume_a / denom;
		float ub = nume_b / denom;

		// The bounds are inclusive, so segments that only touch at an endpoint (ua or ub exactly 0
		// or 1) still count as crossing.
		if (ua < 0 || ua > 1 || ub < 0 || ub > 1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
