package de.zendemex.mtsdk.drawable.pipeline.stages.utils;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLException;

import de.zendemex.mtsdk.drawable.pipeline.stages.MipMapsRendererStage;

import java.nio.Buffer;
import java.util.logging.Logger;

/**
 * the texture utils contain helper methods to create textures and generate mip maps for them
 */
public class TextureUtils {

    /**
     * create a new texture from a buffer with specified width and height. The format of the texture can be specified
     * by internalFormat, imageType and dataType. mipmaps param specifys if mipmaps should be generated for the texture
     *
     * @param gl    the gl context
     * @param input the data for the texture
     * @param internalFormat the internal format of the texture
     * @param imageType the image type of the texture
     * @param dataType the data type of the texture
     * @param width the width of the texture
     * @param height the height of the texture
     * @param mipmaps generate mipmaps for the texture
     * @return the texture id
     */
    public static int createTexture(GL2 gl, Buffer input, int internalFormat, int imageType, int dataType, int width, int height, boolean mipmaps){
        // Mipmaps are built only after level 0 has been uploaded, because glGenerateMipmap derives
        // them from it.
        int  id = createTexture(gl, input, internalFormat, imageType, dataType, width, height);
        if(mipmaps) generateMipMaps(gl, id);
        return id;
    }

    /**
     * create a new texture from a buffer with specified width and height. The format of the texture can be specified
     * by internalFormat, imageType and dataType.
     *
     * @param gl    the gl context
     * @param imageBuffer the data for the texture
     * @param internalFormat the internal format of the texture
     * @param imageType the image type of the texture
     * @param dataType the data type of the texture
     * @param width the width of the texture
     * @param height the height of the texture
     * @return the texture id
     */
    public static int createTexture(GL2 gl, Buffer imageBuffer, int internalFormat, int imageType, int dataType, int width, int height)
    {
        // Setting the row length to the width means the buffer rows must be tightly packed, with
        // no padding between rows.
        final int rowLength = width;

        // largest power of two up to 8 that divides the width
        int alignment = 8;
        // Example: width 12 fails 8 and passes 4, so the alignment is 4. An odd width ends at 1. A
        // width of 0 keeps 8.
        while((width % alignment) != 0)
            alignment = alignment / 2;

        int slot = -1;

        // Saves the pixel store state; the pop below restores it, so the caller's unpack settings
        // are unchanged afterwards.
        gl.glPushClientAttrib(GL2.GL_CLIENT_PIXEL_STORE_BIT);

        int ids[] = new int[1];
        gl.glGenTextures(1, ids, 0);
        slot = ids[0];

        gl.glBindTexture(GL.GL_TEXTURE_2D, slot);
        gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, alignment);
        gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH, rowLength);

        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, imageType, dataType, imageBuffer);

        // Defaults are linear filtering and clamp to edge. Callers that need nearest sampling
        // rebind the texture and override these.
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);

        gl.glPopClientAttrib();

        // The new texture is still bound to GL_TEXTURE_2D on return; the pop restores only pixel
        // store state.
        return slot;
    }

    /** are mipmaps supported by the gl implementation */
    private static boolean mipMapsSupported = true;

    /**
     * After the first GLException the static flag turns mipmaps off for all later calls, which
     * then do nothing.
     */
    public static void generateMipMaps(GL2 gl, int textureId){
        if(mipMapsSupported) {
            try {
                gl.glBindTexture(GL2.GL_TEXTURE_2D, textureId);
                gl.glGenerateMipmap(GL2.GL_TEXTURE_2D);
                gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_LINEAR_MIPMAP_LINEAR);
                gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);
            } catch (GLException e) {
                Logger.getLogger(MipMapsRendererStage.class.getPackage().getName()).config("mip map generation failed: " + e);
                mipMapsSupported = false;
            }
        }
    }

    public static int generateTextureId(GL gl) {
        int[] i = new int[1];
        gl.glGenTextures(1, i, 0);
        return i[0];
    }

    /**
     * Deletes the texture and always returns -1.
     */
    public static int deleteTextureId(GL gl, int id) {
        gl.glDeleteTextures(1, new int[]{id}, 0);
        return -1;
    }
}
