/*
 * Color texture attachment: createAttachment allocates an empty 2D texture of the chosen internal
 * format and data type and wraps it in a ColorTextureAttachment, and clear fills it with the
 * stored RGBA value. enable and disable have no GL state to switch. Format, type and clear color
 * are plain properties, read when the texture is created or cleared.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.util.gl.ColorTextureAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public class ColorAttachment extends TextureAttachment {

    /**
     * Pairs each sized internal format with the base format that glTexImage2D needs alongside it;
     * for example, RG16F passes GL_RG16F as the internal format and GL_RG as the pixel format.
     */
    public enum TextureInternalFormat{
        R8(GL2.GL_R8, GL2.GL_RED),
        R16(GL2.GL_R16, GL2.GL_RED),
        R16F(GL2.GL_R16F, GL2.GL_RED),
        R32F(GL2.GL_R32F, GL2.GL_RED),
        RG8(GL2.GL_RG8, GL2.GL_RG),
        RG16(GL2.GL_RG16, GL2.GL_RG),
        RG16F(GL2.GL_RG16F, GL2.GL_RG),
        RG32F(GL2.GL_RG32F, GL2.GL_RG),
        RGB8(GL2.GL_RGB8, GL2.GL_RGB),
        RGB16(GL2.GL_RGB16, GL2.GL_RGB),
        RGB16F(GL2.GL_RGB16F, GL2.GL_RGB),
        RGB32F(GL2.GL_RGB32F, GL2.GL_RGB),
        RGBA8(GL2.GL_RGBA8, GL2.GL_RGBA),
        RGBA16(GL2.GL_RGBA16, GL2.GL_RGBA),
        RGBA16F(GL2.GL_RGBA16F, GL2.GL_RGBA),
        RGBA32F(GL2.GL_RGBA32F, GL2.GL_RGBA);

        public final int format;
        public final int base;
        TextureInternalFormat(int format, int base) {
            this.format = format;
            this.base = base;
        }
    }

    /**
     * Pixel data type handed to glTexImage2D; since no pixel data is uploaded, it only has to form
     * a valid combination with the base format.
     */
    public enum TextureDataType {
        BYTE(GL2.GL_BYTE),
        UNSIGNED_BYTE(GL2.GL_UNSIGNED_BYTE),
        SHORT(GL2.GL_SHORT),
        UNSIGNED_SHORT(GL2.GL_UNSIGNED_SHORT),
        INT(GL2.GL_INT),
        UNSIGNED_INT(GL2.GL_UNSIGNED_INT),
        FLOAT(GL2.GL_FLOAT);

        private final int type;
        TextureDataType(int type) {
            this.type = type;
        }
    }

    /**
     * Clear color in red, green, blue, alpha order, defaulting to transparent black; the array is
     * passed to glClearBufferfv as is, so the setters take effect on the next clear.
     */
    private final float clearRGBA[] = new float[]{0f, 0f, 0f, 0f};

    private TextureInternalFormat internalFormat = TextureInternalFormat.RGBA8;
    private TextureDataType dataType = TextureDataType.UNSIGNED_BYTE;

    @Override
    protected FramebufferAttachment createAttachment(GL2 gl, int textureId, int width, int height) {
        ColorTextureAttachment attachment = new ColorTextureAttachment();
        attachment.setTexture(GL2.GL_TEXTURE_2D, textureId);

        // The texture is bound only while its parameters and storage are set, and it is unbound at
        // the end so the binding is left at zero.
        gl.glBindTexture(GL2.GL_TEXTURE_2D, textureId);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, textureFiltering.filtering);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, textureFiltering.filtering);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D , GL2.GL_TEXTURE_WRAP_S,GL2.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL2.GL_TEXTURE_2D , GL2.GL_TEXTURE_WRAP_T,GL2.GL_CLAMP_TO_EDGE);
        // A null data pointer allocates width by height texels without uploading anything, so the
        // contents are undefined until the texture is cleared or rendered to.
        gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, internalFormat.format, width, height, 0, internalFormat.base, dataType.type, null);
        gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);

        return attachment;
    }

    @Override
    protected void enable(GL2 gl) {
    }

    @Override
    protected void clear(GL2 gl) {
        // The attachment point value is used as the draw buffer index, so the buffer that gets
        // cleared is the one at that index in the current draw buffer setup.
        gl.glClearBufferfv(GL2.GL_COLOR, getAttachment().getColorAttachmentPoint(), clearRGBA, 0);
        ErrorUtils.checkError(gl, "Framebuffer: Error while clearing color for color attachment "+getAttachment().getColorAttachmentPoint());
    }

    @Override
    protected void disable(GL2 gl) {
    }

    @Override
    protected ColorTextureAttachment getAttachment() {
        // createAttachment here only builds ColorTextureAttachment instances, which is what this
        // cast expects.
        return (ColorTextureAttachment) super.getAttachment();
    }

    public TextureDataType getDataType() {
        return dataType;
    }

    public void setDataType(TextureDataType dataType) {
        this.dataType = dataType;
    }

    public TextureInternalFormat getInternalFormat() {
        return internalFormat;
    }

    public void setInternalFormat(TextureInternalFormat internalFormat) {
        this.internalFormat = internalFormat;
    }

    public float getClearRed() {
        return clearRGBA[0];
    }

    public void setClearRed(float clearRed) {
        this.clearRGBA[0] = clearRed;
    }

    public float getClearGreen() {
        return clearRGBA[1];
    }

    public void setClearGreen(float clearGreen) {
        this.clearRGBA[1] = clearGreen;
    }

    public float getClearBlue() {
        return clearRGBA[2];
    }

    public void setClearBlue(float clearBlue) {
        this.clearRGBA[2] = clearBlue;
    }

    public float getClearAlpha() {
        return clearRGBA[3];
    }

    public void setClearAlpha(float clearAlpha) {
        this.clearRGBA[3] = clearAlpha;
    }

}
