/*
 * Holds one packed RGB video frame in a single OpenGL texture and exposes it to fragment shaders
 * through computeColor. onNewImageData creates the texture on the first upload and then re-uploads
 * the pixels for each frame. init binds the texture to a unit for the uTex sampler. dispose
 * deletes the texture and resets the id, so the next upload starts again.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.video;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES3;
import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class RGBVideoFrameBuffer extends VideoFrameBuffer {
    /**
     * -1 means there is no texture yet. GL never hands out 0 as a texture name, so any id at or
     * below 0 triggers creation.
     */
    private int texId = -1;

    @Override
    public void init(IRendererContext context, int width, int height) {
        context.glUniform1i("uTex", context.bindTexture(texId));
    }

    @Override
    public void dispose() {
        final GLContext context = getGlContext();
        final GL gl = context.getGL();
        final int[] textures = new int[]{texId};
        gl.glDeleteTextures(1, textures, 0);
        texId = -1;
    }

    @Override
    public String getFragmentShaderFunction() {
        return "uniform sampler2D uTex;\n" +
                "vec4 computeColor (vec2 texCoord)\n" +
                "{\n" +
                "	return texture2D (uTex, texCoord); \n" +
                "}";
    }

    @Override
    protected void onNewImageData(GL gl) {
        if (this.texId <= 0) {
            final int[] textures = new int[1];
            gl.glGenTextures(1, textures, 0);
            this.texId = textures[0];
            gl.glBindTexture(GL.GL_TEXTURE_2D, this.texId);
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
        } else {
            gl.glBindTexture(GL.GL_TEXTURE_2D, this.texId);
        }
        RawVideoFrame.RGBDataBuffer dataBuffer = frame.getRGBDataBuffer();
        // Row length is counted in pixels of 3 bytes each: a line size of 3840 bytes gives 1280,
        // so any padding after a narrower frame's pixels is skipped.
        gl.glPixelStorei(GL2ES3.GL_UNPACK_ROW_LENGTH, dataBuffer.getLineSize() / 3);
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, dataBuffer.getAlignment());
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0,
                GL.GL_RGB8, width, height,
                0,
                GL.GL_RGB,
                GL.GL_UNSIGNED_BYTE,
                dataBuffer.getBuffer());
        // Unbinding leaves no texture bound for the GL code that runs afterwards.
        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
    }

}
