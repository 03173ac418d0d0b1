/*
 * Fits a texture into a width-by-height target area according to a ScaleMode and draws it as one
 * immediate-mode GL quad. Each mode's apply fills quadRect with the drawn area in target units and
 * textureRect with the sampled part of the texture in 0 to 1 coordinates. Setters mark the layout
 * dirty only when a value changes, and the next draw recomputes it first. Until some setter
 * changes a value, both rectangles stay empty and nothing is drawn.
 */
package de.zendemex.mtsdk.util.gl;

import com.jogamp.opengl.GL2;

import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

public class TextureToQuadDrawer {

	private static final Logger log = Logger.getLogger( TextureToQuadDrawer.class.getName() );

	public enum ScaleMode { NONE {
		@Override
		protected void apply(double width, double height, double textureWidth, double textureHeight, Rectangle2D.Double quadRect, Rectangle2D.Double textureRect) {
			// Use a 1:1 mapping, ignoring the quad size.
			quadRect.x = 0;
			quadRect.y = 0;
			quadRect.width = textureWidth;
			quadRect.height = textureHeight;
			textureRect.x = 0;
			textureRect.y = 0;
			textureRect.width = 1;
			textureRect.height = 1;
		}
		@Override
		public String getXMLName() {
			return "none";
		}
	}, FIT_INSIDE {
		@Override
		protected void apply(double width, double height, double textureWidth, double textureHeight, Rectangle2D.Double quadRect, Rectangle2D.Double textureRect) {
			// Fits the whole texture inside the area. Example: area 200x100, texture 50x50 gives 2
			// > 1, so the texture becomes 100x100 and is placed at x 50, with the full texture
			// sampled.
			double aspectRatioQuad = width / height;
			double aspectRatioTexture = textureWidth / textureHeight;
			double adjustedTextureWidth;
			double adjustedTextureHeight;
			if (aspectRatioQuad > aspectRatioTexture) {
				adjustedTextureWidth = height * aspectRatioTexture;
				adjustedTextureHeight = height;
			} else {
				adjustedTextureWidth = width;
				adjustedTextureHeight = width / aspectRatioTexture;
			}
			centerHorizontal(width, adjustedTextureWidth, quadRect, textureRect);
			centerVertical(height, adjustedTextureHeight, quadRect, textureRect);
		}
		@Override
		public String getXMLName() {
			return "fitInside";
		}
	}, FIT_CROP {
		@Override
		protected void apply(double width, double height, double textureWidth, double textureHeight, Rectangle2D.Double quadRect, Rectangle2D.Double textureRect) {
			// Covers the area and crops the overflow centrally. Example: area 200x100, texture
			// 50x50 becomes 200x200; the quad keeps height 100 and samples texture y 0.25 with
			// height 0.5.
			double aspectRatioQuad = width / height;
			double aspectRatioTexture = textureWidth / textureHeight;
			double adjustedTextureWidth;
			double adjustedTextureHeight;
			if (aspectRatioQuad > aspectRatioTexture) {
				adjustedTextureWidth = width;
				adjustedTextureHeight = width / aspectRatioTexture;
			} else {
				adjustedTextureWidth = height * aspectRatioTexture;
				adjustedTextureHeight = height;
			}
			centerHorizontal(width, adjustedTextureWidth, quadRect, textureRect);
			centerVertical(height, adjustedTextureHeight, quadRect, textureRect);
		}
		@Override
		public String getXMLName() {
			return "fitCrop";
		}
		
	}, FIT_DISTORT {
		@Override
		protected void apply(double width, double height, double textureWidth, double textureHeight, Rectangle2D.Double quadRect, Rectangle2D.Double textureRect) {
			// Stretches the whole texture over the whole area, ignoring the aspect ratio.
			quadRect.x = 0;
			quadRect.y = 0;
			quadRect.width = width;
			quadRect.height = height;
			textureRect.x = 0;
			textureRect.y = 0;
			textureRect.width = 1;
			textureRect.height = 1;
		}
		@Override
		public String getXMLName() {
			return "fitDistort";
		}
	}, ALIGN_CENTER {
	  @Override
	  protected void apply(double width, double height, double textureWidth, double textureHeight, Rectangle2D.Double quadRect, Rectangle2D.Double textureRect) {
		  // Keeps the texture at its own size. On an axis where it is larger than the area, the
		  // middle is sampled: width 100 with texture width 400 samples x 0.375 with width 0.25.
		  centerHorizontal(width, textureWidth, quadRect, textureRect);
		  centerVertical(height, textureHeight, quadRect, textureRect);
	  }
	  @Override
		public String getXMLName() {
			return "alignCenter";
		}
  };

	public abstract String getXMLName();
	protected abstract void apply(double width, double height, double textureWidth, double textureHeight, Rectangle2D.Double quadRect, Rectangle2D.Double textureRect);
	/**
	 * A taller area gets a centered quad with the whole texture height. Otherwise the quad fills
	 * the height and textureRect keeps the central height/textureHeight fraction.
	 */
	private static void centerVertical(double height, double textureHeight, Rectangle2D.Double quadRect, Rectangle2D.Double textureRect) {
		if (height > textureHeight) {
			quadRect.y = (height - textureHeight) / 2;
			quadRect.height = textureHeight;
			textureRect.y = 0;
			textureRect.height = 1;
		} else {
			quadRect.y = 0;
			quadRect.height = height;
			textureRect.y = ((textureHeight - height) / 2) / textureHeight;
			textureRect.height = height / textureHeight;
		}
	}
	/**
	 * Same rule as centerVertical, along x.
	 */
	private static void centerHorizontal(double width, double textureWidth, Rectangle2D.Double quadRect, Rectangle2D.Double textureRect) {
		if (width > textureWidth) {
			quadRect.x = (width - textureWidth) / 2;
			quadRect.width = textureWidth;
			textureRect.x = 0;
			textureRect.width = 1;
		} else {
			quadRect.x = 0;
			quadRect.width = width;
			textureRect.x = (((textureWidth - width) / 2) / textureWidth);
			textureRect.width = width / textureWidth;
		}
	}
	/**
	 * Exact, case-sensitive match; an unknown name or null throws IllegalArgumentException.
	 */
	public static ScaleMode getFromXMLName(String xmlName) {
		for (ScaleMode scaleMode : ScaleMode.values()) {
			if (scaleMode.getXMLName().equals(xmlName)) {
				return scaleMode;
			}
		}
		throw new IllegalArgumentException("Unknown scale mode: " + xmlName);
	}
	}
	ScaleMode scaleMode;
	double width, height, textureWidth, textureHeight;
	/**
	 * Set when an input changes, and cleared by draw(GL2) once apply has recomputed both
	 * rectangles.
	 */
	boolean isDirty = false;
	/**
	 * In the same units as width and height; textureRect is in normalized texture coordinates.
	 */
	Rectangle2D.Double quadRect = new Rectangle2D.Double();
	Rectangle2D.Double textureRect = new Rectangle2D.Double();

	public TextureToQuadDrawer(ScaleMode scaleMode) {
		this.scaleMode = scaleMode;

	}

	/**
	 * Logs instead of drawing for id 0 or a name glIsTexture rejects. Afterwards it binds 0 and
	 * disables GL_TEXTURE_2D, leaving texturing off whatever the state was before.
	 */
	public void draw(GL2 gl, int textureId) {
		if (textureId == 0 || !gl.glIsTexture(textureId)) {
			log.severe("Texture id is zero or invalid.");
			return;
		}

		gl.glEnable(GL2.GL_TEXTURE_2D);
		gl.glBindTexture(GL2.GL_TEXTURE_2D, textureId);
		draw(gl);
		gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);
		gl.glDisable(GL2.GL_TEXTURE_2D);
	}

	/**
	 * Draws with whatever texture is currently bound. isEmpty is true for a non-positive width or
	 * height, which skips drawing.
	 */
	public void draw(GL2 gl) {
		if (isDirty) {
			scaleMode.apply(width, height, textureWidth, textureHeight, quadRect, textureRect);
			isDirty = false;
		}

		if (quadRect.isEmpty() || textureRect.isEmpty()) {
			return;
		}

		gl.glBegin(GL2.GL_QUADS);

		// Corners run (x,y), (x,y+h), (x+w,y+h), (x+w,y), with texture y rising alongside quad y.
		gl.glTexCoord2d(textureRect.x, textureRect.y);
		gl.glVertex2d(quadRect.x, quadRect.y);

		gl.glTexCoord2d(textureRect.x, textureRect.y + textureRect.height);
		gl.glVertex2d(quadRect.x, quadRect.y + quadRect.height);

		gl.glTexCoord2d(textureRect.x + textureRect.width, textureRect.y + textureRect.height);
		gl.glVertex2d(quadRect.x + quadRect.width, quadRect.y + quadRect.height);

		gl.glTexCoord2d(textureRect.x + textureRect.width, textureRect.y);
		gl.glVertex2d(quadRect.x + quadRect.width, quadRect.y);

		gl.glEnd();
	}

	public ScaleMode getScaleMode() {
		return scaleMode;
	}

	public TextureToQuadDrawer setScaleMode(ScaleMode scaleMode) {
		if (this.scaleMode != scaleMode) {
			this.scaleMode = scaleMode;
			isDirty = true;
		}
		return this;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * The != check keeps the cached layout when the same value is set again; returning this allows
	 * chaining.
	 */
	public TextureToQuadDrawer setWidth(double width) {
		if (this.width != width) {
			this.width = width;
			isDirty = true;
		}
		return this;
	}

	public double getHeight() {
		return height;
	}

	public TextureToQuadDrawer setHeight(double height) {
		if (this.height != height) {
			this.height = height;
			isDirty = true;
		}
		return this;
	}

	public double getTextureWidth() {
		return textureWidth;
	}

	public TextureToQuadDrawer setTextureWidth(double textureWidth) {
		if (this.textureWidth != textureWidth) {
			this.textureWidth = textureWidth;
			isDirty = true;
		}
		return this;
	}

	public double getTextureHeight() {
		return textureHeight;
	}

	public TextureToQuadDrawer setTextureHeight(double textureHeight) {
		if (this.textureHeight != textureHeight) {
			this.textureHeight = textureHeight;
			isDirty = true;
		}
		return this;
	}
}
