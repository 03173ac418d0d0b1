/*
 * Holds a grab or joint point as fractions of the body container's scaled width and height,
 * defaulting to its centre. It converts both ways with a body-local point in world units: point =
 * (margin + size × scale × fraction) × worldScale, and setFromBodyPoint inverts this. For example,
 * width 200, scale 1, margin 0, worldScale 0.01 and fraction 0.25 give 0.5, and 0.5 maps back to
 * 0.25.
 */
package de.zendemex.mtsdk.plugin.physics;

import org.jbox2d.common.Vec2;

/**
 * Anchor point relative to the body's container.
 *
 */
public class RelativeAnchorPoint extends AbstractBodyAnchor {
	private double x=0.5;
	private double y=0.5;
	

	@Override
	public boolean getBodyAnchorPointInto(Body body, Vec2 result) {
		float worldScale = body.getWorldContainer().getWorldScale();
		double width = body.getContainingContainer().getWidth();
		double height = body.getContainingContainer().getHeight();
		double scale = body.getContainingContainer().getScale();
		double margin = body.getMargin();
		// With zero scale or size, nothing is written and false is returned.
		if (scale == 0 || width == 0 || height == 0) {
			return false;
		}
		
		float pX = (float)(margin + width*scale*x) * worldScale;
		float pY = (float)(margin + height*scale*y) * worldScale;
		// Returns false when result already holds the point, so true means it was changed.
		if (result.x == pX && result.y == pY) {
			return false;
		}
		
		result.set(pX, pY);
		return true;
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
	
	public void setFromBodyPoint(Body body, Vec2 point) {
		float worldScale = body.getWorldContainer().getWorldScale();
		double width = body.getContainingContainer().getWidth();
		double height = body.getContainingContainer().getHeight();
		double scale = body.getContainingContainer().getScale();
		double margin = body.getMargin();
		// Keeps the previous fractions when the size is zero, avoiding a division by zero.
		if (scale == 0 || width == 0 || height == 0) {
			return;
		}

		
		x = (point.x/worldScale-margin) / (width*scale);
		y = (point.y/worldScale-margin) / (height*scale);
	}
}
