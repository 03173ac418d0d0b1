/*
 * Draws a primitive given a vertical-flip flag and the frame size.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL2;

public interface PrimRenderer {

    public void renderPrim(GL2 gl, boolean flipVertical, int width, int height);

}
