package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * A renderbuffer that can be used as an attachment for an
 * {@link FramebufferObject}.
 * 
 */
public abstract class RenderbufferAttachment extends FramebufferAttachment
{
	/**
	 * Renderbuffer id
	 */
	private int renderbufferId = -1;

	/**
	 * Set renderbuffer id
	 * @param renderbufferId
	 */
	public void setRenderbuffer(int renderbufferId)
	{
		// Any id is stored as given. It is checked only when attaching.
		this.renderbufferId = renderbufferId;
	}

	/**
	 * OpenGL 3 attach code
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	@Override
	protected void attach(GL2 gl)
	{
		// Make sure renderbuffer is specified and valid
		if (renderbufferId != -1 && gl.glIsRenderbuffer(renderbufferId))
		{
			// An unset id or one that glIsRenderbuffer rejects is skipped without error, leaving
			// that attachment point as it was.
			gl.glBindRenderbuffer(GL2.GL_RENDERBUFFER, renderbufferId);
			gl.glFramebufferRenderbuffer(GL2.GL_FRAMEBUFFER, getAttachmentPoint(), GL2.GL_RENDERBUFFER, renderbufferId);
			// The renderbuffer binding is left at 0 afterwards, not at the one bound before.
			gl.glBindRenderbuffer(GL2.GL_RENDERBUFFER, 0);
		}
	}

	/**
	 * Detach this attachment
	 * 
	 * @see #attach
	 * @see de.zendemex.mtsdk.core.util.gl.FramebufferAttachment#detach(GL2)
	 * @param gl
	 *            OpenGL context
	 */
	@Override
	protected void detach(GL2 gl)
	{
		// Make sure renderbuffer is specified and valid
		if (renderbufferId != -1 && gl.glIsRenderbuffer(renderbufferId))
		{
			// Renderbuffer 0 detaches whatever is at this attachment point.
			gl.glFramebufferRenderbuffer(GL2.GL_FRAMEBUFFER, getAttachmentPoint(), GL2.GL_RENDERBUFFER, 0);
		}
	}
}
