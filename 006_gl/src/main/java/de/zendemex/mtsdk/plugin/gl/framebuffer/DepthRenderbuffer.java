/*
 * Depth attachment backed by a renderbuffer instead of a texture, so its depth values can be
 * rendered to but not sampled. Depth test handling and clearing follow the same save-and-restore
 * pattern as DepthAttachment: enable records the prior state, and disable undoes only its own
 * change.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.util.gl.DepthRenderbufferAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public class DepthRenderbuffer extends RenderbufferAttachment {

    private boolean wasEnabled = false; //stored in enable for disable
    private final float clearDepth[] = new float[]{1f};

    private boolean enableDepth = true;

    @Override
    protected FramebufferAttachment createAttachment(GL2 gl, int renderbufferId, int width, int height) {
        DepthRenderbufferAttachment attachment = new DepthRenderbufferAttachment();
        attachment.setRenderbuffer(renderbufferId);

        gl.glBindRenderbuffer(GL2.GL_RENDERBUFFER, renderbufferId);
        // Renderbuffer storage takes no filtering or wrap settings, only the sized format and the
        // dimensions; it uses GL_DEPTH_COMPONENT32 rather than the float format used by
        // DepthAttachment.
        gl.glRenderbufferStorage(GL2.GL_RENDERBUFFER, GL2.GL_DEPTH_COMPONENT32, width, height);
        gl.glBindRenderbuffer(GL2.GL_RENDERBUFFER, 0);

        return attachment;
    }

    @Override
    protected void enable(GL2 gl) {
        //enable depth test if not enabled
        if (enableDepth) {
            wasEnabled = gl.glIsEnabled(GL2.GL_DEPTH_TEST);
            if (!wasEnabled) {
                gl.glEnable(GL2.GL_DEPTH_TEST);
            }
        }
    }

    @Override
    protected void clear(GL2 gl) {
        gl.glClearBufferfv(GL2.GL_DEPTH, 0, clearDepth, 0);
        ErrorUtils.checkError(gl, "Framebuffer: Error while clearing depth");
    }

    @Override
    protected void disable(GL2 gl) {
        //disable depth test if it wasnt enabled
        if (enableDepth && !wasEnabled) {
            // Only reached when enable turned the test on itself, so a depth test that was already
            // on stays on.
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
