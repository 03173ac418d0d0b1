package de.zendemex.mtsdk.core.execution;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Self-typed parameter, so a task is typed with the concrete service that runs it.
 */
public abstract class AbstractExecutionService<E extends AbstractExecutionService<E>> implements ExecutionService<E> {
	
	/**
	 * Source of ids for queue items, giving an ordering among tasks
	 * with the same priority level.
	 */
	private final AtomicLong queueItemIdCounter = new AtomicLong(0);

	/**
	 * Number of pending queue items. Whenever it drops to <code>0</code>, all threads
	 * waiting in {@link #waitForAllTasksCompleted()} are notified.
	 */
	private final AtomicInteger queueItemCounter = new AtomicInteger(0);	
	private final PriorityBlockingQueue<QueueItem<E>> queue = new PriorityBlockingQueue<QueueItem<E>>();
	private final String name;
	private final ExecutionServiceProvider executionServiceProvider;

	public AbstractExecutionService(String name, ExecutionServiceProvider executionServiceProvider) {
		this.name = name;
		this.executionServiceProvider = executionServiceProvider;
	}
	
	protected BlockingQueue<QueueItem<E>> getQueue() {
		return queue;
	}

	@Override
	public final TaskRemoteControl enqueue(int priority, Task<E> task) {
		QueueItem<E> queueItem = acquireQueueItem(priority, task);
		onEnqueue(queueItem);
		return queueItem;
	}
	
	@Override
	public boolean dequeue(Task<E> task) {
		// Matches by identity. Only the first item whose onDequeue succeeds is released.
		for (QueueItem<E> q: queue) {
			if (q.getTask() == task) {
				if (onDequeue(q)) {
					releaseQueueItem(q);
					return true;
				}
			}
		}		
		return false;
	}
	
	/**
	 * Called for enqueue after the {@link QueueItem} was acquired.
	 * @param queueItem the queueItem to enqueue
	 */
	protected abstract void onEnqueue(QueueItem<E> queueItem);
	
	/**
	 * @param queueItem the queueItem to dequeue
	 * @return whether the queueItem was dequeued
	 */
	protected abstract boolean onDequeue(QueueItem<E> queueItem);
	
	/**
	 * Every acquire must be paired with exactly one releaseQueueItem. Otherwise the counter never
	 * reaches 0 and waitForAllTasksCompleted blocks forever.
	 */
	final QueueItem<E> acquireQueueItem(int priority, Task<E> task) {
		queueItemCounter.incrementAndGet();
		return new QueueItem<E>((E) this, queueItemIdCounter.getAndIncrement(), priority, task);
	}
	
	final void releaseQueueItem(QueueItem<E> queueItem) {
		// Notifies only on the transition to 0. notifyAll must hold the counter's monitor.
		if (queueItemCounter.decrementAndGet() == 0) {
			synchronized (queueItemCounter) {
				queueItemCounter.notifyAll();
			}
		}
	}

	@Override
	public int getPendingTasksCount() {
		return queueItemCounter.get();
	}
	
	@Override
	public final void waitForAllTasksCompleted() throws InterruptedException {
		if (queueItemCounter.get() <= 0) {
			return;
		}
		// The temporary increment keeps the count at 1 or more until the lock is held. Any drop to
		// 0 is then seen by the decrement below, and a releasing thread cannot notify between the
		// check and wait().
		queueItemCounter.incrementAndGet();
		synchronized (queueItemCounter) {
			if (queueItemCounter.decrementAndGet() == 0) {
				return;
			}
			while (queueItemCounter.get() > 0) {
				queueItemCounter.wait();
			}
		}
	}
	
	@Override
	public boolean isEmpty() {
		return getPendingTasksCount() == 0;
	}

	@Override
	public ExecutionServiceProvider getExecutionServiceProvider() {
		return executionServiceProvider;
	}

	public String getName() {
		return name;
	}

	public static interface PriorityControl {
		void setPriority(int priority);
		int getPriority();
	}
	
}
