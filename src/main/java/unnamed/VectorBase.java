/*
 * Abstract base holding public x and y, with length, dot, projection and squared length left to
 * subclasses.
 */
package unnamed;

public abstract class VectorBase {

    public float x;
    public float y;

    public abstract float length();

    public abstract float dot(VectorBase v);

    public abstract void projectOnto(VectorBase v, Vector2 out);

    public abstract float lengthSquared();
}
