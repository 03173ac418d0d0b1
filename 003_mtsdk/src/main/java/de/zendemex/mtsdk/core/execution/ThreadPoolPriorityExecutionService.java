/*
 * Runs tasks on a ThreadPoolExecutor whose work queue is the service's own queue. The enqueue and
 * dequeue hooks pass items straight to the executor.
 */
package de.zendemex.mtsdk.core.execution;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolPriorityExecutionService extends AbstractExecutionService<ThreadPoolPriorityExecutionService>  {

    final ThreadPoolExecutor executor;

    public ThreadPoolPriorityExecutionService(String name, AbstractExecutionServiceProvider executionServiceProvider, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
        super(name, executionServiceProvider);
        // The raw cast lets the service's queue of QueueItems serve as the executor's queue of
        // Runnables.
        this.executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, (BlockingQueue<Runnable>) (BlockingQueue) getQueue(), new ExecutionThreadFactory(name, executionServiceProvider));
    }

    @Override
    protected void onEnqueue(QueueItem<ThreadPoolPriorityExecutionService> queueItem) {
        // While fewer than the core number of threads exist, the executor starts a new thread with
        // this item directly; after that it offers the item to the shared queue.
        executor.execute(queueItem);
    }

    @Override
    protected boolean onDequeue(QueueItem<ThreadPoolPriorityExecutionService> queueItem) {
        return executor.remove(queueItem);
    }

    /**
     * The maximum is raised first because the core size may not exceed it. Example: growing from 3
     * to 5 sets max 5, core 5, max 5; shrinking from 5 to 2 sets core 2, then max 2. Returns the
     * previous core size.
     */
    public int setPoolSize(int size) {
        int ret = executor.getCorePoolSize();
        if (size > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(size);
        }
        executor.setCorePoolSize(size);
        executor.setMaximumPoolSize(size);
        return ret;
    }

    @Override
    public void dispose() {
        executor.shutdownNow();
    }

}
