/*
 * Uploads one video frame's pixels into the given frame texture with the given GL.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;

import de.zendemex.jvideo.RawVideoFrame;

public interface TextureUpdater {

    public void updateTexture(GL gl, RawVideoFrame videoFrame, AbstractFrameTexture texture);

}
