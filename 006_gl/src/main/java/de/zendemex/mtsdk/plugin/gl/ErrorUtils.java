/*
 * Reports OpenGL failures: checkError logs one pending error code together with a message from the
 * caller, while checkFramebuffer turns any incomplete status of the bound framebuffer into an
 * IllegalStateException with a readable reason.
 */
package de.zendemex.mtsdk.plugin.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.logging.Logger;

public class ErrorUtils {

    private static final Logger log = Logger.getLogger(ErrorUtils.class.getName());

    /**
     * Checks for a pending OpenGL error and logs it together with the given message.
     */
	public static void checkError(GL gl, String msg) {
		// glGetError returns one recorded error and clears it, so each call reports at most one
		// pending error.
		int error=gl.glGetError();
        if (error!=GL2.GL_NO_ERROR) {
            log.severe("OpenGL error: "+error+"("+msg+")");
        }
	}

	public static void checkFramebuffer(GL gl) {
		
		// Checks whatever framebuffer is currently bound to GL_FRAMEBUFFER, so the caller must
		// bind it first.
		int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);

		String ret;

		switch (status) {

		case GL.GL_FRAMEBUFFER_COMPLETE:
			return;
		
		case GL.GL_FRAMEBUFFER_UNSUPPORTED:
			ret = "FrameBuffer unsupported";
		break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
			ret = "FrameBuffer incomplete attachments";
		break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
			ret = "FrameBuffer incomplete missing attachment";
		break;
		case GL2.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER:
			ret = "FrameBuffer incomplete draw buffer";
		break;
		case GL2.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER:
			ret = "FrameBuffer incomplete read buffer";
		break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
			ret = "FrameBuffer incomplete dimensions";
		break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_FORMATS:
			ret = "FrameBuffer incomplete formats";
		break;
		
		// Any status not listed above still throws, with a generic message.
		default:
			ret = "FrameBuffer unrecognized error";
		}
		
		throw new IllegalStateException(ret);
	}
	
}
