/*
 * Depth texture attachment: createAttachment allocates an empty 32-bit float depth texture, and
 * clear resets depth to the stored value. enable switches on depth testing only if it was off, and
 * disable switches it off again only in that case. enable must run before its matching disable,
 * because wasEnabled carries the earlier state across the two calls.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.util.gl.DepthTextureAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public class DepthAttachment extends TextureAttachment  {

    private boolean wasEnabled = false; //stored in enable for disable
    /**
     * The default of 1 clears to the far end of the default depth range.
     */
    private final float clearDepth[] = new float[]{1f};

    private boolean enableDepth = true;

    @Override
    protected FramebufferAttachment createAttachment(GL2 gl, int textureId, int width, int height) {
        DepthTextureAttachment attachment = new DepthTextureAttachment();
        attachment.setTexture(GL2.GL_TEXTURE_2D, textureId);

        gl.glBindTexture(GL2.GL_TEXTURE_2D, textureId);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, textureFiltering.filtering);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, textureFiltering.filtering);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D , GL2.GL_TEXTURE_WRAP_S,GL2.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D , GL2.GL_TEXTURE_WRAP_T,GL2.GL_CLAMP_TO_EDGE);
        // No pixel data is uploaded; the float type matches the GL_DEPTH_COMPONENT32F storage.
        gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL2.GL_DEPTH_COMPONENT32F, width, height, 0, GL2.GL_DEPTH_COMPONENT, GL2.GL_FLOAT, null);
        gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);

        return attachment;
    }

    @Override
    protected void enable(GL2 gl) {
        //enable depth test if not enabled
        if (enableDepth) {
            // Example: if depth testing was already on, wasEnabled is true and disable leaves it
            // on; if it was off, this call enables it and disable turns it off again.
            wasEnabled = gl.glIsEnabled(GL2.GL_DEPTH_TEST);
            if (!wasEnabled) {
                gl.glEnable(GL2.GL_DEPTH_TEST);
            }
        }
    }

    @Override
    protected void clear(GL2 gl) {
        // Draw buffer index 0 addresses the single depth buffer; this clear runs regardless of
        // enableDepth.
        gl.glClearBufferfv(GL2.GL_DEPTH, 0, clearDepth, 0);
        ErrorUtils.checkError(gl, "Framebuffer: Error while clearing depth");
    }

    @Override
    protected void disable(GL2 gl) {
        //disable depth test if it wasnt enabled
        if (enableDepth && !wasEnabled) {
            gl.glDisable(GL2.GL_DEPTH_TEST);
        }
    }

    public float getClearDepth() {
        return clearDepth[0];
    }

    public void setClearDepth(float clearDepth) {
        this.clearDepth[0] = clearDepth;
    }

    public boolean isEnableDepth() {
        return enableDepth;
    }

    public void setEnableDepth(boolean enableDepth) {
        this.enableDepth = enableDepth;
    }

}
