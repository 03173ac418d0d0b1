/*
 * Holds a fill colour as an int and its alpha as a double, with getters, setters and a text form
 * of both.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

import java.util.Locale;

/**
 * A fill colour (RGB) with its alpha from 0 to 1.
 */
public class FillStyle extends MtAttributeObjectBase {
	private int color;
	private double alpha;

	/**
	 * Defaults to colour 0 with alpha 1.
	 */
	public FillStyle() {
		this(0, 1);
	}

	public FillStyle(int color, double alpha) {
		this.color = color;
		this.alpha = alpha;
	}

	@Override
	public String parametersToString() {
		// Masks to the low 24 bits, so 0xff336699 prints as #336699; the English locale keeps a
		// decimal point in alpha, e.g. 0.50.
		return String.format(Locale.ENGLISH, "color = #%06x, alpha = %.2f", color & 0xffffff, alpha);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public double getAlpha() {
		return alpha;
	}

	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}
}
