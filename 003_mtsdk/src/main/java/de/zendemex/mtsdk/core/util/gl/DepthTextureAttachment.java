package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * Depth texture attachment for a FramebufferObject
 * 
 */
public class DepthTextureAttachment extends TextureAttachment
{
	/**
	 * Get OpenGL attachment point for this attachment
	 * 
	 * @see GL2#GL_DEPTH_ATTACHMENT
	 */
	@Override
	protected int getAttachmentPoint()
	{
		// This point lies outside the color range, so blit copies it using the depth and stencil
		// mask.
		return GL2.GL_DEPTH_ATTACHMENT;
	}
}
