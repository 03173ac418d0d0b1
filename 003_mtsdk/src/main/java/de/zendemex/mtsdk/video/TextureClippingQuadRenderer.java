/*
 * Draws one immediate-mode textured quad at x,y whose size comes from width and height, or from
 * the texture's pixel size when they are negative, and whose texture coordinates show only a
 * clipping rectangle given in texture pixels. renderPrim computes the clipped size, converts the
 * clip edges to texture coordinates clamped to 0..1, and swaps the vertical coordinates when asked
 * to flip.
 */
package de.zendemex.mtsdk.video;

import com.jogamp.opengl.GL2;

import de.zendemex.jvideo.video.gl.PrimRenderer;

/**
 * Renders a quad with clipped texture coordinates.
 *
 */
class TextureClippingQuadRenderer implements PrimRenderer {
	/**
	 * A negative width or height means the texture's own size is used.
	 */
	float x, y, width, height;
	/**
	 * Clip offsets and size in texture pixels; a negative clipping width or height lets the clip
	 * run to the texture edge.
	 */
	float clippingX, clippingY, clippingWidth, clippingHeight;

	public TextureClippingQuadRenderer(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Example with w=100: clippingX 20 and clippingWidth 50 give min(50, 80)=50; clippingX 20 and
	 * clippingWidth -1 give min(100, 80)=80; clippingX 0 and clippingWidth -1 leave 100.
	 */
	private float getClippedWidth(float w) {
		if (clippingX > 0 || (clippingWidth >= 0 && clippingWidth + clippingX < w)) {
			float rw = w;
			if (clippingWidth >= 0) {
				w = clippingWidth;
			}
			return Math.min(w, rw - clippingX);
		} else {
			return w;
		}
	}
	
	private float getClippedHeight(float h) {
		if (clippingY > 0 || (clippingHeight >= 0 && clippingHeight + clippingY < h)) {
			float rh = h;
			if (clippingHeight >= 0) {
				h = clippingHeight;
			}
			return Math.min(h, rh - clippingY);
		} else {
			return h;
		}
	}
	
	/**
	 * Limits a texture coordinate to the range 0..1.
	 */
	private static final float clamp(float v) {
		return v > 0.0f ? (v < 1.0f ? v : 1.0f) : 0.0f;
	}
	
	@Override
	public void renderPrim(GL2 gl, boolean flipVertically, int textureWidth, int textureHeight) {
		float w = width < 0 ? textureWidth : width;
		float h = height < 0 ? textureHeight : height;
		w = getClippedWidth(w);
		h = getClippedHeight(h);
		
		float ty0, ty1, tx0, tx1;

		float rh = textureHeight;
		float rw = textureWidth;
		
		// Calculate texture coordinates
		ty0 = clamp(clippingY / rh);
		ty1 = clamp((clippingY + h) / rh);
		tx0 = clamp(clippingX / rw);
		tx1 = clamp((clippingX + w) / rw);
		
		if(flipVertically) {
			float tmp = ty1;
			ty1 = ty0;
			ty0 = tmp;
		}
		
		// The vertex at y takes ty1 and the vertex at y + h takes ty0, so the flip swap turns the
		// image upside down.
		gl.glBegin(GL2.GL_QUADS);
		gl.glTexCoord2f(tx0, ty1);
		gl.glVertex2f(x, y);
		gl.glTexCoord2f(tx1, ty1);
		gl.glVertex2f(x + w, y);
		gl.glTexCoord2f(tx1, ty0);
		gl.glVertex2f(x + w, y + h);
		gl.glTexCoord2f(tx0, ty0);
		gl.glVertex2f(x, y + h);
		gl.glEnd();
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getClippingX() {
		return clippingX;
	}

	public void setClippingX(float clippingX) {
		this.clippingX = clippingX;
	}

	public float getClippingY() {
		return clippingY;
	}

	public void setClippingY(float clippingY) {
		this.clippingY = clippingY;
	}

	public float getClippingWidth() {
		return clippingWidth;
	}

	public void setClippingWidth(float clippingWidth) {
		this.clippingWidth = clippingWidth;
	}

	public float getClippingHeight() {
		return clippingHeight;
	}

	public void setClippingHeight(float clippingHeight) {
		this.clippingHeight = clippingHeight;
	}

	/**
	 * Sets all four clip values at once.
	 */
	public void setClipping(float clippingX, float clippingY, float clippingWidth, float clippingHeight) {
		this.clippingX = clippingX;
		this.clippingY = clippingY;
		this.clippingWidth = clippingWidth;
		this.clippingHeight = clippingHeight;
	}

	@Override
	public String toString() {
		return String.format("%s:x=%f, y=%f, width=%f, height=%f, clippingX=%f, clippingY=%f, clippingWidth=%f, clippingHeight=%f", getClass().getSimpleName(), x, y, width, height, clippingX, clippingY,
				clippingWidth, clippingHeight);
	}
	
}
