package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

/**
 * The kill area of the marker with one id, relative to the marker's centre and rotation. A
 * positive inner size leaves an inner area out of it (a ring for an elliptic area).
 */
public class MarkerKillArea extends MtAttributeObjectBase {
	private long markerId;
	private double x = -MarkerKillAreaController.DEFAULT_KILL_WIDTH / 2;
	private double y = -MarkerKillAreaController.DEFAULT_KILL_HEIGHT / 2;
	private double width = MarkerKillAreaController.DEFAULT_KILL_WIDTH;
	private double height = MarkerKillAreaController.DEFAULT_KILL_HEIGHT;
	private double innerWidth = 0;
	private double innerHeight = 0;
	private boolean elliptic = false;

	public long getMarkerId() {
		return markerId;
	}

	public void setMarkerId(long markerId) {
		this.markerId = markerId;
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

	public double getInnerWidth() {
		return innerWidth;
	}

	public void setInnerWidth(double innerWidth) {
		this.innerWidth = innerWidth;
	}

	public double getInnerHeight() {
		return innerHeight;
	}

	public void setInnerHeight(double innerHeight) {
		this.innerHeight = innerHeight;
	}

	public boolean isElliptic() {
		return elliptic;
	}

	public void setElliptic(boolean elliptic) {
		this.elliptic = elliptic;
	}
}
