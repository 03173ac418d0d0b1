/*
 * Manages the life of one OpenGL renderbuffer behind a framebuffer attachment. setup creates the
 * renderbuffer on its first call, and deletes and recreates it when the requested size differs
 * from the stored one; dispose deletes it. The subclass builds the FramebufferAttachment in
 * createAttachment. An id of -1 means no renderbuffer exists, and modCount rises on every create
 * and every delete, so a caller can tell that the attachment has changed.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public abstract class RenderbufferAttachment extends Attachment {
    private int renderbufferId = -1;
    private int renderbufferWidth = -1;
    private int renderbufferHeight = -1;
    private FramebufferAttachment attachment;
    private int modCount = 0;

    @Override
    protected final void setup(GL2 gl, int width, int height) {
        // A size change deletes the old renderbuffer and sets the id to -1, so the next block
        // recreates it. Example: after setup(800, 600), a call to setup(1024, 768) raises modCount
        // by two.
        if (this.renderbufferId != -1 && (this.renderbufferWidth != width || this.renderbufferHeight != height)) {
            this.renderbufferId = deleteRenderbufferId(gl, this.renderbufferId);
            ErrorUtils.checkError(gl, "Framebuffer: Error while deleting renderbuffer id");
            this.modCount++;
        }

        if (this.renderbufferId == -1) {
            // create
            this.renderbufferId = generateRenderbufferId(gl);
            this.attachment = createAttachment(gl, this.renderbufferId, width, height);
            // The size is stored only after createAttachment, so it always describes the live
            // renderbuffer for the next size comparison.
            this.renderbufferWidth = width;
            this.renderbufferHeight = height;
            this.modCount++;
        }
    }

    @Override
    protected void dispose(GL2 gl) {
        if (this.renderbufferId != -1) {
            this.renderbufferId = deleteRenderbufferId(gl, this.renderbufferId);
            ErrorUtils.checkError(gl, "Framebuffer: Error while deleting renderbuffer id");
            this.modCount++;
        }
        // Cleared even when nothing was allocated, so getAttachment returns null after dispose.
        this.attachment = null;
    }

    @Override
    protected FramebufferAttachment getAttachment() {
        return this.attachment;
    }

    @Override
    public int getModCount() {
        return this.modCount;
    }

    protected abstract FramebufferAttachment createAttachment(GL2 gl, int renderbufferId, int width, int height);

    protected static int generateRenderbufferId(GL gl) {
        int[] ids = new int[1];
        gl.glGenRenderbuffers(1, ids, 0);
        return ids[0];
    }

    protected static int deleteRenderbufferId(GL gl, int renderbufferId) {
        gl.glDeleteRenderbuffers(1, new int[]{renderbufferId}, 0);
        // Always returns -1, so a caller can assign the result straight back to its id field.
        return -1;
    }
}
