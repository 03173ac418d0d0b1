/*
 * Limits how many executions run at once by checking a counter against a bound.
 * holdsForOneExecution increments first and rolls back if the new count exceeds the bound, so
 * checking and reserving happen in one atomic step; executionEnforced counts an execution without
 * checking. Each counted execution should be matched by executionFinished, which throws if the
 * count would drop below zero.
 */
package de.zendemex.mtsdk.core.execution.conditional;

import java.util.concurrent.atomic.AtomicInteger;

public class BoundedExecutionCondition implements ExecutionCondition {
    private volatile int bound;
    private final AtomicInteger count = new AtomicInteger();

    public BoundedExecutionCondition(int bound) {
        setBound(bound);
    }

    public void executionEnforced() {
        count.incrementAndGet();
    }

    @Override
    public boolean wouldProbablyHoldForOneExecution() {
        int c = count.get();
        // Only a peek: another thread may take the last slot before the real check.
        return !boundReached(c + 1, bound);
    }

    @Override
    public boolean holdsForOneExecution() {
        int c = count.incrementAndGet();
        if (boundReached(c, bound)) {
            count.decrementAndGet();
            return false;
        }
        return true;
    }

    protected boolean boundReached(int c, int bound) {
        return c > bound;
    }

    public void executionFinished() {
        if (count.decrementAndGet() < 0) {
            count.incrementAndGet();
            throw new IllegalStateException("more execution finished than started!");
        }
    }

    public int getCurrentCount() {
        return count.get();
    }

    public int getBound() {
        return bound;
    }

    public void setBound(int bound) {
        assert bound >= 0;
        this.bound = bound;
    }
}
