/*
 * Holds scroll bar appearance settings on top of a fill style that starts as black at full alpha:
 * bar width and margin, both 0 by default, and autohide and alwaysFade flags, both true by
 * default.
 */
package de.zendemex.mtsdk.mtos;

import java.awt.Color;
import java.util.Locale;

public class ScrollBarStyle extends FillStyle implements MtUniqueGenericAttributeObject {

	private double width = 0.0;
	private double margin = 0.0;
	private boolean autohide = true;
	private boolean alwaysFade = true;

	public ScrollBarStyle() {
		super(Color.BLACK.getRGB(), 1.0);
	}

	@Override
	public String parametersToString() {
		// Locale.ENGLISH keeps a decimal point whatever the system locale; alwaysFade is not part
		// of the output.
		return String.format(Locale.ENGLISH, "%s, width = %.2f, margin = %.2f, autohide = %b", super.parametersToString(), width, margin,
				autohide);
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getMargin() {
		return margin;
	}

	public void setMargin(double margin) {
		this.margin = margin;
	}

	public boolean isAutohide() {
		return autohide;
	}

	public void setAutohide(boolean autohide) {
		this.autohide = autohide;
	}

	public boolean isAlwaysFade() {
		return alwaysFade;
	}

	public void setAlwaysFade(boolean alwaysFade) {
		this.alwaysFade = alwaysFade;
	}
}
