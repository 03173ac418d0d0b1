package de.zendemex.mtsdk.plugin.layout;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.util.Locale;

/**
 * Conditions on the project size under which an {@link AutoLayout} applies. Only the conditions
 * that are set are active; a filter without any always applies. Of several applicable layouts on
 * one container the one with the most active conditions is used.
 */
public class Filter extends MtAttributeObjectBase implements MtExtension {

	private String orientation;
	private double minWidth;
	private double minHeight;

	int getActiveFilterCount() {
		return (orientation != null ? 1 : 0) + (minWidth > 0 ? 1 : 0) + (minHeight > 0 ? 1 : 0);
	}

	boolean isApplicable() {
		if (getActiveFilterCount() == 0) {
			return true;
		}
		MtProject project = container != null ? container.getProject() : null;
		if (project == null) {
			return false;
		}
		double width = project.getWidth();
		double height = project.getHeight();
		if (orientation != null && !orientation.equals(width >= height ? "landscape" : "portrait")) {
			return false;
		}
		return width >= minWidth && height >= minHeight;
	}

	public String getOrientation() {
		return orientation;
	}

	/**
	 * @param orientation "landscape" (project at least as wide as high) or "portrait"
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation != null ? orientation.trim().toLowerCase(Locale.ENGLISH) : null;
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

	@Override
	public String getXsdFileName() {
		return "layout";
	}
}
