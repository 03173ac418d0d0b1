/*
 * Draws gradient strips along the edges of a scrollable container after its children are drawn. A
 * strip appears at an edge only while the scroll position is away from that edge's limit. Its
 * opacity grows with that distance, reaching full at one strip length, and is multiplied by the
 * container's effective alpha. Gradient colors are taken from the color field once and recomputed
 * on the next draw after the color or length changes.
 */
package de.zendemex.mtsdk.mtos;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.drawable.renderer.GradientRenderer;
import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;
import de.zendemex.mtsdk.mtos.util.ColorPropertyCarrier;
import de.zendemex.mtsdk.mtos.util.ColorUtil;

public class ScrollFadeEffect extends MtAttributeObjectBase implements MtToBeDrawnAfterChildren, ColorPropertyCarrier {

	private int				color			= 0xffffffff;
	private double			length			= 10;
	private GradientRenderer	gradientRenderer	= new GradientRenderer();

	/**
	 * Set by the color and length setters; cleared once initialize has pushed the colors to the
	 * renderer.
	 */
	private boolean needsInit = true;
	
	@Override
	public void onInit(MtCanvas transform) {
		super.onInit(transform);
		initialize(transform);
	}
	
	public void initialize(MtCanvas transform) {
		if (needsInit) {
			// Only the red, green and blue bytes of color are used, each scaled to 0..1; the
			// gradient runs from opaque at its start to transparent at its end.
			gradientRenderer.setColorStart(((color >> ColorUtil.RED_SHIFT) & 0xff) / 255f, ((color >> ColorUtil.GREEN_SHIFT) & 0xff) / 255f, (color & 0xff) / 255f, 1f);
			gradientRenderer.setColorEnd(((color >> ColorUtil.RED_SHIFT) & 0xff) / 255f, ((color >> ColorUtil.GREEN_SHIFT) & 0xff) / 255f, (color & 0xff) / 255f, 0f);
			needsInit = false;
		}
	}
	
	@Override
	public void drawAfterChildren(MtContainer container, MtCanvas transform) {

		if (needsInit) {
			initialize(transform);
		}
		
		if (container instanceof MtScrollableContainer) {
			MtScrollableContainer scrollable = (MtScrollableContainer) container;
			// Strip length is capped at half the container's size, so opposite strips cannot
			// overlap: a length of 10 on a 12-high container gives 6.
			double lengthx = Math.min(scrollable.getWidth() / 2.0, length);
			double lengthy = Math.min(scrollable.getHeight() / 2.0, length);
			double scrollPosX = scrollable.getScrollPosX();
			double scrollPosY = scrollable.getScrollPosY();
			float globalAlpha = (float) container.getEffectiveAlpha();
			
			GL2 gl2 = transform.getGLContext().getGL().getGL2();

			// Seitlich
			if (scrollPosX > scrollable.getScrollMinX()) {
				// linear Interpolation von 0 bis 1
				gradientRenderer.setAngle(0);
				// Opacity is scroll distance over strip length, capped at 1: 4 units scrolled with
				// a strip of 10 gives 0.4 times the global alpha.
				gradientRenderer.draw(transform, gl2, (int) lengthx, (int) container.getHeight(), Math.min(1f, (float) (scrollPosX - scrollable.getScrollMinX()) / (float) lengthx) * globalAlpha);
			}
			if (scrollPosX < scrollable.getScrollMaxX()) {
				gradientRenderer.setAngle(180);
				// Moves the origin to the far strip's start and is undone right after, so later
				// strips draw from the original origin.
				transform.translate((float)(container.getWidth() - lengthx), 0f);
				
				gradientRenderer.draw(transform, gl2, (int) lengthx, (int) container.getHeight(), Math.min(1f, (float) (scrollable.getScrollMaxX() - scrollPosX) / (float) lengthx) * globalAlpha);
				transform.translate(-(float)(container.getWidth() - lengthx), 0f);
			}

			// Oben / Unten
			if (scrollPosY > scrollable.getScrollMinY()) {
				// Angles 90 and 270 orient the near and far vertical strips, as 0 and 180 do for
				// the horizontal ones.
				gradientRenderer.setAngle(90);
				gradientRenderer.draw(transform, gl2, (int) container.getWidth(), (int) lengthy, Math.min(1f, (float) (scrollPosY - scrollable.getScrollMinY()) / (float) lengthy) * globalAlpha);
			}
			if (scrollPosY < scrollable.getScrollMaxY()) {
				gradientRenderer.setAngle(270);
				transform.translate(0f,( float)(container.getHeight() - lengthy));
				
				gradientRenderer.draw(transform, gl2, (int) container.getWidth(), (int) lengthy, Math.min(1f, (float) (scrollable.getScrollMaxY() - scrollPosY) / (float) lengthy) * globalAlpha);
				transform.translate(0f,-( float)(container.getHeight() - lengthy));
			}
			transform.endGL();
		}
	}
	
	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
		needsInit = true;
	}
	
	@Override
	public int getColor() {
		return color;
	}

	@Override
	public void setColor(int color) {
		this.color = color;
		needsInit = true;
	}

}
