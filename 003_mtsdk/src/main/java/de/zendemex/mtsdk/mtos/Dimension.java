/*
 * A width and a height, each with an auto flag. The plain setters fix a value and clear its flag,
 * while the IfAuto setters write only while the flag is still set, so computed sizes never
 * override explicit ones.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

public class Dimension extends MtAttributeObjectBase {
	private double width = 0;
	private double height = 0;
	/**
	 * Both axes start as auto, so the IfAuto setters work until an explicit size is set.
	 */
	boolean widthAuto = true;
	boolean heightAuto = true;

	@Override
	protected String parametersToString() {
		// %.0f rounds, so a width of 12.6 prints as "13".
		return String.format("width = %.0f, height = %.0f", width, height);
	}

	public boolean isWidthAuto() {
		return widthAuto;
	}

	public boolean isHeightAuto() {
		return heightAuto;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
		widthAuto = false;
	}

	public void setWidthIfAuto(double width) {
		if (widthAuto) {
			this.width = width;
		}
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
		heightAuto = false;
	}

	public void setHeightIfAuto(double height) {
		if (heightAuto) {
			this.height = height;
		}
	}

	/**
	 * Switching auto back on keeps the current value until an IfAuto setter writes a new one.
	 */
	public void setWidthAuto(boolean widthAuto) {
		this.widthAuto = widthAuto;
	}

	public void setHeightAuto(boolean heightAuto) {
		this.heightAuto = heightAuto;
	}

}
