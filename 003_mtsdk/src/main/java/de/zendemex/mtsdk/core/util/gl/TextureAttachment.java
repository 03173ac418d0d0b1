package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * Attaches a texture to this attachment point of a framebuffer. A target or id of -1 means no
 * texture has been set, and attach and detach then do nothing.
 */
public abstract class TextureAttachment extends FramebufferAttachment {
	
	/**
	 * Texture target, e.g. {@link GL2#GL_TEXTURE_2D}.
	 */
	private int colorTextureTarget = -1;
	
	/**
	 * Texture id attached to the framebuffer. 
	 */
	private int colorTextureId = -1;
	
	public TextureAttachment() {
		
	}
	
	public void setTexture(int textureTarget, int textureId) {
		colorTextureTarget = textureTarget;
		colorTextureId = textureId;
	}
	
	@Override
	protected void attach(GL2 gl) {
		if (colorTextureTarget != -1 && colorTextureId != -1) {
			// Ids that are not textures in the current context are skipped without any GL error.
			if (gl.glIsTexture(colorTextureId)) {
				gl.glBindTexture(colorTextureTarget, colorTextureId);
				gl.glFramebufferTexture2D(GL2.GL_FRAMEBUFFER, getAttachmentPoint(), colorTextureTarget, colorTextureId, 0);
				gl.glBindTexture(colorTextureTarget, 0);
			}
		}
	}

	@Override
	protected void detach(GL2 gl) {
		if (colorTextureTarget != -1 && colorTextureId != -1) {
			if (gl.glIsTexture(colorTextureId)) {
				gl.glFramebufferTexture2D(GL2.GL_FRAMEBUFFER, getAttachmentPoint(), colorTextureTarget, 0, 0);
			}
		}
	}
}
