package unnamed;

/**
 * Polygon-versus-polygon contacts from the places where the outlines cross, and the shared steps
 * for the other outline solvers. Every stretch of outline A that runs inside B, from where it
 * enters to where it leaves, gives two contacts at those two places.
 */
public strictfp class BaseSolver implements ContactSolver {

    // How much less overlap a normal of b must give before it is taken over one of a.
    private static final float TOLERANCE = 0.01f;

    public int solve(final ContactPoint[] points, final Body bodyA, final Body bodyB) {
        final Vector2[] a = ((PolygonShape) bodyA.shape).computeCorners(bodyA.position, bodyA.angle);
        final Vector2[] b = ((PolygonShape) bodyB.shape).computeCorners(bodyB.position, bodyB.angle);
        // Any axis will do for the sweep; coincident positions give a zero axis, which keeps
        // every pair.
        final Vector2 axis = VecMath.differenceCopy(bodyB.position, bodyA.position);

        final BlockSolver solver = new BlockSolver(axis);
        solver.setup(true, a);
        solver.setup(false, b);
        final Intersection[][] zones = buildIntersections(a, b, solver.getResults());

        VectorPool.release(axis);

        return collect(points, a, b, zones);
    }

    /**
     * 1 when the outline winds counter-clockwise (positive area), -1 otherwise.
     */
    static float winding(final Vector2[] v) {
        float area = 0;

        for (int i = 0; i < v.length; i++) {
            final Vector2 p = v[i];
            final Vector2 q = v[(i + 1) % v.length];
            area += (p.x * q.y) - (q.x * p.y);
        }
        return area > 0 ? 1 : -1;
    }

    /**
     * Finds where the edges of a named in edgePairs pass into and out of the convex outline b,
     * and groups them along a into runs {enter, exit}; a crossing without a partner is a run of
     * its own. Touching without passing inside gives nothing.
     */
    protected final Intersection[][] buildIntersections(final Vector2[] a, final Vector2[] b,
            final int[][] edgePairs) {
        final float w = winding(b);
        final boolean[] near = new boolean[a.length];
        final Intersection[] events = new Intersection[2 * a.length];
        int n = 0;

        for (int i = 0; i < edgePairs.length; i++) {
            near[edgePairs[i][0]] = true;
        }

        for (int i = 0; i < a.length; i++) {
            if (!near[i]) {
                continue;
            }

            final Vector2 p = a[i];
            final Vector2 q = a[(i + 1) % a.length];
            final float dx = q.x - p.x;
            final float dy = q.y - p.y;
            // The part of the edge strictly inside b is (tIn, tOut); eIn and eOut are the b
            // edges that bound it.
            float tIn = -Float.MAX_VALUE;
            float tOut = Float.MAX_VALUE;
            int eIn = -1;
            int eOut = -1;
            boolean outside = false;

            for (int j = 0; j < b.length; j++) {
                final Vector2 b0 = b[j];
                final Vector2 b1 = b[(j + 1) % b.length];
                final float nx = -w * (b1.y - b0.y);
                final float ny = w * (b1.x - b0.x);
                final float f0 = (nx * (p.x - b0.x)) + (ny * (p.y - b0.y));
                final float fd = (nx * dx) + (ny * dy);

                if (fd == 0) {
                    if (f0 <= 0) {
                        outside = true;
                        break;
                    }
                } else if (fd > 0) {
                    if (-f0 / fd > tIn) {
                        tIn = -f0 / fd;
                        eIn = j;
                    }
                } else if (-f0 / fd < tOut) {
                    tOut = -f0 / fd;
                    eOut = j;
                }
            }

            if (outside || Math.max(tIn, 0) >= Math.min(tOut, 1)) {
                continue;
            }
            // A bound inside the edge means an end of the edge is not strictly inside b.
            if (tIn >= 0) {
                events[n++] = new Intersection(VectorPool.obtain(p.x + (tIn * dx), p.y + (tIn * dy)),
                        true, eIn, i, i + tIn);
            }
            if (tOut <= 1) {
                events[n++] = new Intersection(VectorPool.obtain(p.x + (tOut * dx), p.y + (tOut * dy)),
                        false, eOut, i, i + tOut);
            }
        }

        Intersection.sort(events, n);

        // Runs start at an entering crossing and go round a, so the last enter may pair with the
        // first exit.
        int start = 0;
        while (start < n && !events[start].entering) {
            start++;
        }
        if (start == n) {
            start = 0;
        }

        final Intersection[][] runs = new Intersection[n][];
        int count = 0;
        for (int k = 0; k < n;) {
            final Intersection e = events[(start + k) % n];
            final Intersection next = events[(start + k + 1) % n];

            if (k + 1 < n && e.entering && !next.entering) {
                runs[count++] = new Intersection[] {e, next};
                k += 2;
            } else {
                runs[count++] = new Intersection[] {e};
                k++;
            }
        }

        final Intersection[][] result = new Intersection[count][];
        System.arraycopy(runs, 0, result, 0, count);
        return result;
    }

    /**
     * Writes the contacts of the runs into points, two per run of two and one per single
     * crossing, stopping when the next run does not fit. Returns how many were written.
     */
    protected final int collect(final ContactPoint[] points, final Vector2[] a, final Vector2[] b,
            final Intersection[][] zones) {
        int count = 0;

        for (int i = 0; i < zones.length; i++) {
            if (zones[i].length == 2) {
                if (count + 2 > points.length) {
                    break;
                }
                emitPair(points[count], points[count + 1], zones[i][0], zones[i][1], a, b);
                count += 2;
            } else {
                if (count + 1 > points.length) {
                    break;
                }
                final Intersection e = zones[i][0];
                final Vector2 n = inwardNormal(b, e.edgeB);
                points[count].setPosition(e.point);
                points[count].setNormal(n);
                points[count].separation = 0;
                points[count].feature = new IntQuad(0, 0, e.edgeA, e.edgeB);
                VectorPool.release(n);
                count++;
            }
        }
        return count;
    }

    /**
     * Unit normal of edge j of the outline, pointing into it, as a pooled vector.
     */
    private static Vector2 inwardNormal(final Vector2[] v, final int j) {
        final float w = winding(v);
        final Vector2 p = v[j];
        final Vector2 q = v[(j + 1) % v.length];
        final Vector2 n = VectorPool.obtain(-w * (q.y - p.y), w * (q.x - p.x));

        n.normalize();
        return n;
    }

    /**
     * Two contacts at the places where a enters and leaves b: p1 at in.point, p2 at out.point.
     * The face is the edge, of either outline, along whose normal the two overlap least; an edge
     * of a is kept unless one of b is clearly better. Each point's separation is that of the
     * nearest vertex of the other outline behind the face.
     */
    protected final void emitPair(final ContactPoint p1, final ContactPoint p2,
            final Intersection in, final Intersection out, final Vector2[] vA, final Vector2[] vB) {
        final Vector2 normal = VectorPool.obtain(0, 0);
        float best = -Float.MAX_VALUE;
        Vector2[] face = vA;
        int faceIndex = 0;

        for (int side = 0; side < 2; side++) {
            final Vector2[] own = side == 0 ? vA : vB;
            final Vector2[] other = side == 0 ? vB : vA;

            for (int i = 0; i < own.length; i++) {
                // Outward normal of edge i of own: the inward one turned round.
                final Vector2 n = inwardNormal(own, i);
                n.scale(-1);

                // How far the other outline stays in front of this edge; negative = overlap.
                final float gap = depth(n, own[i], other, null);

                // A zero-length edge has no normal.
                if ((n.x != 0 || n.y != 0) && (side == 0 ? gap > best : gap > best + TOLERANCE)) {
                    best = gap;
                    face = own;
                    faceIndex = i;
                    // The normal points from a to b, so a normal of b is turned round.
                    normal.x = side == 0 ? n.x : -n.x;
                    normal.y = side == 0 ? n.y : -n.y;
                }
                VectorPool.release(n);
            }
        }

        final Vector2 outward = inwardNormal(face, faceIndex);
        outward.scale(-1);
        final Vector2[] other = face == vA ? vB : vA;

        p1.setPosition(in.point);
        p1.setNormal(normal);
        p1.separation = Math.max(best, depth(outward, face[faceIndex], other, in.point));
        p1.feature = new IntQuad(1, 0, in.edgeA, in.edgeB);

        p2.setPosition(out.point);
        p2.setNormal(normal);
        p2.separation = Math.max(best, depth(outward, face[faceIndex], other, out.point));
        p2.feature = new IntQuad(2, 0, out.edgeA, out.edgeB);

        VectorPool.release(normal);
        VectorPool.release(outward);
    }

    /**
     * Distance of the vertices in front of the plane through p with normal n: the smallest one,
     * or with near given, that of the vertex behind the plane nearest to near (0 if none is).
     */
    private static float depth(final Vector2 n, final Vector2 p, final Vector2[] vertices,
            final Vector2 near) {
        float result = near == null ? Float.MAX_VALUE : 0;
        float nearest = Float.MAX_VALUE;

        for (int j = 0; j < vertices.length; j++) {
            final float d = (n.x * (vertices[j].x - p.x)) + (n.y * (vertices[j].y - p.y));

            if (near == null) {
                result = Math.min(result, d);
            } else if (d < 0 && vertices[j].distanceSquared(near) < nearest) {
                nearest = vertices[j].distanceSquared(near);
                result = d;
            }
        }
        return result;
    }
}
