/*
 * Manages the life of one OpenGL 2D texture behind a framebuffer attachment. setup creates the
 * texture on its first call, and deletes and recreates it when the requested size differs. dispose
 * deletes it. The subclass builds the FramebufferAttachment in createAttachment. An id of -1 means
 * no texture exists, and modCount rises on each create and delete. A filtering mode, LINEAR by
 * default, is held for subclasses to use.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public abstract class TextureAttachment extends Attachment {

    /**
     * Maps each choice to the GL constant stored in filtering, for use as a texture filter
     * parameter.
     */
    public enum TextureFiltering {
        NEAREST(GL.GL_NEAREST),
        LINEAR(GL.GL_LINEAR);

        public final int filtering;

        TextureFiltering(int filtering) {
            this.filtering = filtering;
        }
    }

    private int textureId = -1;
    private int textureWidth = -1;
    private int textureHeight = -1;
    private FramebufferAttachment attachment;
    private int modCount = 0;
    protected TextureFiltering textureFiltering = TextureFiltering.LINEAR;

    @Override
    protected final void setup(GL2 gl, int width, int height) {
        // Same rule as for the size: a mismatch deletes the texture first and sets the id to -1,
        // so the next block recreates it at the new size, and modCount rises by two in all.
        if (textureId != -1 && (textureWidth != width || textureHeight != height)) {
            textureId = deleteTextureId(gl, textureId);
            ErrorUtils.checkError(gl, "Framebuffer: Error while deleting texture id");
            modCount++;
        }

        if (textureId == -1) {
            // create
            textureId = generateTextureId(gl);
            attachment = createAttachment(gl, textureId, width, height);
            textureWidth = width;
            textureHeight = height;
            modCount++;
        }
    }

    @Override
    protected void dispose(GL2 gl) {
        if (textureId != -1) {
            textureId = deleteTextureId(gl, textureId);
            ErrorUtils.checkError(gl, "Framebuffer: Error while deleting texture id");
            modCount++;
        }
        // Cleared even when nothing was allocated, so getAttachment returns null after dispose.
        attachment = null;
    }

    protected abstract FramebufferAttachment createAttachment(GL2 gl, int textureId, int width, int height);

    /**
     * Returns -1 before the first setup and after dispose.
     */
    public final int getTextureId() {
        return textureId;
    }

    /**
     * Not final, so a subclass may report another target.
     */
    public int getTextureTarget() {
        return GL.GL_TEXTURE_2D;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public TextureFiltering getTextureFiltering() {
        return textureFiltering;
    }

    /**
     * Only stores the value. It does not touch an existing texture or modCount, and it matters
     * only where code reads textureFiltering.
     */
    public void setTextureFiltering(TextureFiltering textureFiltering) {
        this.textureFiltering = textureFiltering;
    }


    @Override
    public int getModCount() {
        return modCount;
    }

    @Override
    protected FramebufferAttachment getAttachment() {
        return attachment;
    }

    protected static int generateTextureId(GL gl) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        return ids[0];
    }

    protected static int deleteTextureId(GL gl, int textureId) {
        gl.glDeleteTextures(1, new int[]{textureId}, 0);
        // Always returns -1, so a caller can assign the result straight back to textureId.
        return -1;
    }
}
