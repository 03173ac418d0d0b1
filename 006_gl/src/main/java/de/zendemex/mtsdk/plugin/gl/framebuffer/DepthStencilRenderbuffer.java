/*
 * Gives a framebuffer the same depth and stencil handling as the texture-backed attachment, but
 * the 24/8 depth-stencil storage lives in a renderbuffer. The framebuffer can render into a
 * renderbuffer, but shaders cannot sample it. enable turns on depth and stencil testing only where
 * it was off and records that, and disable undoes only those changes. clear resets both buffers to
 * clearDepth and clearStencil in one call. enable must precede disable within each pass.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GL3;

import de.zendemex.mtsdk.core.util.gl.DepthStencilRenderbufferAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public class DepthStencilRenderbuffer extends RenderbufferAttachment {
    /**
     * Records whether each test was on before enable; disable leaves a test on when it was already
     * on.
     */
    private boolean wasDepthEnabled = false;
    private boolean wasStencilEnabled = false;

    private float clearDepth = 1.0f;
    private int clearStencil = 0;
    /**
     * When false, that test's on/off state is never touched here; clear still writes both buffers.
     */
    private boolean enableDepth = true;
    private boolean enableStencil = true;

    @Override
    protected FramebufferAttachment createAttachment(GL2 gl, int renderbufferId, int width, int height) {
        DepthStencilRenderbufferAttachment attachment = new DepthStencilRenderbufferAttachment();
        attachment.setRenderbuffer(renderbufferId);
        gl.glBindRenderbuffer(GL2.GL_RENDERBUFFER, renderbufferId);
        // Allocates storage of the given size with no initial contents; the bind and unbind around
        // it leave no renderbuffer bound afterwards.
        gl.glRenderbufferStorage(GL2.GL_RENDERBUFFER, GL3.GL_DEPTH24_STENCIL8, width, height);
        gl.glBindRenderbuffer(GL2.GL_RENDERBUFFER, 0);

        return attachment;
    }

    @Override
    protected void enable(GL2 gl) {
        if (enableDepth) {
            wasDepthEnabled = gl.glIsEnabled(GL.GL_DEPTH_TEST);
            if (!wasDepthEnabled) {
                gl.glEnable(GL.GL_DEPTH_TEST);
            }
        }
        if (enableStencil) {
            wasStencilEnabled = gl.glIsEnabled(GL.GL_STENCIL_TEST);
            if (!wasStencilEnabled) {
                gl.glEnable(GL.GL_STENCIL_TEST);
            }
        }
    }

    @Override
    protected void clear(GL2 gl) {
        // Draw buffer index 0 is required for GL_DEPTH_STENCIL. With the defaults of 1.0 and 0,
        // the depth buffer is set to the far plane and every stencil value to zero.
        gl.glClearBufferfi(GL2GL3.GL_DEPTH_STENCIL, 0, clearDepth, clearStencil);
        ErrorUtils.checkError(gl, "Framebuffer: Error while clearing depth & stencil");
    }

    @Override
    protected void disable(GL2 gl) {
        if (enableDepth && !wasDepthEnabled) {
            gl.glDisable(GL.GL_DEPTH_TEST);
        }
        if (enableStencil && !wasStencilEnabled) {
            gl.glDisable(GL.GL_STENCIL_TEST);
        }
    }

    public float getClearDepth() {
        return clearDepth;
    }

    public void setClearDepth(float clearDepth) {
        this.clearDepth = clearDepth;
    }

    public int getClearStencil() {
        return clearStencil;
    }

    public void setClearStencil(int clearStencil) {
        this.clearStencil = clearStencil;
    }

    public boolean isEnableDepth() {
        return enableDepth;
    }

    public void setEnableDepth(boolean enableDepth) {
        this.enableDepth = enableDepth;
    }

    public boolean isEnableStencil() {
        return enableStencil;
    }

    public void setEnableStencil(boolean enableStencil) {
        this.enableStencil = enableStencil;
    }
}
