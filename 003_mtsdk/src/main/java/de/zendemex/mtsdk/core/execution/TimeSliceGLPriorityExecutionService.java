/*
 * GL execution service whose tasks run through a time-slice executor that shares the service's
 * queue. One constructor drives an autonomous executor for a bare GLContext, with its own thread
 * factory and keep-alive. The other attaches a passive executor to a GLAutoDrawable, which runs
 * tasks in its display callbacks and reports context changes to the given listener.
 */
package de.zendemex.mtsdk.core.execution;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLContext;

import java.util.concurrent.BlockingQueue;

public class TimeSliceGLPriorityExecutionService extends GLPriorityExecutionService {

    private final TimeSliceGLExecutor executor;

    public TimeSliceGLPriorityExecutionService(String name, GlobalExecutionServiceProvider executionServiceProvider, long keepAliveTimeMillis, GLContext glContext) {
        super(name, executionServiceProvider);
        this.executor = new AutonomousTimeSliceGLExecutor(keepAliveTimeMillis, glContext, (BlockingQueue<Runnable>) (BlockingQueue) getQueue(), new ExecutionThreadFactory(name, executionServiceProvider));
    }


    public TimeSliceGLPriorityExecutionService(String name, GlobalExecutionServiceProvider executionServiceProvider, GLAutoDrawable glAutoDrawable, GLContextListener serviceRegistry) {
        super(name, executionServiceProvider);
        // Passing this lets the drawable's listener register this service under each new context.
        this.executor = new PassiveTimeSliceGLExecutor((BlockingQueue<Runnable>) (BlockingQueue) getQueue(), glAutoDrawable, serviceRegistry, this);
    }

    @Override
    protected void onEnqueue(QueueItem<GLPriorityExecutionService> queueItem) {
        // Adds the item to the shared queue, unless the executor is disposed (which throws) or its
        // context is gone (the item is dropped).
        executor.execute(queueItem);
    }

    @Override
    protected boolean onDequeue(QueueItem<GLPriorityExecutionService> queueItem) {
        return executor.remove(queueItem);
    }

    @Override
    public final GLContext getGLContext() {
        return executor.getGLContext();
    }

    @Override
    public void dispose() {
        executor.dispose();
    }

}
