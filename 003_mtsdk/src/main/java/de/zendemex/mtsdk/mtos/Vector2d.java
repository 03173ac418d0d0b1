/*
 * Holds two doubles that start at zero and can be set one at a time or together.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

import java.util.Locale;

/**
 * A two-dimensional vector of doubles, (0, 0) until set.
 */
public class Vector2d extends MtAttributeObjectBase {
	private double x = 0;
	private double y = 0;

	@Override
	protected String parametersToString() {
		// Reads through the getters; (0.5, 3) prints as x = 0.50, y = 3.00.
		return String.format(Locale.ENGLISH, "x = %.2f, y = %.2f", getX(), getY());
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

	/**
	 * Goes through setX and setY, so overrides of those also run here.
	 */
	public void setXY(double x, double y) {
		setX(x);
		setY(y);
	}
}
