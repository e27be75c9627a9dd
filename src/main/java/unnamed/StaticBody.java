/*
 * A Body that always reports itself static and collidable and never a bullet or sensor, built by
 * passing Float.MAX_VALUE as the second Body constructor argument.
 */
package unnamed;

public final strictfp class StaticBody extends Body {

    public StaticBody(Collidable collidable) {
        super(collidable, Float.MAX_VALUE);
    }

    public final boolean isBullet() {
        return false;
    }

    public final boolean isSensor() {
        return false;
    }

    public final boolean isStatic() {
        return true;
    }

    public final boolean isCollidable() {
        return true;
    }
}
