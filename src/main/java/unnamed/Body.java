package unnamed;

/**
 * A rigid body: shape, pose, mass data and velocities, plus the game's colours and cut flag.
 *
 * SteppingWorld.integrate turns the step's force and torque into velocity (both are cleared each
 * step); biasVelocity and biasAngularVelocity are the position-correction velocities of the step.
 */
public strictfp class Body {

    public Collidable shape;
    public Vector2 position = new Vector2();
    /** Rotation in radians. */
    public float angle;

    /** The second constructor argument: mass per unit area. */
    public float density;
    public float invMass;

    public Vector2 force = new Vector2();
    public Vector2 velocity = new Vector2();
    public Vector2 biasVelocity = new Vector2();
    public float angularVelocity;
    public float biasAngularVelocity;
    public float invInertia;
    public float torque;
    public float angularDamping;
    public float linearDamping;

    /** True while the body is in a world's body list. */
    public boolean active;
    /** Pairs whose masks share a bit never collide. */
    public long mask;
    /** Bodies this one never collides with. */
    public BodyList filter = new BodyList();

    /** Cuttable (drawn brown). */
    public boolean filled;
    public int fillColor;
    public int strokeColor;

    /**
     * Float.MAX_VALUE as density makes the body immovable: inverse mass and inverse inertia 0.
     */
    public Body(final Collidable shape, final float density) {
        calculateMass(shape, density);
    }

    /**
     * The name only labels the body for the reader ("ball", "win", "star").
     */
    public Body(final String name, final Collidable shape, final float density) {
        this(shape, density);
    }

    /**
     * Derives mass and inertia about the body position from the shape and density. A shape
     * without area (a segment) gets no mass and is never moved.
     */
    public final void calculateMass(final Collidable shape, final float density) {
        this.shape = shape;
        this.density = density;

        float area = 0;
        // Second moment of the area about the body position.
        float moment = 0;

        if (shape instanceof BoxShape) {
            // halfExtent holds the full side lengths (see BoxShape.computeCorners).
            final Vector2 size = ((BoxShape) shape).halfExtent;
            area = size.x * size.y;
            moment = area * size.lengthSquared() / 12;
        } else if (shape instanceof CircleShape) {
            final float r = ((CircleShape) shape).radius;
            area = (float) Math.PI * r * r;
            moment = area * r * r / 2;
        } else if (shape instanceof PolygonShape) {
            final Vector2[] v = ((PolygonShape) shape).vertices;
            for (int i = 0; i < v.length; i++) {
                final Vector2 a = v[i];
                final Vector2 b = v[(i + 1) % v.length];
                final float cross = (a.x * b.y) - (b.x * a.y);
                area += cross / 2;
                moment += cross * (a.dot(a) + a.dot(b) + b.dot(b)) / 12;
            }
            area = Math.abs(area);
            moment = Math.abs(moment);
        }

        if (density == Float.MAX_VALUE || area == 0 || density <= 0) {
            invMass = 0;
            invInertia = 0;
        } else {
            invMass = 1 / (density * area);
            invInertia = 1 / (density * moment);
        }
    }

    public final void setPosition(final float x, final float y) {
        position.x = x;
        position.y = y;
    }

    /**
     * The linear velocity.
     */
    public final VectorBase getVelocity() {
        return velocity;
    }

    public final void addVelocity(final Vector2 v) {
        velocity.add(v);
    }

    /**
     * Sets the force accumulated for the step.
     */
    public final void setForce(final float x, final float y) {
        force.x = x;
        force.y = y;
    }

    /**
     * Moves the position by v * dt.
     */
    public final void addScaled(final Vector2 v, final float dt) {
        position.x += v.x * dt;
        position.y += v.y * dt;
    }

    /**
     * Applies the impulse (px, py) at the arm (rx, ry) from the position to the linear and
     * angular velocity.
     */
    public final void applyImpulse(final float px, final float py, final float rx, final float ry) {
        velocity.x += px * invMass;
        velocity.y += py * invMass;
        angularVelocity += invInertia * ((rx * py) - (ry * px));
    }

    public final void addAngularVelocity(final float w) {
        angularVelocity += w;
    }

    public final void addAngle(final float a) {
        angle += a;
    }

    /**
     * The maximum angular speed is not kept; the world passes 0, which would stop every spin.
     */
    public final void setDamping(final float linear, final float angular, final float maxSpeed) {
        linearDamping = linear;
        angularDamping = angular;
    }

    /**
     * True when gravity acts on the body.
     */
    public final boolean hasGravity() {
        return true;
    }

    /**
     * End of a step: the position-correction velocities have been used and are cleared.
     */
    public final void clearBiasVelocities() {
        biasVelocity.x = 0;
        biasVelocity.y = 0;
        biasAngularVelocity = 0;
    }

    /**
     * Zeroes the velocities, the accumulated force and torque, and the correction velocities.
     */
    public final void resetState() {
        setForce(0, 0);
        velocity.x = 0;
        velocity.y = 0;
        angularVelocity = 0;
        torque = 0;
        clearBiasVelocities();
    }

    /**
     * Contacts are kept by the world; bodies keep no contact graph.
     */
    public final void link(final Body other) {
    }

    public final boolean isSleeping() {
        return false;
    }

    // Only used while the world warm-starts, which it never does.

    public final boolean isFixed() {
        return false;
    }

    public final void storeState() {
    }

    public final void setAwake(final boolean awake) {
    }

    public final void syncTransform() {
    }

    public boolean isBullet() {
        return false;
    }

    public boolean isSensor() {
        return false;
    }

    public boolean isStatic() {
        return false;
    }

    public boolean isCollidable() {
        return true;
    }
}
