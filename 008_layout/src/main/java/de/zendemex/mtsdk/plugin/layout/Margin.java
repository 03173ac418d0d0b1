package de.zendemex.mtsdk.plugin.layout;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * Space outside a laid out container. Each side is an absolute value plus a value relative to
 * the size passed to {@link #compute(double, double)} (left and right to the width, top and
 * bottom to the height); the sums are kept in {@link #computed}.
 */
public class Margin extends MtAttributeObjectBase implements MtExtension {

	/**
	 * The four sides of a computed margin or padding.
	 */
	public static class Edges {
		public double left, right, top, bottom;
	}

	protected final Edges computed = new Edges();

	private double left, right, top, bottom;
	private double relativeLeft, relativeRight, relativeTop, relativeBottom;

	protected void compute(double parentWidth, double parentHeight) {
		computed.left = getLeft() + getRelativeLeft() * parentWidth;
		computed.right = getRight() + getRelativeRight() * parentWidth;
		computed.top = getTop() + getRelativeTop() * parentHeight;
		computed.bottom = getBottom() + getRelativeBottom() * parentHeight;
	}

	double computeMaxLayoutableWidth(double width) {
		return width - computed.left - computed.right;
	}

	double computeMaxLayoutableHeight(double height) {
		return height - computed.top - computed.bottom;
	}

	public double getLeft() {
		return left;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public double getRight() {
		return right;
	}

	public void setRight(double right) {
		this.right = right;
	}

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getBottom() {
		return bottom;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public double getRelativeLeft() {
		return relativeLeft;
	}

	public void setRelativeLeft(double relativeLeft) {
		this.relativeLeft = relativeLeft;
	}

	public double getRelativeRight() {
		return relativeRight;
	}

	public void setRelativeRight(double relativeRight) {
		this.relativeRight = relativeRight;
	}

	public double getRelativeTop() {
		return relativeTop;
	}

	public void setRelativeTop(double relativeTop) {
		this.relativeTop = relativeTop;
	}

	public double getRelativeBottom() {
		return relativeBottom;
	}

	public void setRelativeBottom(double relativeBottom) {
		this.relativeBottom = relativeBottom;
	}

	@Override
	public String getXsdFileName() {
		return "layout";
	}
}
