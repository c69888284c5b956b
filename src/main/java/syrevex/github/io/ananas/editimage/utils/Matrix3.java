/*
 * Keeps its own copy of the nine floats: the constructor and getValues both clone. inverseMatrix
 * returns a new Matrix3.
 */
package syrevex.github.io.ananas.editimage.utils;

/**
 * A 3x3 matrix in the row-major order of android.graphics.Matrix.getValues.
 */
public class Matrix3 {
    private final float[] data;

    public Matrix3(float[] values) {
        data = values.clone();
    }

    /**
     * The inverse, by the adjugate divided by the determinant.
     */
    public Matrix3 inverseMatrix() {
        float a = data[0], b = data[1], c = data[2];
        float d = data[3], e = data[4], f = data[5];
        float g = data[6], h = data[7], i = data[8];

        // For a scale of 2, {2,0,0,0,2,0,0,0,1}, det is 4 and the first entry is 2/4 = 0.5; a det
        // of 0 makes each entry infinity or NaN.
        float det = a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g);

        float[] inverse = {
                (e * i - f * h) / det, (c * h - b * i) / det, (b * f - c * e) / det,
                (f * g - d * i) / det, (a * i - c * g) / det, (c * d - a * f) / det,
                (d * h - e * g) / det, (b * g - a * h) / det, (a * e - b * d) / det
        };
        return new Matrix3(inverse);
    }

    public float[] getValues() {
        return data.clone();
    }
}
