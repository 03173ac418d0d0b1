package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * Depth renderbuffer for FramebufferObject
 * 
 */
public class DepthRenderbufferAttachment extends RenderbufferAttachment
{
	/**
	 * Get OpenGL attachment point for this attachment
	 * @see com.jogamp.opengl.GL2#GL_DEPTH_ATTACHMENT
	 */
	@Override
	protected int getAttachmentPoint()
	{
		// This point lies outside the color range, so it never counts as a color attachment.
		return GL2.GL_DEPTH_ATTACHMENT;
	}
}
