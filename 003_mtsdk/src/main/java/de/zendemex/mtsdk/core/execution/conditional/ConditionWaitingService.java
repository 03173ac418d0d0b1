package de.zendemex.mtsdk.core.execution.conditional;

import de.zendemex.mtsdk.core.execution.AbstractExecutionService;
import de.zendemex.mtsdk.core.execution.AbstractExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.QueueItem;

public class ConditionWaitingService extends AbstractExecutionService<ConditionWaitingService> {

    final ExecutionCondition condition;

    public ConditionWaitingService(String name, ExecutionCondition condition,
                                   AbstractExecutionServiceProvider executionServiceProvider) {
        super(name, executionServiceProvider);
        this.condition = condition;
    }

    @Override
    protected void onEnqueue(QueueItem<ConditionWaitingService> queueItem) {
        getQueue().add(queueItem);
    }

    @Override
    protected boolean onDequeue(QueueItem<ConditionWaitingService> queueItem) {
        return getQueue().remove(queueItem);
    }

    @Override
    public void dispose() {

    }

    /**
     * Runs at most one queued item, and only if the condition holds. The cheap probe first avoids
     * taking an item from the queue when the condition clearly fails.
     */
    public final boolean executeOneIfConditionHolds() {
        // first, try probe the probability, that the condition will hold once we really check it.
        if (!condition.wouldProbablyHoldForOneExecution()) {
            return false;
        }
        QueueItem queueItem = getQueue().poll();
        if (queueItem == null) {
            return false;
        }
        // now, really check the condition and if it holds, run the execution.
        if (condition.holdsForOneExecution()) {
            queueItem.run();
            return true;
        }
        // put the queuitem back into the queue!
        getQueue().add(queueItem);
        return false;
    }

    /**
     * Stops at the first false: the queue is empty, or the condition no longer holds.
     */
    public final void executeAsLongAsConditionHolds() {
        while (executeOneIfConditionHolds()) ;
    }

    @Override
    public String toString() {
        return super.toString() + ":" + condition;
    }
}
