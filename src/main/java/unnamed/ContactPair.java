package unnamed;

/**
 * Pins two bodies together at one point, about which they may still turn.
 */
public final strictfp class ContactPair implements Simulated {

    // Share of the drift removed per step.
    private static final float BIAS_FACTOR = 0.2f;

    public Body bodyA;
    public Body bodyB;
    /** The pin relative to each body position, unturned. */
    public Vector2 localA;
    public Vector2 localB;

    // Set by advance(invDt): arms, effective mass, bias; the impulse is kept between steps.
    private float rax;
    private float ray;
    private float rbx;
    private float rby;
    private Matrix2 mass;
    private float biasX;
    private float biasY;
    private float accumulatedX;
    private float accumulatedY;

    /**
     * anchor is the pin in world space, read now; it may be a pooled vector.
     */
    public ContactPair(final Body a, final Body b, final Vector2 anchor) {
        bodyA = a;
        bodyB = b;
        localA = toLocal(a, anchor);
        localB = toLocal(b, anchor);
    }

    private static Vector2 toLocal(final Body body, final Vector2 anchor) {
        final Vector2 d = VecMath.differenceCopy(anchor, body.position);
        final Vector2 local = new Vector2(VecMath.transformVec(new Matrix2(-body.angle), d));

        VectorPool.release(d);
        return local;
    }

    public final Body getBodyA() {
        return bodyA;
    }

    public final Body getBodyB() {
        return bodyB;
    }

    /**
     * Prepares the step and applies the impulse of the last step again.
     */
    public final void advance(final float invDt) {
        final Body a = bodyA;
        final Body b = bodyB;
        final Vector2 ra = VecMath.transformVec(new Matrix2(a.angle), localA);
        final Vector2 rb = VecMath.transformVec(new Matrix2(b.angle), localB);

        rax = ra.x;
        ray = ra.y;
        rbx = rb.x;
        rby = rb.y;
        VectorPool.release(ra);
        VectorPool.release(rb);

        final float im = a.invMass + b.invMass;
        final float ia = a.invInertia;
        final float ib = b.invInertia;
        final Matrix2 k = new Matrix2();
        k.column0.x = im + (ia * ray * ray) + (ib * rby * rby);
        k.column0.y = -(ia * rax * ray) - (ib * rbx * rby);
        k.column1.x = k.column0.y;
        k.column1.y = im + (ia * rax * rax) + (ib * rbx * rbx);

        // Two bodies that cannot move leave nothing to solve.
        if (im == 0) {
            mass = null;
            return;
        }
        mass = k.invert();

        biasX = -BIAS_FACTOR * invDt * ((b.position.x + rbx) - (a.position.x + rax));
        biasY = -BIAS_FACTOR * invDt * ((b.position.y + rby) - (a.position.y + ray));

        apply(accumulatedX, accumulatedY);
    }

    /**
     * One velocity pass.
     */
    public final void advance() {
        final Body a = bodyA;
        final Body b = bodyB;

        if (mass == null) {
            return;
        }
        final float vx = biasX - ((b.velocity.x - (b.angularVelocity * rby)) - (a.velocity.x - (a.angularVelocity * ray)));
        final float vy = biasY - ((b.velocity.y + (b.angularVelocity * rbx)) - (a.velocity.y + (a.angularVelocity * rax)));
        final float px = (mass.column0.x * vx) + (mass.column1.x * vy);
        final float py = (mass.column0.y * vx) + (mass.column1.y * vy);

        accumulatedX += px;
        accumulatedY += py;
        apply(px, py);
    }

    /**
     * Impulse (px, py) on B at the pin, and its opposite on A.
     */
    private void apply(final float px, final float py) {
        bodyA.applyImpulse(-px, -py, rax, ray);
        bodyB.applyImpulse(px, py, rbx, rby);
    }
}
