/*
 * Draws a rounded rectangle through a RoundedRectangleRenderer that is made in the constructor and
 * returned by createRenderer. Corner radii are read from and written to the renderer directly. The
 * inner and outer colors are each kept here as a packed RGB int plus an alpha. Any change to
 * either part of a pair resends that whole color as float RGBA.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.RoundedRectangleRenderer;

public class RectangleDrawable extends AbstractDrawable2D {
	
	protected RoundedRectangleRenderer mRenderer;

	/**
	 * The defaults give an opaque white inner color and a fully transparent black outer color.
	 * Each is sent to the renderer when its matching color or alpha setter runs.
	 */
	private int colorInner = 0xFFFFFF;
	private int colorOuter = 0x000000;
	private float alphaInner = 1;
	private float alphaOuter = 0;
	
	public RectangleDrawable() {
		mRenderer = new RoundedRectangleRenderer();
	}
	
	@Override
	public Renderer2D createRenderer() {
		return mRenderer;
	}
	
	public int getRadiusTopLeft() {
		return mRenderer.getRadiusTopLeft();
	}

	public void setRadiusTopLeft(int radiusTopLeft) {
		mRenderer.setRadiusTopLeft(radiusTopLeft);
	}


	public int getRadiusTopRight() {
		return mRenderer.getRadiusTopRight();
	}

	public void setRadiusTopRight(int radiusTopRight) {
		mRenderer.setRadiusTopRight(radiusTopRight);
	}

	public int getRadiusBottomLeft() {
		return mRenderer.getRadiusBottomLeft();
	}

	public void setRadiusBottomLeft(int radiusBottomLeft) {
		mRenderer.setRadiusBottomLeft(radiusBottomLeft);
	}

	public int getRadiusBottomRight() {
		return mRenderer.getRadiusBottomRight();
	}

	public void setRadiusBottomRight(int radiusBottomRight) {
		mRenderer.setRadiusBottomRight(radiusBottomRight);
	}
	
	private void updateColorInner() {
		// Channel extraction ignores bits above 0xFFFFFF, so alpha always comes from alphaInner;
		// 0x336699 gives 0.2, 0.4 and 0.6.
		mRenderer.setColorInner(
				((colorInner >> 16) & 0xFF) / 255f,
				((colorInner >> 8) & 0xFF) / 255f,
				(colorInner & 0xFF) / 255f,
				alphaInner
				);
	}

	private void updateColorOuter() {
		mRenderer.setColorOuter(
				((colorOuter >> 16) & 0xFF) / 255f,
				((colorOuter >> 8) & 0xFF) / 255f,
				(colorOuter & 0xFF) / 255f,
				alphaOuter
				);
	}

	public int getColorInner() {
		return colorInner;
	}

	public void setColorInner(int colorInner) {
		this.colorInner = colorInner;
		updateColorInner();
	}
	
	public int getColorOuter() {
		return colorOuter;
	}
	
	public void setColorOuter(int colorOuter) {
		this.colorOuter = colorOuter;
		updateColorOuter();
	}
	
	public float getAlphaInner() {
		return alphaInner;
	}
	
	public void setAlphaInner(float alphaInner) {
		this.alphaInner = alphaInner;
		updateColorInner();
	}
	
	public float getAlphaOuter() {
		return alphaOuter;
	}
	
	public void setAlphaOuter(float alphaOuter) {
		this.alphaOuter = alphaOuter;
		updateColorOuter();
	}
}
