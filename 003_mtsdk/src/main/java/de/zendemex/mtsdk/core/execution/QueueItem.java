/*
 * Wraps a Task for a priority queue, carrying its priority, a sequence number for FIFO order
 * within one priority, and an atomically updated state so the task runs at most once. Items sort
 * highest priority first. Changing the priority takes the item out of its service's queue and puts
 * it back. After running, the item hands itself back to the service through releaseQueueItem.
 */
package de.zendemex.mtsdk.core.execution;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class QueueItem<E extends AbstractExecutionService<E>> implements TaskRemoteControl, Runnable, Comparable<QueueItem<E>> {

    /**
     * States move forward only: IDLE to RUNNING to one of the two finished states; dispose can set
     * DISPOSED from any state.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_FINISHED = 2;
    private static final int STATE_FINISHED_WITH_ERROR = 3;
    private static final int STATE_DISPOSED = 4;
    private AtomicInteger state = new AtomicInteger(STATE_IDLE);
    private int priority;
    private final Task<E> task;
    private final long seqNumber;
    private final E executionService;

    protected QueueItem(E executionService, long sequenceNumber, int priority, Task<E> task) {
        assert task != null;
        this.executionService =  executionService;
        this.seqNumber = sequenceNumber;
        this.priority = priority;
        this.task = task;
    }

    public void run() {
        if (state.get() == STATE_DISPOSED) {
            Logger.getLogger(QueueItem.class.getPackage().getName()).severe("trying to run a disposed task!");
            return;
        }
        if (state.get() == STATE_FINISHED || state.get() == STATE_FINISHED_WITH_ERROR) {
            Logger.getLogger(QueueItem.class.getPackage().getName()).severe("trying to run task twice!");
            return;
        }

        // The checks above are not atomic with this one; this compare-and-set is what stops two
        // threads that both passed them from running the task.
        if (!state.compareAndSet(STATE_IDLE, STATE_RUNNING)) {
            throw new IllegalStateException("BUG in GlobalExecutionService trying to run this job twice in parallel!");
        }
        // The flag records success without catching anything, so an exception from the task still
        // propagates after the finally block has set the state and released the item.
        boolean noError = false;
        try {
            task.run(executionService);
            noError = true;
        } finally {
            if (noError) {
                state.set(STATE_FINISHED);
            } else {
                state.set(STATE_FINISHED_WITH_ERROR);
            }
            executionService.releaseQueueItem(this);
        }
    }

    public boolean remove() {
        return executionService.dequeue(task);
    }

    @Override
    public int compareTo(QueueItem<E> o) {
        if (o == this ) {
            return 0;
        }
        if (priority > o.priority) {
            return -1;
        } else if (priority < o.priority) {
            return 1;
        } else {
            // Equal priorities fall back to the sequence number, earlier first, so distinct items
            // never compare as 0. Example: priority 10 against 5 gives -1, placing the 10 first;
            // two priority-5 items numbered 3 and 7 put 3 first.
            return seqNumber < o.seqNumber ? -1 : 1;
        }
    }

    public Task<E> getTask() {
        return task;
    }

    @Override
    public void setPriority(int priority) {
        // Only an idle item is repositioned. It is removed before the change and re-added after
        // it, because a priority queue cannot reorder an element whose key changes in place.
        if ((this.priority != priority) && (state.get() == STATE_IDLE)) {
            executionService.onDequeue(this);
            this.priority = priority;
            executionService.onEnqueue(this);
        }
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    public final E getExecutionService() {
        return executionService;
    }

    protected final long getSeqNumber() {
        return this.seqNumber;
    }

    @Override
    public String toString() {
        return "QueueItem [state=" + state + ", task=" + task + ", seqNumber=" + seqNumber + "]";
    }

    void dispose() {
        if (state.get() == STATE_DISPOSED) {
            throw new IllegalStateException("double dispose!");
        }
        state.set(STATE_DISPOSED);
    }

}
