package unnamed;

/**
 * The world's step listener: it finds the contacts of the step before velocities are integrated.
 */
public final class BodyParams {

    // Given by the game as (20, 5); no step reads them.
    private final int first;
    private final int second;

    public BodyParams(final int first, final int second) {
        this.first = first;
        this.second = second;
    }

    public final void onStep(final PhysicsWorld world, final BodyList bodies, final float dt) {
        world.detectContacts(bodies, dt);
    }
}
