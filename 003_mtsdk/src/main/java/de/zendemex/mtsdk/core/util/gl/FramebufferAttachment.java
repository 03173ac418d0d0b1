package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL2;

/**
 * An attachment to be attached to a {@link FramebufferObject}.
 * 
 */
public abstract class FramebufferAttachment
{
	/**
	 * Attach implementation is called when the attachment should be
	 * attached to its FramebufferObject
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	protected abstract void attach(GL2 gl);

	/**
	 * Detach implementation is called when the attachment should be removed from
	 * its FramebufferObject
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	protected abstract void detach(GL2 gl);

	/**
	 * This method is required to return a constant identifying the attachment
	 * point of this attachment. Consult the OpenGL API for details.
	 * 
	 * @return Attachment point of this attachment.
	 */
	protected abstract int getAttachmentPoint();
}
