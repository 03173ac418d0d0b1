/*
 * Holds an anchor's x and y as doubles plus a flexible flag; the string setters accept a plain
 * number or a percentage, which is stored as a fraction.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

import java.util.Locale;

/**
 * An anchor position; x and y may be given as absolute values or as percent.
 */
public class Anchor extends MtAttributeObjectBase {
	
	private double x = 0;
	private double y = 0;
	boolean flexible = true;

	@Override
	protected String parametersToString() {
		// Locale.ENGLISH keeps the decimal separator a dot, with two decimals.
		return String.format(Locale.ENGLISH, "x = %.2f, y = %.2f, flexible = %b", getX(), getY(), isFlexible() );
	}

	public void setX(String x) {
		setX(parsePercent(x));
	}
	
	/**
	 * "50%" loses its first % sign and becomes 50 × 0.01 = 0.5, while "50" stays 50.0; a null
	 * string or non-numeric text throws.
	 */
	private double parsePercent(String x) {
		double factor = 1;
		if(x.contains("%")) {
			x = x.replaceFirst("%", "");
			factor = 0.01;
		}
		return Double.valueOf(x)*factor;
	}

	public void setY(String y) {
		setY(parsePercent(y));
	}

	public double getX() { return x; }
	public void setX(double x) { this.x = x; }
	public double getY() { return y; }
	public void setY(double y) { this.y = y; }
	public boolean isFlexible() { return flexible; }
	public void setFlexible(boolean flexible) { this.flexible = flexible; }

}
