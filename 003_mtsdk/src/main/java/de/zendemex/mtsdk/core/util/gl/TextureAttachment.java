/*
 * Holds a texture target and id, and binds that texture's level 0 to the framebuffer at
 * getAttachmentPoint() on attach. On detach it clears that point. Both do nothing until setTexture
 * supplies values other than -1, or if the id is not a texture.
 */
package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

public abstract class TextureAttachment extends FramebufferAttachment {
	
	/**
	 * Texture target, e.g. {@link GL2#GL_TEXTURE_2D}.
	 */
	private int textureTarget = -1;
	
	/**
	 * Texture id attached to the framebuffer. 
	 */
	private int textureId = -1;
	
	public TextureAttachment() {
		
	}
	
	public void setTexture(int textureTarget, int textureId) {
		this.textureTarget = textureTarget;
		this.textureId = textureId;
	}
	
	@Override
	protected void attach(GL2 gl) {
		if (textureTarget != -1 && textureId != -1) {
			if (gl.glIsTexture(textureId)) {
				gl.glBindTexture(textureTarget, textureId);
				gl.glFramebufferTexture2D(GL2.GL_FRAMEBUFFER, getAttachmentPoint(), textureTarget, textureId, 0);
				// Binding 0 leaves the target unbound afterwards, and any binding made before
				// attach is not restored.
				gl.glBindTexture(textureTarget, 0);
			}
		}
	}

	@Override
	protected void detach(GL2 gl) {
		if (textureTarget != -1 && textureId != -1) {
			if (gl.glIsTexture(textureId)) {
				// Passing texture 0 removes whatever is attached at this point.
				gl.glFramebufferTexture2D(GL2.GL_FRAMEBUFFER, getAttachmentPoint(), textureTarget, 0, 0);
			}
		}
	}
}
