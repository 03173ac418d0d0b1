package de.zendemex.mtsdk.plugin.gl;

import com.jogamp.math.FloatUtil;

/**
 * Matrix helpers for column-major 4x4 float matrices as OpenGL uses them.
 */
public class MatrixUtils {

	/**
	 * Inverts src into dst. tmp is scratch space of 16 floats; JOGL's inversion needs none, so it
	 * stays unused.
	 *
	 * @return false if src is singular, and dst is then left undefined
	 */
	public static boolean invertMatrix(float[] src, float[] tmp, float[] dst) {
		return FloatUtil.invertMatrix(src, dst) != null;
	}
}
