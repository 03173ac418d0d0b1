package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GLContext;

/**
 * A GLBackgroundExecutionService uses an own thread with its own {@link GLContext} as lower priority in
 * background to excute {@link GLTask}s.
 *
 * <b>Important!</b>
 * Even if the supplied implementation runs in background you have to take care that you don't borrow to much
 * cpu or gpu time from one thread. Otherwise there will be strange behaviours.
 *
 */
public interface GLBackgroundExecutionService {

  /**
   * Runs glTask with glContext current. With waitTillFinished true, the caller expects to block
   * until the task has run.
   */
  void enqueu(GLContext glContext, GLTask glTask, boolean waitTillFinished);

}
