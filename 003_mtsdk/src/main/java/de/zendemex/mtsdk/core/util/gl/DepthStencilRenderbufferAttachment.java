package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * Combined depth and stencil renderbuffer for an FramebufferObject
 * 
 */
public class DepthStencilRenderbufferAttachment extends RenderbufferAttachment
{
	/**
	 * Get OpenGL attachment point for this attachment
	 * @see com.jogamp.opengl.GL2#GL_DEPTH_STENCIL_ATTACHMENT
	 */
	@Override
	protected int getAttachmentPoint()
	{
		// One attachment point covers both depth and stencil, so a single renderbuffer serves
		// both.
		return GL2.GL_DEPTH_STENCIL_ATTACHMENT;
	}
}
