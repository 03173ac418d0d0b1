/*
 * Runs queued GL tasks inside the display callbacks of a GLAutoDrawable, so they execute on the
 * thread that draws it. The drawable's init and dispose callbacks keep the executor's context and
 * the registry's context-to-service mapping in step. Once the executor is disposed, the next
 * callback removes the listener instead of doing work.
 */
package de.zendemex.mtsdk.core.execution;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;

import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PassiveTimeSliceGLExecutor extends TimeSliceGLExecutor {
    private final static Logger log = Logger.getLogger(PassiveTimeSliceGLExecutor.class.getCanonicalName());
  public PassiveTimeSliceGLExecutor(BlockingQueue<Runnable> taskQueue, GLAutoDrawable glAutoDrawable, final GLContextListener registry, final TimeSliceGLPriorityExecutionService executionService) {
    super(glAutoDrawable.getContext(), taskQueue);
    glAutoDrawable.addGLEventListener(new GLEventListener() {

      public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        if (disposed) {
          deregister(drawable);
          return;
        }
      }

      public void init(GLAutoDrawable glAutoDrawable) {
        if (disposed) {
          deregister(glAutoDrawable);
          return;
        }
        // The drawable may get a new context on each init, so the weak reference is replaced and
        // the new context is mapped to this service.
        setGLContext(glAutoDrawable.getContext());
        registry.registerGLContextExecutionService(glAutoDrawable.getContext(), executionService);
      }

      public void dispose(GLAutoDrawable glAutoDrawable) {
        if (disposed) {
          deregister(glAutoDrawable);
          return;
        }
        // Clearing the context makes execute drop new tasks until the next init.
        setGLContext(null);
        registry.unregisterGLContextExecutionService(glAutoDrawable.getContext(), executionService);
      }

      public void display(GLAutoDrawable glAutoDrawable) {
        if (disposed) {
          deregister(glAutoDrawable);
          return;
        }
        runTimeSlice();
      }

      private void deregister(GLAutoDrawable glAutoDrawable) {
        glAutoDrawable.removeGLEventListener(this);
      }
    });
  }

  /**
   * Holds a task handed back by the last slice, which happens only when no context was available,
   * so it is retried on the next display.
   */
  private Runnable task = null;

  private void runTimeSlice() {
    if (log.isLoggable(Level.FINER)) {
      log.finer("running passive GL executor time slice");
    }
    this.task = runAsMuchTasksAsPossibleInMaxTaskBlockTime(task);
  }

}
