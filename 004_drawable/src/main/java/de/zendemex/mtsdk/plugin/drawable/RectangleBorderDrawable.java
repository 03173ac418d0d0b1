/*
 * Draws a rectangular border through a RectangleBorderRenderer that is created in the constructor
 * and returned from createRenderer. Border widths and smoothness are stored in the renderer
 * itself. Color and alpha are held here and combined into one float RGBA call whenever either
 * changes.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.RectangleBorderRenderer;

public class RectangleBorderDrawable extends AbstractDrawable2D {
	
	/**
	 * The renderer
	 */
	private final RectangleBorderRenderer mRenderer;

	
	/**
	 * Packed 0xRRGGBB value, white by default; it is sent to the renderer by setColor or setAlpha.
	 */
	private int color = 0xFFFFFF;
	private float alpha = 1;
	
	public RectangleBorderDrawable() {
		mRenderer = new RectangleBorderRenderer();
	}
	
	@Override
	public Renderer2D createRenderer() {
		return mRenderer;
	}
	
	public float getBorderLeft() {
		return mRenderer.getBorderLeft();
	}

	public void setBorderLeft(float borderLeft) {
		mRenderer.setBorderLeft(borderLeft);
	}


	public float getBorderRight() {
		return mRenderer.getBorderRight();
	}

	public void setBorderRight(float borderRight) {
		mRenderer.setBorderRight(borderRight);
	}

	public float getBorderTop() {
		return mRenderer.getBorderTop();
	}

	public void setBorderTop(float borderTop) {
		mRenderer.setBorderTop(borderTop);
	}

	public float getBorderBottom() {
		return mRenderer.getBorderBottom();
	}

	public void setBorderBottom(float borderBottom) {
		mRenderer.setBorderBottom(borderBottom);
	}
	
	private void updateColor() {
		// Splits the packed int into bytes scaled to 0..1; for 0xFF8000 this gives 1.0, about
		// 0.502, and 0.0.
		mRenderer.setColor(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, alpha);
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
		updateColor();
	}
	
	@Override
	public float getAlpha() {
		return alpha;
	}
	
	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		updateColor();
	}
	
	
	public double getSmoothness() {
		return this.mRenderer.getSmoothness();
	}
	
	public void setSmoothness(double smooth) {
		this.mRenderer.setSmoothness((float)smooth);
	}
}
