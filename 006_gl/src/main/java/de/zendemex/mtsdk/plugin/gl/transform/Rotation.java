package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

/** Rotates by angle degrees around the axis x, y, z (the z axis unless set). */
public class Rotation extends Transform {
	private double angle;
	private double x;
	private double y;
	private double z = 1.0;

	@Override
	public void apply(GL2 gl) {
		gl.glRotated(angle, x, y, z);
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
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
