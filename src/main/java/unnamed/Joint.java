package unnamed;

/**
 * Keeps two anchor points, one on each body, a fixed distance apart. Anchors are relative to the
 * body position and turn with the body.
 */
public final strictfp class Joint implements Simulated {

    // Share of the length error removed per step.
    private static final float BIAS_FACTOR = 0.2f;

    public Body bodyA;
    public Body bodyB;
    public Vector2 localA;
    public Vector2 localB;
    private final float length;

    // Set by advance(invDt): arms, unit direction from A's anchor to B's, effective mass, bias.
    private float rax;
    private float ray;
    private float rbx;
    private float rby;
    private float ux;
    private float uy;
    private float mass;
    private float bias;
    private float accumulated;

    /**
     * The anchors are copied.
     */
    public Joint(final Body a, final Body b, final Vector2 localA, final Vector2 localB,
            final float length) {
        bodyA = a;
        bodyB = b;
        this.localA = new Vector2(localA);
        this.localB = new Vector2(localB);
        this.length = length;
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

        float dx = (b.position.x + rbx) - (a.position.x + rax);
        float dy = (b.position.y + rby) - (a.position.y + ray);
        final float dist = (float) Math.sqrt((dx * dx) + (dy * dy));

        // Coincident anchors have no direction; the joint rests this step.
        if (dist == 0) {
            mass = 0;
            return;
        }
        ux = dx / dist;
        uy = dy / dist;

        final float rua = (rax * uy) - (ray * ux);
        final float rub = (rbx * uy) - (rby * ux);
        final float k = a.invMass + b.invMass + (a.invInertia * rua * rua) + (b.invInertia * rub * rub);
        mass = k > 0 ? 1 / k : 0;
        bias = -BIAS_FACTOR * invDt * (dist - length);

        apply(accumulated * ux, accumulated * uy);
    }

    /**
     * One velocity pass.
     */
    public final void advance() {
        final Body a = bodyA;
        final Body b = bodyB;

        if (mass == 0) {
            return;
        }
        final float vx = (b.velocity.x - (b.angularVelocity * rby)) - (a.velocity.x - (a.angularVelocity * ray));
        final float vy = (b.velocity.y + (b.angularVelocity * rbx)) - (a.velocity.y + (a.angularVelocity * rax));
        final float lambda = mass * (bias - ((vx * ux) + (vy * uy)));

        accumulated += lambda;
        apply(lambda * ux, lambda * uy);
    }

    /**
     * Impulse (px, py) on B at its anchor, and its opposite on A.
     */
    private void apply(final float px, final float py) {
        bodyA.applyImpulse(-px, -py, rax, ray);
        bodyB.applyImpulse(px, py, rbx, rby);
    }
}
