package de.zendemex.mtsdk.core.execution;

/**
 * Task bound to a thread pool service, so run() receives the ThreadPoolPriorityExecutionService
 * directly.
 */
public interface SimpleTask extends Task<ThreadPoolPriorityExecutionService> {

    /**
     * Carries out the task
     *
     * @param executionService The ExecutionService that executes this Task on a thread
     */
    public void run(ThreadPoolPriorityExecutionService executionService);
}
