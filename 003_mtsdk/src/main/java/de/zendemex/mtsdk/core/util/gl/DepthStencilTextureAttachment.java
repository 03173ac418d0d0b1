package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * Combined depth and stencil texture attachment for an FramebufferObject
 * 
 */
public class DepthStencilTextureAttachment extends TextureAttachment
{
	/**
	 * Get OpenGL attachment point for this attachment
	 * @see com.jogamp.opengl.GL2#GL_DEPTH_STENCIL_ATTACHMENT
	 */
	@Override
	protected int getAttachmentPoint()
	{
		// This binds a single texture to both the depth and the stencil attachment point.
		return GL2.GL_DEPTH_STENCIL_ATTACHMENT;
	}
}
