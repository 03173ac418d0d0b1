package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * StencilRenderbufferAttachment
 * 
 */
public class StencilRenderbufferAttachment extends RenderbufferAttachment
{
	/**
	 * Get OpenGL attachment point for this attachment
	 * @see com.jogamp.opengl.GL2#GL_STENCIL_ATTACHMENT
	 */
	@Override
	protected int getAttachmentPoint()
	{
		return GL2.GL_STENCIL_ATTACHMENT;
	}
}
