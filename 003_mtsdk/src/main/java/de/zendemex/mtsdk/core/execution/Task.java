package de.zendemex.mtsdk.core.execution;

/**
 * E fixes which kind of service a task runs on. That service is passed back to run().
 */
public interface Task<E extends ExecutionService<?>> {

    /**
     * Carries out the task
     * @param executionService  The ExecutionService that executes this Task on a thread
     */
    public void run(E executionService);

}
