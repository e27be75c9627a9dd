package unnamed;

/**
 * One point of a contact. Solvers fill position, normal (unit, from body A to body B), separation
 * (negative when the bodies overlap) and feature; the impulse state below is kept by Contact.
 */
public final strictfp class ContactPoint {

    public Vector2 position = new Vector2();
    public Vector2 normal = new Vector2();
    public float separation;
    /** Names the pair of features that made the point, to match it between steps. */
    public IntQuad feature = new IntQuad();

    // Accumulated impulses along the normal and the tangent, and the position-correction impulse.
    float normalImpulse;
    float tangentImpulse;
    float biasImpulse;

    // Set by Contact.prepare: arms from each body position, effective masses, correction speed.
    float rax;
    float ray;
    float rbx;
    float rby;
    float massNormal;
    float massTangent;
    float bias;

    public ContactPoint() {
    }

    /**
     * Copies n.
     */
    public final void setNormal(final VectorBase n) {
        normal.x = n.x;
        normal.y = n.y;
    }

    /**
     * Copies p.
     */
    public final void setPosition(final VectorBase p) {
        position.x = p.x;
        position.y = p.y;
    }
}
