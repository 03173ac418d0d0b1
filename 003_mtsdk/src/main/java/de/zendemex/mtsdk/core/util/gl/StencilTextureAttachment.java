package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * Stencil texture attachment for a FramebufferObject
 * 
 */
public class StencilTextureAttachment extends TextureAttachment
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
