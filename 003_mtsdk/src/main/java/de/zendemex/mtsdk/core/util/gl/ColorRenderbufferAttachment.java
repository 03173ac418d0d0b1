package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * Color renderbuffer attachment for an FramebufferObject
 * 
 */
public class ColorRenderbufferAttachment extends RenderbufferAttachment
{
	/**
	 * Color attachment point
	 */
	private int colorAttachmentPoint = 0;


	/**
	 * Set renderbuffer id and color attachment point
	 * @param renderbufferId
	 * @param colorAttachmentPoint
	 */
	public void setRenderbuffer(int renderbufferId, int colorAttachmentPoint)
	{
		// The base class stores the renderbuffer id. This subclass only adds the color index.
		super.setRenderbuffer(renderbufferId);
		this.colorAttachmentPoint = colorAttachmentPoint;
	}

	/**
	 * Set color attachment point
	 * @param colorAttachmentPoint
	 */
	public void setColorAttachmentPoint(int colorAttachmentPoint)
	{
		this.colorAttachmentPoint = colorAttachmentPoint;
	}

	/**
	 * Get color attachment point
	 * @return colorAttachmentPoint
	 */
	public int getColorAttachmentPoint()
	{
		return colorAttachmentPoint;
	}

	/**
	 * Get OpenGL attachment point for this attachment
	 * @see com.jogamp.opengl.GL2#GL_COLOR_ATTACHMENT0
	 */
	@Override
	protected int getAttachmentPoint()
	{
		// The index is an offset from GL_COLOR_ATTACHMENT0. For example, index 2 yields
		// GL_COLOR_ATTACHMENT2. No range check is done here.
		return GL2.GL_COLOR_ATTACHMENT0 + colorAttachmentPoint;
	}
}
