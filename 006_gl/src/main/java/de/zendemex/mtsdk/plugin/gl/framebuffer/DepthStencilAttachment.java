/*
 * Backs a framebuffer with a texture that holds packed 24-bit depth and 8-bit stencil, sized by
 * the width and height passed to createAttachment. Around each pass, enable switches on depth and
 * stencil testing where each was off, clear fills both buffers in one call, and disable switches
 * off only what enable switched on. A test that was already active beforehand therefore stays
 * active. disable reads the flags that enable recorded, so each pass must call enable before
 * disable.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GL3;

import de.zendemex.mtsdk.core.util.gl.DepthStencilTextureAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public class DepthStencilAttachment extends TextureAttachment {
    /**
     * Records whether each test was already on when enable last ran; disable leaves a test on when
     * it was.
     */
    private boolean wasDepthEnabled = false;
    private boolean wasStencilEnabled = false;

    /**
     * 1.0 is the far end of the default depth range, so after a clear any fragment passes a
     * less-than depth test.
     */
    private float clearDepth = 1.0f;
    private int clearStencil = 0;
    /**
     * When false, enable and disable leave that test's on/off state alone; clear still writes both
     * depth and stencil.
     */
    private boolean enableDepth = true;
    private boolean enableStencil = true;

    @Override
    protected FramebufferAttachment createAttachment(GL2 gl, int textureId, int width, int height) {
        DepthStencilTextureAttachment attachment = new DepthStencilTextureAttachment();
        attachment.setTexture(GL.GL_TEXTURE_2D, textureId);
        gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, textureFiltering.filtering);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, textureFiltering.filtering);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
        // A null data pointer allocates storage without uploading pixels. With
        // GL_UNSIGNED_INT_24_8, each texel packs depth in the upper 24 bits and stencil in the
        // lower 8. Only mipmap level 0 is allocated.
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL3.GL_DEPTH24_STENCIL8, width, height, 0, GL2GL3.GL_DEPTH_STENCIL, GL2GL3.GL_UNSIGNED_INT_24_8, null);
        // Unbinding keeps later texture calls from changing this texture.
        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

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
        // For GL_DEPTH_STENCIL the draw buffer index must be 0; depth and stencil are set to
        // clearDepth and clearStencil together.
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
