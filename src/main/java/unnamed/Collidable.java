package unnamed;

/**
 * A shape that a body can carry; its bound is the cheap first test of every pair.
 */
public interface Collidable {

    /**
     * The bound, centred on the body position.
     */
    public AABB getParent();
}
