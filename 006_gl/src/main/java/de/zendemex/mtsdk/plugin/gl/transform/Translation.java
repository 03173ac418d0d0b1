/*
 * Moves the current GL matrix by x, y and z through glTranslated each time apply runs. All three
 * values start at 0, so a translation that is never set leaves the matrix unchanged.
 */
package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

/** Moves by x, y and z. */
public class Translation extends Transform {
	private double x;
	private double y;
	private double z;

	@Override
	public void apply(GL2 gl) {
		gl.glTranslated(x, y, z);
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
