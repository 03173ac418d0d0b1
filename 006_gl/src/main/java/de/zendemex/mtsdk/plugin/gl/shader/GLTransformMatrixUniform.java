/*
 * Feeds a 4x4 float matrix uniform with the SaveMatrix transform of the target container, copying
 * its 16 doubles into the uniform's own array as floats.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.plugin.gl.transform.SaveMatrix;

public class GLTransformMatrixUniform extends GLTransformUniform<SaveMatrix, UniformDataMatrix4f> {

    public GLTransformMatrixUniform() {
        super(SaveMatrix.class, new UniformDataMatrix4f());
    }

    @Override
    protected void apply(SaveMatrix transform, UniformDataMatrix4f uniformData) {
        final double[] srcMatrix = transform.getMatrix();
        if (srcMatrix != null) {
            final float[] matrix = uniformData.getMatrix();
            boolean isDirty = false;
            for (int i = 0; i < 16; i ++) {
                // Only changed entries are written. The uniform is marked dirty only if at least
                // one entry changed, so an unchanged matrix leaves it clean.
                if (matrix[i] != srcMatrix[i]) {
                    matrix[i] = (float)srcMatrix[i];
                    isDirty = true;
                }
            }

            if (isDirty) {
                uniformData.dirty();
            }
        }
    }
}
