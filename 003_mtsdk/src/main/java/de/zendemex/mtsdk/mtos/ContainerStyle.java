/*
 * Holds a container's overall alpha and a fill style, with shortcuts for the fill color and alpha.
 * The fill is kept registered as a child attribute object, so it is added and removed along with
 * each replacement.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;

import java.util.Locale;

public class ContainerStyle extends MtAttributeObjectBase {
	/**
	 * The default fill is FillStyle(0, 0), registered by the constructor.
	 */
	private FillStyle fill = new FillStyle(0, 0);
	private double alpha = 1;

	public ContainerStyle() {
		addAttributeObject(fill);
	}

	public FillStyle getFillStyle() {
		return fill;
	}

	public void setFillStyle(FillStyle fill) {
		// The old fill is unregistered before the new one is registered; passing null leaves no
		// fill registered.
		if (this.fill != null) {
			removeAttributeObject(this.fill);
		}
		this.fill = fill;
		if (this.fill != null) {
			addAttributeObject(this.fill);
		}
	}

	@Override
	protected String parametersToString() {
		// Locale.ENGLISH keeps '.' as the decimal point, so an alpha of .5 prints as "alpha =
		// 0.50".
		return new ParameterStringBuilder().add(String.format(Locale.ENGLISH, "alpha = %1.2f", getAlpha()))
				.add(fill).toString();
	}

	/**
	 * @see FillStyle#getColor()
	 */
	public int getFillColor() {
		return fill.getColor();
	}

	/**
	 * @see FillStyle#getAlpha()
	 */
	public double getFillAlpha() {
		return fill.getAlpha();
	}

	/**
	 * @see FillStyle#setColor(int)
	 */
	public void setFillColor(int color) {
		fill.setColor(color);
	}

	/**
	 * @see FillStyle#setAlpha(double)
	 */
	public void setFillAlpha(double alpha) {
		fill.setAlpha(alpha);
	}

	public double getAlpha() {
		return alpha;
	}

	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}

}
