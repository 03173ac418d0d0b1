package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

/** Scales by x, y and z; 1 leaves an axis as it is. */
public class Scale extends Transform {
	private double x = 1.0;
	private double y = 1.0;
	private double z = 1.0;

	@Override
	public void apply(GL2 gl) {
		gl.glScaled(x, y, z);
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}
}
