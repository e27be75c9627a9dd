package unnamed;

/** this is a colision detector for line-polygon collisions */
public final class ClippingContactSolver extends BaseSolver
{
	/** fill the pair list with the contacts found */
	public final int solve(ContactPoint[] pPairList, Body pBodyA, Body pBodyB)
	{
		// Body A must hold a LineShape and body B a PolygonShape.
		LineShape sA = (LineShape) pBodyA.shape;
		PolygonShape sB = (PolygonShape) pBodyB.shape;
		Vector2[] verticesA = sA.getVertices(pBodyA.position, pBodyA.angle);
		Vector2[] verticesB = sB.computeCorners(pBodyB.position, pBodyB.angle);
		Vector2 centroid = sB.getWorldCentroid(pBodyB.position, pBodyB.angle);

		boolean swap = false;
		// The sign of this cross product equals the dot of (centroid - A0) with the normal built
		// below. When it is negative the endpoints swap, so the normal faces B's centroid.
		// For A0 (0,0), A1 (10,0) and centroid (5,5), the swap yields normal (0,10).
		if (0.0f > (centroid.x - verticesA[0].x) * (verticesA[1].y - verticesA[0].y) - (verticesA[1].x - verticesA[0].x) *
				(centroid.y - verticesA[0].y))

		{
			swap = true;
			Vector2 temp = verticesA[0];
			verticesA[0] = verticesA[1];
			verticesA[1] = temp;
		}

		// Not unit length; its length equals the segment's. It is borrowed from VectorPool and
		// released after its last use below.
		Vector2 normal = VectorPool.obtain(verticesA[1]);
		normal.subtract(verticesA[0]);
		float temp = normal.x;
		normal.x = normal.y;
		normal.y = -temp;

		BlockSolver bs = new BlockSolver(normal);
		// The normal is perpendicular to A, so both endpoint dots are equal.
		bs.addCut(0, true, verticesA[0].dot(normal));
		bs.addCut(0, true, verticesA[1].dot(normal));
		bs.setup(false, verticesB);

		int[][] pairs = bs.getResults();

		Clipper slh = new Clipper(verticesA, verticesB);
		for (int i = 0; i < pairs.length; i++)
		{
			slh.addPair(pairs[i][0], pairs[i][1]);
		}

		Intersection[] ints = slh.getIntersections();

		VectorPool.release(normal);

		return emitContacts(pPairList, verticesA, verticesB, ints);
	}

	/** emit contact pairs based on the intersection information given */
	private int emitContacts(ContactPoint[] pairList, Vector2[] verticesA
							 , Vector2[] verticesB, Intersection[] iPoints)
	{
		// No intersections, no contacts.
		if (iPoints.length == 0)
		{
			return 0;
		}

		int pI = 0;
		// A first point that is an exit means the segment starts inside, so the last intersection
		// is filled first.
		if (!iPoints[0].entering)
		{
			fillContact(pairList[pI], iPoints[iPoints.length - 1], verticesA, verticesB);
			if (pairList[pI].separation < -10)
			{
				System.out.println("first " + pairList[pI].separation);
			}
			pI++;
		}
		int c = pI;

		while (c < iPoints.length - 1)
		{
			// Stops when fewer than two free slots remain, returning the count written so far.
			if (pI > pairList.length - 2)
			{
				return pI;
			}
			// An enter followed by an exit consumes two intersections and writes two contacts.
			if (iPoints[c].entering && !iPoints[c + 1].entering)
			{
				emitPair(pairList[pI], pairList[pI + 1], iPoints[c], iPoints[c + 1], verticesA,
						 verticesB);
				if (pairList[pI].separation < -10)
				{
					System.out.println("m " + pairList[pI].separation);
				}
				pI += 2;
				c += 2;
			}
			else
			{
				fillContact(pairList[pI], iPoints[c], verticesA, verticesB);
				c++;
				pI++;
			}
		}

		if (c < iPoints.length)
		{
			// A trailing entering point gets one contact only if a slot is left.
			if (iPoints[iPoints.length - 1].entering && pI < pairList.length)
			{

				fillContact(pairList[pI], iPoints[iPoints.length - 1], verticesA, verticesB);
				if (pairList[pI].separation < -10)
				{
					System.out.println(" last " + pairList[pI].separation);
				}
				pI++;
			}
		}

		return pI;
	}

	private static void fillContact(ContactPoint p, Intersection i, Vector2[] vA,
									Vector2[] vB)
	{

		Vector2 separation = VectorPool.obtain(i.point);
		if (i.entering)
		{
			separation.subtract(vA[1]);
		}
		else
		{
			separation.subtract(vA[0]);
		}

		// The modulo wraps the last edge to vertex 0; with 4 vertices, edgeB 3 uses vertices 0
		// and 3.
		p.setNormal(VecMath.edgeNormal(vB[(i.edgeB + 1) % vB.length], vB[i.edgeB]));
		// The line end inside B lies behind the crossed edge: negative along the normal into B.
		p.separation = separation.dot(p.normal);

		p.setPosition(i.point);
		p.feature = new IntQuad(0, 0, i.edgeA, i.edgeB);

		VectorPool.release(separation);
	}
}
