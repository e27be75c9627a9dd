package unnamed;

/**
 * A pair of bodies and their contact points. update() finds the points with the solver for the
 * two shapes; prepare() and solveVelocity() push the bodies apart with impulses: normal impulses
 * never pull, friction is bounded by the normal impulse, and overlap is removed through the
 * position-correction velocities.
 */
public final strictfp class Contact {

    private static final float FRICTION = 0.5f;
    // Share of the overlap removed per step, and the overlap left alone so resting contacts stay.
    private static final float BIAS_FACTOR = 0.2f;
    private static final float SLOP = 0.02f;

    private static final int BOX = 0;
    private static final int CIRCLE = 1;
    private static final int POLYGON = 2;
    private static final int LINE = 3;

    /**
     * SOLVERS[a][b] takes a body of kind a as its first body and kind b as its second.
     */
    private static final ContactSolver[][] SOLVERS = new ContactSolver[4][4];

    static {
        SOLVERS[BOX][BOX] = new BoxBoxCollider();
        SOLVERS[BOX][CIRCLE] = new CircleBoxCollider();
        SOLVERS[CIRCLE][CIRCLE] = new CircleContactResolver();
        SOLVERS[POLYGON][CIRCLE] = new CirclePolygonCollider();
        SOLVERS[POLYGON][BOX] = new PolygonContactSolver();
        SOLVERS[POLYGON][POLYGON] = new BaseSolver();
        SOLVERS[LINE][POLYGON] = new ClippingContactSolver();
        // A line meets a box where it crosses the outline, as it meets a polygon with the box's
        // corners and pose; the knife cuts boxes along these two points.
        SOLVERS[LINE][BOX] = new ContactSolver() {
            public int solve(final ContactPoint[] points, final Body line, final Body box) {
                final Body outline = new Body(new ConvexPolygon(
                        ((BoxShape) box.shape).computeCorners(Vector2.ZERO, 0)), 0);
                outline.setPosition(box.position.x, box.position.y);
                outline.angle = box.angle;
                return SOLVERS[LINE][POLYGON].solve(points, line, outline);
            }
        };
        SOLVERS[LINE][LINE] = new SegmentIntersector();
    }

    public Body bodyA;
    public Body bodyB;
    public int pointCount;
    public ContactPoint[] points = new ContactPoint[] {new ContactPoint(), new ContactPoint()};

    Contact() {
    }

    private static int kind(final Collidable shape) {
        if (shape instanceof BoxShape) {
            return BOX;
        }
        if (shape instanceof CircleShape) {
            return CIRCLE;
        }
        if (shape instanceof PolygonShape) {
            return POLYGON;
        }
        return LINE;
    }

    /**
     * Finds the contact points. When the solver expects the bodies the other way round it gets
     * them swapped and its normals are turned, so they still point from bodyA to bodyB. A pair of
     * shapes without a solver has no points.
     */
    public final void update(final float dt) {
        final int a = kind(bodyA.shape);
        final int b = kind(bodyB.shape);

        pointCount = 0;
        if (SOLVERS[a][b] != null) {
            pointCount = SOLVERS[a][b].solve(points, bodyA, bodyB);
        } else if (SOLVERS[b][a] != null) {
            pointCount = SOLVERS[b][a].solve(points, bodyB, bodyA);
            for (int i = 0; i < pointCount; i++) {
                points[i].normal.scale(-1);
            }
        }
    }

    public final ContactPoint getPoint(final int index) {
        return points[index];
    }

    /**
     * Takes the n new points; a point whose feature matches an old one keeps that point's
     * accumulated impulses.
     */
    public final void copyFrom(final ContactPoint[] newPoints, final int n) {
        final float[] normalImpulses = new float[n];
        final float[] tangentImpulses = new float[n];
        final boolean[] taken = new boolean[pointCount];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < pointCount; j++) {
                if (!taken[j] && newPoints[i].feature.equals(points[j].feature)) {
                    taken[j] = true;
                    normalImpulses[i] = points[j].normalImpulse;
                    tangentImpulses[i] = points[j].tangentImpulse;
                    break;
                }
            }
        }

        for (int i = 0; i < n; i++) {
            final ContactPoint p = points[i];
            p.setPosition(newPoints[i].position);
            p.setNormal(newPoints[i].normal);
            p.separation = newPoints[i].separation;
            p.feature = newPoints[i].feature;
            p.normalImpulse = normalImpulses[i];
            p.tangentImpulse = tangentImpulses[i];
        }
        pointCount = n;
    }

    /**
     * A contact that has just joined the world starts with no accumulated impulses.
     */
    public final void clearImpulses() {
        for (int i = 0; i < points.length; i++) {
            points[i].normalImpulse = 0;
            points[i].tangentImpulse = 0;
        }
    }

    /**
     * Once per step: arms, effective masses and correction speeds, then the accumulated impulses
     * times warmFactor are applied again.
     */
    public final void prepare(final float invDt, final float dt, final float warmFactor) {
        final Body a = bodyA;
        final Body b = bodyB;
        final float invMass = a.invMass + b.invMass;

        for (int i = 0; i < pointCount; i++) {
            final ContactPoint p = points[i];
            final float nx = p.normal.x;
            final float ny = p.normal.y;

            p.rax = p.position.x - a.position.x;
            p.ray = p.position.y - a.position.y;
            p.rbx = p.position.x - b.position.x;
            p.rby = p.position.y - b.position.y;

            // r x n for the normal, r x t with the tangent t = (-ny, nx)
            final float rna = (p.rax * ny) - (p.ray * nx);
            final float rnb = (p.rbx * ny) - (p.rby * nx);
            p.massNormal = 1 / (invMass + (a.invInertia * rna * rna) + (b.invInertia * rnb * rnb));

            final float rta = (p.rax * nx) + (p.ray * ny);
            final float rtb = (p.rbx * nx) + (p.rby * ny);
            p.massTangent = 1 / (invMass + (a.invInertia * rta * rta) + (b.invInertia * rtb * rtb));

            p.bias = BIAS_FACTOR * invDt * Math.max(0, -p.separation - SLOP);
            p.biasImpulse = 0;

            p.normalImpulse *= warmFactor;
            p.tangentImpulse *= warmFactor;
            applyImpulse(p, (p.normalImpulse * nx) - (p.tangentImpulse * ny),
                    (p.normalImpulse * ny) + (p.tangentImpulse * nx));
        }
    }

    /**
     * One pass over the points: normal impulse, correction impulse, then friction.
     */
    public final void solveVelocity() {
        final Body a = bodyA;
        final Body b = bodyB;

        for (int i = 0; i < pointCount; i++) {
            final ContactPoint p = points[i];
            final float nx = p.normal.x;
            final float ny = p.normal.y;

            // Relative velocity of B against A at the point, along the normal.
            float vn = (relativeX(p, b.velocity, b.angularVelocity, a.velocity, a.angularVelocity) * nx)
                    + (relativeY(p, b.velocity, b.angularVelocity, a.velocity, a.angularVelocity) * ny);
            float old = p.normalImpulse;
            p.normalImpulse = Math.max(old - (vn * p.massNormal), 0);
            float d = p.normalImpulse - old;
            applyImpulse(p, d * nx, d * ny);

            // The same on the correction velocities, which only move the positions.
            vn = (relativeX(p, b.biasVelocity, b.biasAngularVelocity, a.biasVelocity, a.biasAngularVelocity) * nx)
                    + (relativeY(p, b.biasVelocity, b.biasAngularVelocity, a.biasVelocity, a.biasAngularVelocity) * ny);
            old = p.biasImpulse;
            p.biasImpulse = Math.max(old + ((p.bias - vn) * p.massNormal), 0);
            d = p.biasImpulse - old;
            applyBias(p, d * nx, d * ny);

            final float vt = (relativeX(p, b.velocity, b.angularVelocity, a.velocity, a.angularVelocity)
                    * -ny) + (relativeY(p, b.velocity, b.angularVelocity, a.velocity, a.angularVelocity) * nx);
            final float limit = FRICTION * p.normalImpulse;
            old = p.tangentImpulse;
            p.tangentImpulse = VecMath.clamp(old - (vt * p.massTangent), -limit, limit);
            d = p.tangentImpulse - old;
            applyImpulse(p, d * -ny, d * nx);
        }
    }

    private static float relativeX(final ContactPoint p, final Vector2 vb, final float wb,
            final Vector2 va, final float wa) {
        return (vb.x - (wb * p.rby)) - (va.x - (wa * p.ray));
    }

    private static float relativeY(final ContactPoint p, final Vector2 vb, final float wb,
            final Vector2 va, final float wa) {
        return (vb.y + (wb * p.rbx)) - (va.y + (wa * p.rax));
    }

    /**
     * Impulse (px, py) on B at the point, and its opposite on A.
     */
    private void applyImpulse(final ContactPoint p, final float px, final float py) {
        bodyA.applyImpulse(-px, -py, p.rax, p.ray);
        bodyB.applyImpulse(px, py, p.rbx, p.rby);
    }

    private void applyBias(final ContactPoint p, final float px, final float py) {
        final Body a = bodyA;
        final Body b = bodyB;

        a.biasVelocity.x -= px * a.invMass;
        a.biasVelocity.y -= py * a.invMass;
        a.biasAngularVelocity -= a.invInertia * ((p.rax * py) - (p.ray * px));
        b.biasVelocity.x += px * b.invMass;
        b.biasVelocity.y += py * b.invMass;
        b.biasAngularVelocity += b.invInertia * ((p.rbx * py) - (p.rby * px));
    }

    public final boolean involves(final Body body) {
        return bodyA == body || bodyB == body;
    }

    /**
     * Contacts never sleep.
     */
    public final boolean isSleeping() {
        return false;
    }

    /**
     * The same two bodies in either order.
     */
    public final boolean equals(final Object o) {
        if (!(o instanceof Contact)) {
            return false;
        }
        final Contact c = (Contact) o;
        return (c.bodyA == bodyA && c.bodyB == bodyB) || (c.bodyA == bodyB && c.bodyB == bodyA);
    }

    public final int hashCode() {
        return bodyA.hashCode() ^ bodyB.hashCode();
    }
}
