package de.zendemex.mtsdk.core.execution;

/**
 * Allows to control the {@link Task} priority and to remove the task from the task priority queue.
 */
public interface TaskRemoteControl extends AbstractExecutionService.PriorityControl {
    
    /**
     * Removes the corresponding {@link Task} from the task queue.
     *
     * @return false: the Task was already started or already removed from the queue -> nothing to do.<br>
     *         true: The Task was not yet started.
     * @see ExecutionService
     */
    public boolean remove();
    
}
