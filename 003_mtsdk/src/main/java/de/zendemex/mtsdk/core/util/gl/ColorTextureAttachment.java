package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * A texture bound at a color attachment point. The index set through setTexture or
 * setColorAttachmentPoint selects which point.
 */
public class ColorTextureAttachment extends TextureAttachment
{
	/**
	 * Color attachment point
	 */
	private int colorAttachmentPoint = 0;

	public void setTexture(int textureTarget, int textureId, int colorAttachmentPoint)
	{
		super.setTexture(textureTarget, textureId);
		this.colorAttachmentPoint = colorAttachmentPoint;
	}

	/**
	 * Set color attachment point
	 * 
	 * @param colorAttachmentPoint
	 */
	public void setColorAttachmentPoint(int colorAttachmentPoint)
	{
		this.colorAttachmentPoint = colorAttachmentPoint;
	}

	public int getColorAttachmentPoint()
	{
		return colorAttachmentPoint;
	}

	/**
	 * Get OpenGL attachment point for this attachment
	 * 
	 * @see GL2#GL_COLOR_ATTACHMENT0
	 */
	@Override
	protected int getAttachmentPoint()
	{
		// This is an offset from GL_COLOR_ATTACHMENT0, so the default 0 is GL_COLOR_ATTACHMENT0
		// itself.
		return GL2.GL_COLOR_ATTACHMENT0 + colorAttachmentPoint;
	}
}
