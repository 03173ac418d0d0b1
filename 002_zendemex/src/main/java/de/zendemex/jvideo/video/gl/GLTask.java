/*
 * Callback interface that runs its work with the GL object it is given.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;

public interface GLTask {
  void run(GL gl);
}
