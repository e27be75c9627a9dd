/*
 * Represents a 2×2 float matrix as two column vectors. Each constructor allocates fresh vectors,
 * so a Matrix2 does not share vectors with its constructor arguments. It builds rotations from an
 * angle, and transpose and invert return new matrices without changing the receiver.
 */
package unnamed;

public final strictfp class Matrix2 {

    public Vector2 column0;
    public Vector2 column1;

    public Matrix2() {
        column0 = new Vector2();
        column1 = new Vector2();
    }

    /**
     * Rotation by angle radians. Angle 0 gives the identity, and angle π/2 maps (1,0) to (0,1).
     */
    public Matrix2(float angle) {
        column0 = new Vector2();
        column1 = new Vector2();
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        column0.x = cos;
        column1.x = -sin;
        column0.y = sin;
        column1.y = cos;
    }

    public Matrix2(Vector2 col0, Vector2 col1) {
        column0 = new Vector2();
        this.column1 = new Vector2();
        column0.x = col0.x;
        column0.y = col0.y;
        this.column1.x = col1.x;
        this.column1.y = col1.y;
    }

    public final Matrix2 transpose() {
        Vector2 newCol0 = VectorPool.obtain(column0.x, column1.x);
        Vector2 newCol1 = VectorPool.obtain(column0.y, column1.y);
        return new Matrix2(newCol0, newCol1);
    }

    public final Matrix2 invert() {
        float a = column0.x;
        float b = column1.x;
        float c = column0.y;
        float d = column1.y;
        Matrix2 result = new Matrix2();
        float det = a * d - b * c;
        if (det == 0.0F) {
            throw new RuntimeException("Matrix2f: invert() - determinate is zero!");
        } else {
            // Adjugate over determinant. For columns (2,0) and (0,4), det is 8 and the result has
            // columns (0.5,0) and (0,0.25).
            det = 1.0F / det;
            result.column0.x = det * d;
            result.column1.x = -det * b;
            result.column0.y = -det * c;
            result.column1.y = det * a;
            return result;
        }
    }
}
