/*
 * Captures the modelview matrix into a fixed 16-double array each time it is applied, for
 * LoadMatrix, DelegateMatrix and vector transforms. It always reads the modelview matrix, whatever
 * stack GLTransform has selected.
 */
package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

public class SaveMatrix extends Transform {
	final private double[] matrix = new double[16];
	
	/** Save the current modelview matrix to the array */
	public void apply(GL2 gl) {
		gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, matrix, 0);
	}
	
	public double[] getMatrix() {
		return matrix;
	}
	
	public double[] transformVector(final double[] vector) {
		final double[] result = new double[4];
		transformVector(vector, result);
		return result;
	}
	
	/** Apply matrix to a vector. */
	public void transformVector(final double[] vector, final double[] dest) {
        // The matrix is column-major: i walks it in order, and column j times vector[j] is summed
        // into dest[k]. j == 0 overwrites, so dest needs no clearing but must not be the same
        // array as vector. Example: with identity and (1,2,3,1), the result is (1,2,3,1).
        for(int i=0, j=0; j < 4; j++)
            for(int k=0; k < 4; k++, i++)
            	dest[k] = matrix[i] * vector[j] + (j == 0 ? 0.0 : dest[k]);
	}
}
