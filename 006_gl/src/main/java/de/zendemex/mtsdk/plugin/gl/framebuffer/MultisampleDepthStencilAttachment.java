/*
 * A combined depth-stencil attachment backed by a multisample 2D texture with 24-bit depth and
 * 8-bit stencil and samples samples per pixel. enable turns GL_MULTISAMPLE on, and disable turns
 * it off again only if it was off before, so the earlier state comes back. The two calls must be
 * paired, since disable reads the flag that enable stored.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.util.gl.DepthStencilTextureAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public class MultisampleDepthStencilAttachment extends DepthStencilAttachment {

	private int samples = 4;

	private boolean wasMultisampleEnabled;
	
	@Override
	protected FramebufferAttachment createAttachment(GL2 gl, int textureId, int width, int height) {
		DepthStencilTextureAttachment attachment = new DepthStencilTextureAttachment();
		attachment.setTexture(GL2.GL_TEXTURE_2D_MULTISAMPLE, textureId);
		gl.glBindTexture(GL2.GL_TEXTURE_2D_MULTISAMPLE, textureId);
		// The sample count is read only here, so setSamples affects only attachments created
		// afterwards.
		gl.glTexImage2DMultisample(GL2.GL_TEXTURE_2D_MULTISAMPLE, samples, GL2.GL_DEPTH24_STENCIL8, width, height, false);
		gl.glBindTexture(GL2.GL_TEXTURE_2D_MULTISAMPLE, 0);
		
		ErrorUtils.checkError(gl, "Creating multisample texture failed");
		
		return attachment;
	}
	
	@Override
	protected void enable(GL2 gl) {
		super.enable(gl);
		wasMultisampleEnabled = gl.glIsEnabled(GL2.GL_MULTISAMPLE);
		if (!wasMultisampleEnabled)
			gl.glEnable(GL2.GL_MULTISAMPLE);
	}
	
	@Override
	protected void disable(GL2 gl) {
		super.disable(gl);
		if (!wasMultisampleEnabled)
			gl.glDisable(GL2.GL_MULTISAMPLE);
	}

	
	public int getSamples() {
		return samples;
	}

	public void setSamples(int samples) {
		this.samples = samples;
	}


}
