/*
 * Shows frames that already arrive as packed RGB, using a single RGB frame texture. createTextures
 * builds that texture with an updater that points the texture data at the frame's RGB buffer and
 * uploads it. draw binds that texture in the caller's context and hands drawing to the given
 * PrimRenderer, always asking for a vertical flip. GL errors in both paths are logged rather than
 * thrown.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.util.texture.Texture;

import de.zendemex.jvideo.PixelFormat;
import de.zendemex.jvideo.RawVideoFrame;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RGBTextureVideoFrameBuffer extends TextureVideoFrameBuffer {

    private static final Logger log = Logger.getLogger(RGBTextureVideoFrameBuffer.class.getCanonicalName());

    public RGBTextureVideoFrameBuffer(PixelFormat pixelFormat) {
		super(pixelFormat);
	}

    @Override
    protected void createTextures(GL gl) {
        texture = new RGBFrameTexture("textureBufferId = " + getId(), new TextureUpdater() {

            @Override
            public void updateTexture(GL gl, RawVideoFrame videoFrame, AbstractFrameTexture texture) {
                int textureObject = texture.texture.getTextureObject(gl);
                // Skips the upload when the name does not refer to a GL texture in this context.
                if (!gl.glIsTexture(textureObject)) {
                    log.severe("no texture:" + textureObject);
                    return;
                }

                RawVideoFrame.RGBDataBuffer rgbDataBuffer = videoFrame.getRGBDataBuffer();
                int linesize = rgbDataBuffer.getLineSize();
                assert (linesize % 3 == 0);
                // A line size of zero or less leaves the texture unchanged.
                if (linesize > 0) {
                    // The line size is in bytes, three per pixel, so it is divided to get the row
                    // length in pixels: a line size of 5760 gives 1920, and any padding past the
                    // image width is skipped.
                    texture.textureData.setRowLength(linesize / 3);
                    texture.textureData.setBuffer(rgbDataBuffer.getBuffer());
                    texture.textureData.setAlignment(rgbDataBuffer.getAlignment());
                    if (log.isLoggable(Level.FINEST)) {
                        log.finest("updateing texture: " + texture + " with videoFrame: " + videoFrame);
                    }
                    texture.texture.updateImage(gl, texture.textureData);
                    if (log.isLoggable(Level.FINEST)) {
                        log.finest("updated texture: " + texture + " with videoFrame: " + videoFrame);
                    }
                }
            }
        });
    }

    @Override
    public void draw(GL gl, PrimRenderer quadDrawer) {
        Texture tex = texture.texture;
        if (tex == null) {
            log.severe("attempted to draw without a texture!");
            return;
        }
        // The finally block pairs enable with disable, so the texture is disabled again after the
        // early return below or if rendering throws.
        tex.enable(gl);
        try {
            int textureObject = tex.getTextureObject(gl);
            if (!gl.glIsTexture(textureObject)) {
                log.severe("no texture " + textureObject);
                return;
            }
            tex.bind(gl);

            // A bind error is only logged; drawing still goes ahead.
            int error = gl.glGetError();
            if (error != GL.GL_NO_ERROR) {
                log.severe("could not bind texture. error:" + error);
            }

            quadDrawer.renderPrim(gl.getGL2(), true, getWidth(), getHeight());
        } finally {
            tex.disable(gl);

            int error = gl.glGetError();
            if (error != GL.GL_NO_ERROR) {
                log.severe("drawing finished with gl error:" + error);
            }
        }
    }

}
