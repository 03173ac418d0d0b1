/*
 * Executor that queues GL tasks and runs them in bounded slices of about five milliseconds,
 * leaving the caller to decide when a slice runs. The context is held weakly so the executor does
 * not keep it alive. Once the context is collected, execute drops tasks and a slice runs nothing.
 * Subclasses hook prepareTasksRunning and finishTaskRunning around each slice.
 */
package de.zendemex.mtsdk.core.execution;

import com.jogamp.opengl.GLContext;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeSliceGLExecutor implements Executor {

    private static final Logger log = Logger.getLogger(TimeSliceGLExecutor.class.getCanonicalName());

    /**
     * Slice budget; a single task that takes longer is still run to the end and is only logged.
     */
    private long maximalTaskBlockTimeMillis = 5;

    protected WeakReference<GLContext> glContextRef;

    final BlockingQueue<Runnable> taskQueue;

    /**
     * Volatile because dispose and the checks in execute and in subclass callbacks can run on
     * different threads.
     */
    volatile boolean disposed = false;

    public TimeSliceGLExecutor(GLContext glContext, BlockingQueue<Runnable> taskQueue) {
        this.taskQueue = taskQueue;
        setGLContext(glContext);
    }

    protected void setGLContext(GLContext glContext) {
        glContextRef = new WeakReference<GLContext>(glContext);
    }

    /**
     * Throws once disposed; with no live context the task is silently dropped instead of queued.
     */
    public void execute(Runnable task) {
        if (disposed) {
            throw new IllegalStateException();
        }
        GLContext glContext = glContextRef.get();
        if (glContext == null) {
            return;
        }
        taskQueue.add(task);
    }

    /**
     * Runs the carried-over task first, then polls the queue until it is empty or the budget is
     * spent. The time check comes before each poll, so a slice never takes a task it will not run,
     * and at least one task runs even if it overruns. Example: with 2 ms tasks the elapsed time
     * reads 2, 4, then 6, which exceeds 5, so the slice ends after three tasks. If preparation
     * fails, the given task is returned unchanged for the caller to retry; otherwise the result is
     * null.
     */
    protected Runnable runAsMuchTasksAsPossibleInMaxTaskBlockTime(Runnable task) {
        long start = System.currentTimeMillis();
        GLContext glContext = glContextRef.get();

        if (prepareTasksRunning(glContext)) {

            try {

                int c = 0;
                do {
                    if (task != null) {

                        c++;

                        String taskString = null;

                        if (log.isLoggable(Level.FINEST) ) {
                            taskString = task.toString();
                            log.finest("running : "+taskString);

                        }

                        try {

                            long tStart = System.currentTimeMillis();
                            task.run();

                            long tElapsed = System.currentTimeMillis() - tStart;
                            if (log.isLoggable(Level.FINEST) ) {
                                log.finest("finished after "+tElapsed+" ms : "+taskString);
                            }
                            if (tElapsed > maximalTaskBlockTimeMillis) {
                                if (log.isLoggable(Level.FINE) ) {
                                    log.fine("GL task took too long ("+tElapsed+" ms). task:"+taskString);
                                }
                            }
                        }
                        catch (Throwable e) {
                            // A failing task is printed and the slice goes on, so one bad task
                            // does not stall the rest.
                            e.printStackTrace();
                        }

                        task = null;
                    }

                    long elapsed = System.currentTimeMillis() - start;
                    if (elapsed > maximalTaskBlockTimeMillis) {
                        if (log.isLoggable(Level.FINE) ) {
                            log.fine("release GL context as max block time is over. elapsed:"+elapsed+", count:"+c);
                        }
                        return null;
                    }
                    try {
                        task = taskQueue.poll();
                    }
                    catch (Throwable e) {
                        log.severe("running GL task "+task+"failed with exception e: "+e);
                    }
                }
                while (task != null);

                return null;

            }
            finally {
                // Runs whenever preparation succeeded, even when a task or poll throws, so
                // subclasses can release whatever prepareTasksRunning acquired.
                finishTaskRunning(glContext);
            }
        }

        return task;

    }

    protected void finishTaskRunning(GLContext glContext) {
        // nothing to do by default
    }

    /**
     * The default accepts any live context; returning false skips the slice.
     */
    protected boolean prepareTasksRunning(GLContext glContext) {
        return glContext != null;
    }

    public GLContext getGLContext() {
        return glContextRef.get();
    }

    public boolean remove(Runnable task) {
        return taskQueue.remove(task);
    }

    /**
     * Only sets the flag; queued tasks stay in the queue and no thread is stopped here.
     */
    public void dispose() {
        disposed = true;
    }
}
