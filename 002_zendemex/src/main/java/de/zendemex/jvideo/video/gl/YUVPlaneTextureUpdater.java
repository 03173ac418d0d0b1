/*
 * Updates one plane of a planar YUV frame, chosen by plane index: it checks that the plane's line
 * size covers the texture width, then uploads that plane's data using the line size as row length.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;

import de.zendemex.jvideo.RawVideoFrame;

public class YUVPlaneTextureUpdater implements TextureUpdater {

    final int planeIntdex;

    public YUVPlaneTextureUpdater(int planeIndex) {
        this.planeIntdex = planeIndex;
    }

    @Override
    public void updateTexture(GL gl, RawVideoFrame videoFrame, AbstractFrameTexture texture) {
        final int rowLength = videoFrame.getYUVDataBuffer().getDataLineSize(planeIntdex);
        // A 960-wide one-byte plane needs a line size of at least 960; 992 passes, and the extra
        // bytes per row are skipped through the row length.
        if (rowLength < texture.textureData.getWidth() * texture.getPixelStride()) {
            throw new IllegalStateException("linesize of " + rowLength + " has to be equal or greater than width of " + texture.textureData.getWidth() + " x " + texture.getPixelStride() +
                " at pos " + videoFrame.getPosMicros());
        }
        texture.textureData.setBuffer(videoFrame.getYUVDataBuffer().getData(planeIntdex));
        texture.textureData.setRowLength(rowLength);
        texture.texture.updateImage(gl, texture.textureData);
    }
}
