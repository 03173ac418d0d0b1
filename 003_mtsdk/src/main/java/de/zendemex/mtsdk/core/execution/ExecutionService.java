package de.zendemex.mtsdk.core.execution;

/**
 * Self-typed, so enqueued tasks are typed with the concrete service.
 */
public interface ExecutionService<E extends ExecutionService<E>> {

	/**
	 * enqueue a task with the given priority
	 * 
	 * @param priority
	 * @param task
	 */
	TaskRemoteControl enqueue(int priority, Task<E> task);
	
	/**
	 * Removes the given task from the queue.
	 * 
	 * @param task
	 * @return whether the task was removed
	 */
	boolean dequeue(Task<E> task);
	
	String getName();
	
	int getPendingTasksCount();
	
	/**
	 * Returns at once when nothing is pending. Otherwise it blocks until the pending count reaches
	 * 0.
	 */
	void waitForAllTasksCompleted() throws InterruptedException;
	
	boolean isEmpty();
	
	void dispose();
	
	ExecutionServiceProvider getExecutionServiceProvider();

}
