package de.zendemex.mtsdk.core.util.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.util.logging.Logger;

/**
 * Wraps an OpenGL framebuffer object. The FBO id is created on the first begin or blit. begin/end
 * and blit each save the previous bindings and read/draw buffers and restore them afterwards. The
 * typed setters keep at most one color, depth and stencil attachment each, one of texture or
 * renderbuffer. Generic attachments can be added alongside them.
 */
public class FramebufferObject
{
	/**
	 * Logger
	 */
	private static final Logger log = Logger.getLogger(FramebufferObject.class.getName());

	/**
	 * Filled by begin and restored by end. Slot 0 is the framebuffer binding, 1 the read buffer, 2
	 * the draw buffer, 3 the read framebuffer binding, and 4 the framebuffer binding again,
	 * restored as draw framebuffer.
	 */
	private final int[] oldFboState = new int[] { 0, 0, 0, 0, 0 };
	/**
	 * This array is kept separate from oldFboState so that a blit between begin and end does not
	 * overwrite what end restores.
	 */
	private final int[] blitFboState = new int[] { 0, 0, 0, 0, 0 };
	/**
	 * Framebuffer object id, initially -1
	 */
	private int fboId = -1;

	/**
	 * Maximum number of color attachments this OpenGL driver supports
	 */
	private int[] maxColorAttachments;

	/**
	 * One color texture attachment, or null
	 */
	private ColorTextureAttachment colorTextureAttachment;

	/**
	 * One color renderbuffer attachment, or null
	 */
	private ColorRenderbufferAttachment colorRenderbufferAttachment;

	/**
	 * One depth texture attachment, or null
	 */
	private DepthTextureAttachment depthTextureAttachment;

	/**
	 * One depth renderbuffer attachment, or null
	 */
	private DepthRenderbufferAttachment depthRenderbufferAttachment;

	/**
	 * One stencil texture attachment, or null
	 */
	private StencilTextureAttachment stencilTextureAttachment;

	/**
	 * One stencil renderbuffer attachment, or null
	 */
	private StencilRenderbufferAttachment stencilRenderbufferAttachment;

	/**
	 * List with attachments
	 */
	private final ArrayListWithAccessibleArray<FramebufferAttachment> attachments = new ArrayListWithAccessibleArray<FramebufferAttachment>(new FramebufferAttachment[0], 0);

	/**
	 * Matrix stack size
	 */
	private int matrixStackSize = 0;

	// Public methods

	/**
	 * Set the color texture (2D target), replacing any color renderbuffer.
	 * 
	 */
	public void setColorTexture(int textureId)
	{
		setColorTexture(GL2.GL_TEXTURE_2D, textureId);
	}

	/**
	 * Set the color texture, replacing any color renderbuffer.
	 * 
	 */
	public void setColorTexture(int textureTarget, int textureId)
	{
		// The attachment object is created once and reused. Later calls only change its texture.
		if (colorTextureAttachment == null)
		{
			this.colorTextureAttachment = new ColorTextureAttachment();
			this.attachments.add(colorTextureAttachment);
		}
		// Remove old color renderbuffer
		if (this.colorRenderbufferAttachment != null)
		{
			// Color texture and color renderbuffer are exclusive. The renderbuffer is dropped from
			// the list and its field is cleared.
			this.attachments.remove(colorRenderbufferAttachment);
			this.colorRenderbufferAttachment = null;
		}
		// Only target and id change here. The color index stays as it was, which is 0 for a new
		// attachment.
		colorTextureAttachment.setTexture(textureTarget, textureId);
	}

	/**
	 * Set the color renderbuffer, replacing any color texture.
	 * 
	 */
	public void setColorRenderbuffer(int renderbufferId)
	{
		if (colorRenderbufferAttachment == null)
		{
			this.colorRenderbufferAttachment = new ColorRenderbufferAttachment();
			this.attachments.add(colorRenderbufferAttachment);
		}
		// Remove old color texture
		if (this.colorTextureAttachment != null)
		{
			this.attachments.remove(colorTextureAttachment);
			this.colorTextureAttachment = null;
		}
		// The color index stays as it was, which is 0 for a new attachment.
		colorRenderbufferAttachment.setRenderbuffer(renderbufferId);
	}

	/**
	 * Set the depth texture (2D target), replacing any depth renderbuffer.
	 * 
	 */
	public void setDepthTexture(int textureId)
	{
		setDepthTexture(GL2.GL_TEXTURE_2D, textureId);
	}

	/**
	 * Set the depth texture, replacing any depth renderbuffer.
	 * 
	 */
	public void setDepthTexture(int textureTarget, int textureId)
	{
		if (depthTextureAttachment == null)
		{
			this.depthTextureAttachment = new DepthTextureAttachment();
			this.attachments.add(depthTextureAttachment);
		}
		// Remove old depth renderbuffer
		if (this.depthRenderbufferAttachment != null)
		{
			this.attachments.remove(depthRenderbufferAttachment);
			this.depthRenderbufferAttachment = null;
		}
		depthTextureAttachment.setTexture(textureTarget, textureId);
	}

	/**
	 * Set the depth renderbuffer, replacing any depth texture. The first
	 * parameter is not used.
	 * 
	 */
	public void setDepthRenderbuffer(int depth, int renderbufferId)
	{
		if (depthRenderbufferAttachment == null)
		{
			this.depthRenderbufferAttachment = new DepthRenderbufferAttachment();
			this.attachments.add(depthRenderbufferAttachment);
		}
		// Remove old depth texture
		if (this.depthTextureAttachment != null)
		{
			this.attachments.remove(depthTextureAttachment);
			this.depthTextureAttachment = null;
		}
		depthRenderbufferAttachment.setRenderbuffer(renderbufferId);
	}

	/**
	 * Set the stencil texture (2D target), replacing any stencil renderbuffer.
	 * 
	 */
	public void setStencilTexture(int textureId)
	{
		setStencilTexture(GL2.GL_TEXTURE_2D, textureId);
	}

	/**
	 * Set the stencil texture, replacing any stencil renderbuffer.
	 * 
	 */
	public void setStencilTexture(int textureTarget, int textureId)
	{
		if (stencilTextureAttachment == null)
		{
			this.stencilTextureAttachment = new StencilTextureAttachment();
			this.attachments.add(stencilTextureAttachment);
		}
		// Remove old stencil renderbuffer
		if (this.stencilRenderbufferAttachment != null)
		{
			this.attachments.remove(stencilRenderbufferAttachment);
			this.stencilRenderbufferAttachment = null;
		}
		stencilTextureAttachment.setTexture(textureTarget, textureId);
	}

	/**
	 * Set the stencil renderbuffer, replacing any stencil texture. The first
	 * parameter is not used.
	 * 
	 * @param renderbufferId
	 */
	public void setStencilRenderbuffer(int stencil, int renderbufferId)
	{
		if (stencilRenderbufferAttachment == null)
		{
			this.stencilRenderbufferAttachment = new StencilRenderbufferAttachment();
			this.attachments.add(stencilRenderbufferAttachment);
		}
		// Remove old stencil texture
		if (this.stencilTextureAttachment != null)
		{
			this.attachments.remove(stencilTextureAttachment);
			this.stencilTextureAttachment = null;
		}
		stencilRenderbufferAttachment.setRenderbuffer(renderbufferId);
	}

	/**
	 * Add a generic FramebufferAttachment to this framebuffer object
	 * 
	 * @param attachment
	 *            Attachment to be added
	 */
	public void addFramebufferAttachment(FramebufferAttachment attachment)
	{
		// Null is ignored, so the attachment loops never see null.
		if (attachment == null) return;
		attachments.add(attachment);
	}

	/**
	 * Remove a previously added FramebufferAttachment
	 * 
	 * @param attachment
	 *            Attachment to be removed
	 */
	public void removeFramebufferAttachment(FramebufferAttachment attachment)
	{
		if (attachment == null) return;
		// Removing a setter-managed attachment here leaves its field set, so the matching setter
		// will not add it to the list again.
		attachments.remove(attachment);
	}

	/**
	 * Remove all attachments from this framebuffer object
	 */
	public void clearFramebufferAttachment()
	{
		// The list and the typed fields are cleared, so the typed setters add new attachments.
		attachments.clear();
		colorTextureAttachment = null;
		colorRenderbufferAttachment = null;
		depthTextureAttachment = null;
		depthRenderbufferAttachment = null;
		stencilTextureAttachment = null;
		stencilRenderbufferAttachment = null;
	}

	/**
	 * Get the ID of the framebuffer object. Returns -1 if the FBO is not created
	 * yet or has been disposed. Note that the FBO is initialized during the
	 * call of the {@link #begin} method or the blitting methods.
	 * 
	 * @return ID or -1
	 */
	public int getId()
	{
		return fboId;
	}

	/**
	 * Save the current framebuffer bindings and read/draw buffers into the
	 * given array. Also queries the maximum number of color attachments once.
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	private void saveState(GL2 gl, int[] state)
	{
		// Store old framebuffer state [0-4]
		gl.glGetIntegerv(GL2.GL_FRAMEBUFFER_BINDING, state, 0);
		// Read and draw buffer belong to whichever framebuffer is bound at this moment.
		gl.glGetIntegerv(GL2.GL_READ_BUFFER, state, 1);
		gl.glGetIntegerv(GL2.GL_DRAW_BUFFER, state, 2);
		gl.glGetIntegerv(GL2.GL_READ_FRAMEBUFFER_BINDING, state, 3);
		// GL_FRAMEBUFFER_BINDING reports the draw framebuffer binding, so this slot restores the
		// draw side.
		gl.glGetIntegerv(GL2.GL_FRAMEBUFFER_BINDING, state, 4);

		// Get maximum number of color attachments
		if (maxColorAttachments == null)
		{
			// This is queried on the first save only and cached per object. attach and blit use it
			// to recognise color attachment points.
			maxColorAttachments = new int[1];
			gl.glGetIntegerv(GL2.GL_MAX_COLOR_ATTACHMENTS, maxColorAttachments, 0);
		}
		// Errors are only logged here, not thrown.
		checkError(gl, "Framebuffer: Error saving state");
	}

	/**
	 * Destroy current FramebufferObject / safe to be called multiple times
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	private void destroy(GL2 gl)
	{
		// Delete framebuffer object
		if (fboId != -1)
		{
			int buffer[] = new int[] { fboId };
			gl.glDeleteFramebuffers(1, buffer, 0);
			// Resetting to -1 makes a second call a no-op and lets the next begin or blit create a
			// new id.
			fboId = -1;
			checkError(gl, "Framebuffer: Error deleting framebuffer id");
		}
	}

	/**
	 * Restore framebuffer state
	 * 
	 * @param gl
	 *            Opengl context
	 */
	private void restoreState(GL2 gl, int[] state)
	{
		// Restore old framebuffer state
		gl.glBindFramebuffer(GL2.GL_FRAMEBUFFER, state[0]);
		gl.glBindFramebuffer(GL2.GL_READ_FRAMEBUFFER, state[3]);
		gl.glBindFramebuffer(GL2.GL_DRAW_FRAMEBUFFER, state[4]);
		checkError(gl, "Framebuffer: Error restoring state");
		// Read and draw buffers are set after rebinding, because they apply to the framebuffer
		// bound at that point.
		gl.glReadBuffer(state[1]);
		gl.glDrawBuffer(state[2]);
		checkError(gl, "Framebuffer: Error resetting read/draw buffer");
	}

	/**
	 * Generate the framebuffer id if it does not exist yet
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	private void init(GL2 gl)
	{
		// Check if already initialized
		if (fboId == -1)
		{
			// Create framebuffer
			int[] temp = new int[1];
			// glGenFramebuffers only reserves a name. The object is created at its first bind in
			// attach.
			gl.glGenFramebuffers(1, temp, 0);
			this.fboId = temp[0];
			checkError(gl, "Framebuffer: Error generating framebuffer id");
		}
	}

	/**
	 * Initialize attachments and check status
	 * 
	 * @param gl
	 */
	private void attach(GL2 gl)
	{
		// Attachments go to the current GL_FRAMEBUFFER binding, so this FBO must be bound before
		// the loop.
		gl.glBindFramebuffer(GL2.GL_FRAMEBUFFER, fboId);

		// Attach attachments
		int colorAttachmentsInUse = 0;
		// All attachments are attached again on every call, so setter changes take effect at the
		// next begin.
		for (FramebufferAttachment attachment : attachments.getArray())
		{
			attachment.attach(gl);
			// Error check
			checkError(gl, "Framebuffer: Error binding attachment", attachment);
			// Count color attachments
			int attachmentPoint = attachment.getAttachmentPoint();
			// An attachment counts as color if its point lies from GL_COLOR_ATTACHMENT0 up to
			// GL_COLOR_ATTACHMENT0 + max - 1. For example, with max 8, GL_COLOR_ATTACHMENT7 counts
			// and GL_COLOR_ATTACHMENT8 does not.
			if (attachmentPoint >= GL2.GL_COLOR_ATTACHMENT0 && attachmentPoint < GL2.GL_COLOR_ATTACHMENT0 + maxColorAttachments[0])
			{
				++colorAttachmentsInUse;
			}
		}

		// Set draw buffer for color attachments
		if (colorAttachmentsInUse >= 2)
		{
			// Draw buffers are numbered 0 to n-1 by count, not taken from the attachments' own
			// points. For example, two color attachments give GL_COLOR_ATTACHMENT0 and
			// GL_COLOR_ATTACHMENT1.
			int[] drawBuffers = new int[colorAttachmentsInUse];
			for (int i = 0; i < colorAttachmentsInUse; ++i)
			{
				drawBuffers[i] = GL2.GL_COLOR_ATTACHMENT0 + i;
			}
			// Reads always come from color attachment 0.
			gl.glReadBuffer(GL2.GL_COLOR_ATTACHMENT0);
			gl.glDrawBuffers(colorAttachmentsInUse, drawBuffers, 0);
		}
		else if (colorAttachmentsInUse == 1)
		{
			gl.glReadBuffer(GL2.GL_COLOR_ATTACHMENT0);
			gl.glDrawBuffer(GL2.GL_COLOR_ATTACHMENT0);
		}
		else
		{
			// A framebuffer without color must use GL_NONE here, because the default draw buffer
			// of an FBO would otherwise refer to an empty attachment point.
			gl.glReadBuffer(GL2.GL_NONE);
			gl.glDrawBuffer(GL2.GL_NONE);
		}
		checkError(gl, "Framebuffer: Error setting draw buffer");

		// Make sure FBO is valid
		checkFramebuffer(gl);
	}

	/**
	 * Allocate the OpenGL framebuffer object (FBO) and bind all attachments
	 * 
	 * After this call, all subsequent OpenGL commands are directed towards
	 * this framebuffer.
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	public void begin(GL2 gl)
	{
		// A pending error is logged first so that it is not blamed on the calls below.
		checkError(gl, "Framebuffer: begin() called with pending error");
		// Obtain current bindings
		saveState(gl, oldFboState);
		// State is saved before init and attach bind the FBO, so end returns to the caller's
		// framebuffer.
		init(gl);
		attach(gl);
	}

	/**
	 * Restore the framebuffer state saved by {@link #begin}
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	public void end(GL2 gl)
	{
		checkError(gl, "Framebuffer: end() called with pending error");
		// This restores what the last begin on this object saved. Nested begin calls on one object
		// share the same array.
		restoreState(gl, oldFboState);
	}

	public void blit(GL2 gl, FramebufferObject target, int srcX1, int srcY1, int srcX2, int srcY2)
	{
		// The source and destination rectangles are the same, giving a 1:1 copy.
		blit(gl, target, srcX1, srcY1, srcX2, srcY2, srcX1, srcY1, srcX2, srcY2);
	}

	/**
	 * Render this framebuffer into the specified framebuffer using
	 * hardware acceleration. Warning: blitting temporarily overrides some
	 * OpenGL state values but restores the original values when done.
	 * 
	 * @param gl
	 *            OpenGL context
	 * @param target
	 *            Target framebuffer object
	 * @param srcX1
	 *            Source start x-coordinate
	 * @param srcY1
	 *            Source start y-coordinate
	 * @param srcX2
	 *            Source finish x-coordinate
	 * @param srcY2
	 *            Source finish y-coordinate
	 * @param dstX1
	 *            Destination start x-coordinate
	 * @param dstY1
	 *            Destination start y-coordinate
	 * @param dstX2
	 *            Destination finish x-coordinate
	 * @param dstY2
	 *            Destination finish y-coordinate
	 * @throws RuntimeException
	 *             Throws an exception if a framebuffer is incomplete
	 */
	public void blit(GL2 gl, FramebufferObject target, //
			int srcX1, int srcY1, int srcX2, int srcY2, //
			int dstX1, int dstY1, int dstX2, int dstY2)
	{
		// Obtain current bindings
		saveState(gl, blitFboState);

		// Initialize FBOs
		if (this.getId() == -1)
		{
			// An FBO that already has an id is not attached again here. Attachment changes only
			// show after a begin.
			this.init(gl);
			this.attach(gl);
		}
		if (target.getId() == -1)
		{
			// attach leaves the target bound to GL_FRAMEBUFFER. The bindings below replace that.
			if (target.maxColorAttachments == null)
			{
				target.maxColorAttachments = this.maxColorAttachments;
			}
			target.init(gl);
			target.attach(gl);
		}

		// Bind FBO for read and write access
		gl.glBindFramebuffer(GL2.GL_READ_FRAMEBUFFER, this.getId());
		gl.glBindFramebuffer(GL2.GL_DRAW_FRAMEBUFFER, target.getId());
		checkFramebuffer(gl, GL2.GL_READ_FRAMEBUFFER);
		checkFramebuffer(gl, GL2.GL_DRAW_FRAMEBUFFER);
		checkError(gl, "Framebuffer: Error setting up blit()");

		// Bind attachments
		FramebufferAttachment[] sourceAttachments = this.attachments.getArray();
		FramebufferAttachment[] targetAttachments = target.attachments.getArray();
		// Attachments are paired by list position, not by kind. Extra entries on the longer side
		// are skipped.
		for (int i = 0; i < Math.min(sourceAttachments.length, targetAttachments.length); ++i)
		{
			int maskBit = -1;

			// Get attachment points
			int attachmentPointSrc = sourceAttachments[i].getAttachmentPoint();
			int attachmentPointDst = targetAttachments[i].getAttachmentPoint();

			// Choose mask bit
			if (attachmentPointSrc >= GL2.GL_COLOR_ATTACHMENT0 && attachmentPointSrc < GL2.GL_COLOR_ATTACHMENT0 + maxColorAttachments[0])
			{
				// Specify color buffer mask bit
				maskBit = GL.GL_COLOR_BUFFER_BIT;
				// A color pair copies from the source's point to the target's point, so different
				// color indices can be mapped onto each other.
				gl.glReadBuffer(attachmentPointSrc);
				gl.glDrawBuffer(attachmentPointDst);
			}
			else
			{
				// Specify depth and stencil buffer mask bit
				maskBit = GL2.GL_DEPTH_BUFFER_BIT | GL2.GL_STENCIL_BUFFER_BIT;
				// A non-color pair blits depth and stencil together, whichever of them the
				// attachment actually holds.
				gl.glReadBuffer(GL.GL_NONE);
				gl.glDrawBuffer(GL.GL_NONE);
			}

			// Check for errors before blitting
			checkError(gl, "Framebuffer: Error setting up read/draw buffer #" + i);

			// Blit frame buffer (use nearest filtering, image is copied exactly)
			gl.glBlitFramebuffer(srcX1, srcY1, srcX2, srcY2, dstX1, dstY1, dstX2, dstY2, maskBit, GL2.GL_NEAREST);

			// Check for errors after blitting
			checkError(gl, "Framebuffer: Error blitting attachment #" + i);
		}

		// Restore state
		restoreState(gl, blitFboState);
	}

	/**
	 * Push OpenGL attributes and reset projection/modelview matrices
	 * 
	 * @param gl
	 */
	public void push(GL2 gl)
	{
		// Only one level is tracked. A second push before pop is logged but still performed.
		checkError(gl, "Framebuffer: push() called with pending error");
		if (matrixStackSize > 0)
		{
			log.severe("You forgot to call POP");
		}
		matrixStackSize += 1;

		// Push OpenGL state
		gl.glPushAttrib(GL2.GL_TEXTURE_BIT | GL2.GL_ENABLE_BIT | GL2.GL_TRANSFORM_BIT | GL2.GL_VIEWPORT_BIT);

		// Push projection/modelview matrix
		gl.glMatrixMode(GL2.GL_PROJECTION);
		// Both matrices start from identity, so drawing uses normalized device coordinates until
		// the caller sets its own.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		checkError(gl, "Framebuffer: Error pushing matrices");
	}

	/**
	 * Must only be called after push
	 * 
	 * @param gl
	 */
	public void pop(GL2 gl)
	{
		checkError(gl, "Framebuffer: pop() called with pending error");
		// Restore state
		gl.glMatrixMode(GL2.GL_PROJECTION);
		// The pops mirror push: projection, then modelview, then attributes. The matrix mode is
		// restored by the attribute pop through GL_TRANSFORM_BIT.
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.glPopAttrib();

		if (matrixStackSize <= 0)
		{
			log.severe("You are calling POP too often!");
		}
		// The counter can go negative. It only drives these log messages.
		matrixStackSize -= 1;
		checkError(gl, "Framebuffer: Error popping matrices");
	}

	public void dispose(GL2 gl)
	{
		// Only the FBO name is deleted. The attached textures and renderbuffers are untouched.
		destroy(gl);
	}

	private static void checkError(GL gl, String location)
	{
		checkError(gl, location, null);
	}

	/**
	 * Logs OpenGL errors.
	 * 
	 * @param gl
	 *            OpenGL context
	 * @param location
	 *            A String describing the location of the OpenGL call in your
	 *            code
	 * @param obj
	 *            Optional object to be printed out as part of the error message
	 */
	private static void checkError(GL gl, String location, Object obj)
	{
		// Errors are only logged, never thrown, and each call clears one error flag.
		int glerror = gl.glGetError();
		if (glerror != GL.GL_NO_ERROR)
		{
			if (obj != null)
			{
				log.severe("OpenGL error: " + glerror + "(" + location + ", " + obj + ")");
			}
			else
			{
				log.severe("OpenGL error: " + glerror + "(" + location + ")");
			}
		}
	}

	/**
	 * Check if current Framebuffer is valid
	 * 
	 * @param gl
	 *            OpenGL context
	 */
	private static void checkFramebuffer(GL gl)
	{
		checkFramebuffer(gl, GL2.GL_FRAMEBUFFER);
	}

	/**
	 * Exception handling for framebuffer creation.
	 * 
	 * If the status of the current framebuffer configuration is not valid an
	 * appropriate exception will be thrown. The meanings of the different error
	 * codes are explicitly stated in the comments.
	 */
	private static void checkFramebuffer(GL gl, int target)
	{
		// This checks the framebuffer bound to the given target. Every result except complete
		// throws.
		switch (gl.glCheckFramebufferStatus(target))
		{
		// Everything's nice, no error
		case GL.GL_FRAMEBUFFER_COMPLETE:
			return;
		// The framebuffer is incomplete because not all attachments
		// are associated with buffers
		case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
			throw new IllegalStateException("FrameBuffer incomplete attachments");
		// The framebuffer is incomplete because no images are
		// attached.
		case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
			throw new IllegalStateException("FrameBuffer incomplete missing attachment");
		// The attached images have different dimensions.
		case GL.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
			throw new IllegalStateException("FrameBuffer incomplete dimensions");
		// The framebuffer is incomplete because not all attached images
		// have the same internal format.
		case GL.GL_FRAMEBUFFER_INCOMPLETE_FORMATS:
			throw new IllegalStateException("FrameBuffer incomplete formats");
		// The framebuffer is incomplete because a draw buffer refers
		// to an attachment point without an image.
		case GL2.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER:
			throw new IllegalStateException("FrameBuffer incomplete draw buffer");
		// The framebuffer is incomplete because the combination of
		// internal formats of the attached images violates an
		// implementation-dependent set of restrictions.
		case GL.GL_FRAMEBUFFER_UNSUPPORTED:
			throw new IllegalStateException("FrameBuffer unsupported");
		// The framebuffer is incomplete because the read buffer does
		// not match either the default read buffer or one of the
		// constituent buffers of the framebuffer.
		case GL2.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER:
			throw new IllegalStateException("FrameBuffer incomplete read buffer");
		// There is something wrong with the current framebuffer
		// configuration.
		default:
			// This is also reached for 0, which glCheckFramebufferStatus returns when the call
			// itself fails.
			throw new IllegalStateException("FrameBuffer unrecognized error");
		}
	}
}
