/*
 * Frame texture holding one unsigned byte per pixel as a GL_LUMINANCE image, used for single image
 * planes; its texture data starts with no buffer, and plane updaters multiply the width by its
 * stride of 1 when checking line sizes.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.texture.TextureData;

class MonochromeFrameTexture extends AbstractFrameTexture {

    public MonochromeFrameTexture(String debugName, TextureUpdater textureUpdater) {
        super(debugName, textureUpdater);
    }

    @Override
	protected void createTextureData(int width, int height) {
    	textureData = new TextureData(GLProfile.getDefault(), GL.GL_LUMINANCE, width, height, 0, GL.GL_LUMINANCE, GL.GL_UNSIGNED_BYTE,
            false, false, false, null, null);
	}

    @Override
    public int getPixelStride() {
        return 1;
    }

}
