/*
 * Feeds a 4x4 float matrix uniform with the inverse of a SaveMatrix transform on the target
 * container. Source values are copied into a local float array, and the inverse is recomputed into
 * the uniform's own matrix only when some entry changed.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.plugin.gl.MatrixUtils;
import de.zendemex.mtsdk.plugin.gl.transform.SaveMatrix;

import java.util.logging.Logger;

public class GLTransformMatrixInverseUniform extends GLTransformUniform<SaveMatrix, UniformDataMatrix4f> {

    private static final Logger log = Logger.getLogger(GLTransformMatrixInverseUniform.class.getName());

    /**
     * Holds the last source matrix seen, not the uniform's value; it starts all zero, so the first
     * non-zero source counts as a change.
     */
    float[] matrix = new float[16];
    float[] tmp = new float[16];

    public GLTransformMatrixInverseUniform() {
        super(SaveMatrix.class, new UniformDataMatrix4f());
    }

    @Override
    protected void apply(SaveMatrix transform, UniformDataMatrix4f uniformData) {
        final double[] srcMatrix = transform.getMatrix();
        if (srcMatrix != null) {
            boolean isDirty = false;
            for (int i = 0; i < 16; i ++) {
                if (matrix[i] != srcMatrix[i]) {
                    matrix[i] = (float)srcMatrix[i];
                    isDirty = true;
                }
            }

            if (isDirty) {
                // The uniform is marked dirty only when invertMatrix reports success, so a
                // singular matrix requests no upload.
                if (MatrixUtils.invertMatrix(matrix, tmp, uniformData.getMatrix())) {
                    uniformData.dirty();
                }
            }
        }
    }
}
