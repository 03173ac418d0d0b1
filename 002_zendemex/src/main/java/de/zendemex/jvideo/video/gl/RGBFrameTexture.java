/*
 * Frame texture uploaded from three unsigned bytes per pixel as GL_RGB into a GL_RGB8 texture; it
 * is created without a buffer, which the updater supplies later, and reports a pixel stride of 3.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.texture.TextureData;

class RGBFrameTexture extends AbstractFrameTexture {

    public RGBFrameTexture(String debugName, TextureUpdater textureUpdater) {
        super(debugName, textureUpdater);
    }

    @Override
	protected void createTextureData(int width, int height) {
		textureData = new TextureData(GLProfile.getDefault(), GL.GL_RGB8, width, height, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE,
            false, false, false, null, null);
	}

	@Override
    public int getPixelStride() {
        return 3;
    }

}
