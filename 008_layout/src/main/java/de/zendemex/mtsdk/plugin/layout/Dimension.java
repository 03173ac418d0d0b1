/*
 * Holds the size settings for one laid out container: a mode per side, an exact width and height,
 * minimum and maximum bounds and an aspect ratio. Modes are stored as enum constants but are read
 * and written as lower-case strings, so attribute values such as "fill" go in and come out the
 * same way. The numeric values are plain fields that the setters store without any check.
 */
package de.zendemex.mtsdk.plugin.layout;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

import java.util.Locale;

/**
 * Size rules of an {@link AutoLayout}: each side is exact, wraps its content or fills the space
 * the parent offers, bounded by minimum and maximum values and an optional aspect ratio
 * (width / height, 0 = none).
 */
public class Dimension extends MtAttributeObjectBase implements MtExtension {

	public enum Mode {
		FILL, WRAP, EXACT
	}

	/**
	 * Both sides start as WRAP, so a Dimension with no mode attribute wraps its content on both
	 * axes.
	 */
	Mode widthMode = Mode.WRAP;
	Mode heightMode = Mode.WRAP;

	private double width;
	private double height;

	double aspectRatio;
	double minWidth;
	double minHeight;
	/**
	 * Double.MAX_VALUE leaves each maximum unbounded until it is set, and each minimum starts at
	 * 0.
	 */
	double maxWidth = Double.MAX_VALUE;
	double maxHeight = Double.MAX_VALUE;

	public String getWidthMode() {
		// Lower-cased with a fixed locale, so the result is a string that setWidthMode accepts
		// again.
		return widthMode.name().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * @param widthMode "exact", "wrap" or "fill"
	 */
	public void setWidthMode(String widthMode) {
		// Spaces and letter case are ignored, so " Fill " selects FILL. Any other name makes
		// Mode.valueOf throw IllegalArgumentException, and null throws NullPointerException at
		// trim. Locale.ENGLISH keeps the upper-casing of "fill" from turning its i into a dotted
		// capital under a Turkish default locale.
		this.widthMode = Mode.valueOf(widthMode.trim().toUpperCase(Locale.ENGLISH));
	}

	public String getHeightMode() {
		return heightMode.name().toLowerCase(Locale.ENGLISH);
	}

	public void setHeightMode(String heightMode) {
		// Parses the same way as setWidthMode, with the same exceptions.
		this.heightMode = Mode.valueOf(heightMode.trim().toUpperCase(Locale.ENGLISH));
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getAspectRatio() {
		return aspectRatio;
	}

	public void setAspectRatio(double aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public double getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(double minWidth) {
		this.minWidth = minWidth;
	}

	public double getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(double minHeight) {
		this.minHeight = minHeight;
	}

	public double getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(double maxWidth) {
		this.maxWidth = maxWidth;
	}

	public double getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(double maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	public String getXsdFileName() {
		// Returns the same schema name as the other layout extension classes.
		return "layout";
	}
}
