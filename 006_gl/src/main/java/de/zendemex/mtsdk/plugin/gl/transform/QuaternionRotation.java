package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

/** Rotation around an arbitrary axis, represented as a quaternion. */
public class QuaternionRotation extends Transform {
	/**
	 * Stays null until setQuaternion or multiply runs, so apply leaves the matrix untouched before
	 * then.
	 */
	private float[] matrix;
	private float[] quaternion = {1.0f, 0.0f, 0.0f, 0.0f};
	
	@Override
	public void apply(GL2 gl) {
		if (matrix != null) gl.glMultMatrixf(matrix, 0);
	}
	
	public float[] getQuaternion() {
		return quaternion;
	}
	
	public void setQuaternion(float[] q) {
		quaternion = q;
		updateMatrix();
	}
	
	/**
	 * Computes quaternion * r and writes it into the existing array, so an array passed to
	 * setQuaternion or taken from getQuaternion changes too. The result is not renormalized.
	 */
	public void multiply(float rw, float rx, float ry, float rz) {
		float qw = quaternion[0];
		float qx = quaternion[1];
		float qy = quaternion[2];
		float qz = quaternion[3];
		
		float tw = rw * qw - rx * qx - ry * qy - rz * qz;
		float tx = rw * qx + rx * qw - ry * qz + rz * qy;
		float ty = rw * qy + rx * qz + ry * qw - rz * qx;
		float tz = rw * qz - rx * qy + ry * qx + rz * qw;
		
		quaternion[0] = tw;
		quaternion[1] = tx;
		quaternion[2] = ty;
		quaternion[3] = tz;
		
		updateMatrix();
	}
	
	private void updateMatrix() {
		if (matrix == null) matrix = new float[16];
		quaternionToRotationMatrix(quaternion, matrix);
	}
	
	/** Convert a quaternion to a 4x4 rotation matrix.
	 * @param quaternion w, x, y, z values
	 * @param rotationMatrix target array for the generated rotation matrix
	 *  (must be a float array of size 16). */
	private static void quaternionToRotationMatrix(float[] quaternion, float[] rotationMatrix) {
		float w = quaternion[0];
		float x = quaternion[1];
		float y = quaternion[2];
		float z = quaternion[3];
		
		// squared length (1 for unit quaternions)
		float n = x * x + y * y + z * z + w * w;
		
		// scale factor for the rotation
		float s = (n == 0) ? 0 : 2.0f / n;
		
		// Dividing by n makes a non-unit quaternion rotate as if normalized, and a zero quaternion
		// gives s = 0 and the identity. Example: w = z = 0.7071 gives n = 1 and wz = zz = 1, so
		// m[0] = 0, m[1] = 1, m[4] = -1.
		float wx = s * w * x;
		float wy = s * w * y;
		float wz = s * w * z;
		float xx = s * x * x;
		float xy = s * x * y;
		float xz = s * x * z;
		float yy = s * y * y;
		float yz = s * y * z;
		float zz = s * z * z;
        
		rotationMatrix[0] = 1.0f - (yy + zz); rotationMatrix[1] = xy + wz; rotationMatrix[2] = xz - wy; rotationMatrix[3] = 0.0f;
		rotationMatrix[4] = xy - wz; rotationMatrix[5] = 1.0f - (xx + zz); rotationMatrix[6] = yz + wx; rotationMatrix[7] = 0.0f;
		rotationMatrix[8] = xz + wy; rotationMatrix[9] = yz - wx; rotationMatrix[10] = 1.0f - (xx + yy); rotationMatrix[11] = 0.0f;
		rotationMatrix[12] = 0.0f; rotationMatrix[13] = 0.0f; rotationMatrix[14] = 0.0f; rotationMatrix[15] = 1.0f;
	}
}
