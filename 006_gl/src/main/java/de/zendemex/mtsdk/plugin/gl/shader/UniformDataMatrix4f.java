/*
 * Keeps a 4x4 float matrix that callers fill in place through getMatrix; applyUniform uploads it
 * untransposed, in column-major order, once it exists.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

public class UniformDataMatrix4f extends UniformData {
	private float matrix[];
	
	public float[] getMatrix() {
		// The array is allocated on first access and reused, so writes into it call no dirty().
		if (matrix == null) matrix = new float[16];
		return matrix;
	}

	@Override
	protected void applyUniform(GL2 gl, int locationId) {
		// Before any getMatrix call the array is null and no upload happens.
		if (matrix != null) gl.glUniformMatrix4fv(locationId, 1, false, matrix, 0);
	}
}
