package de.zendemex.mtsdk.core.pipeline;

import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.logging.Logger;

/**
 * Schedules the execution of StagePipeline objects
 * according to their priority
 */
public class StagePipelineScheduler {
	
	private static final Logger log = Logger.getLogger(StagePipelineScheduler.class.getName());
	
	/**
	 * Guards queue, running and couldNotScheduleSince; every method touching them synchronizes on
	 * this object.
	 */
	private final Object lock = new Object();
	private final PriorityQueue<ScheduledPipeline> queue = new PriorityQueue<ScheduledPipeline>();
	private List<ScheduledPipeline> running = new LinkedList<ScheduledPipeline>();	
	private int maxTasks = 20;
	private boolean reportNewTaskWarning = false;
	private int reportNewTaskCount = 0;
	private static final int MAX_REPORT_NEW_TASK_COUNT = 30;	
	/**
	 * -1 means no saturation is being timed. Otherwise it holds the time in millis when running
	 * was first found full.
	 */
	private long couldNotScheduleSince = -1;
	private static final int REPORT_COULD_NOT_SCHEDULE_MILLIS = 1000 * 60 * 3; // after waiting three minutes
	
	/**
	 * Create a new StagePipeline scheduler, which runs at most maxTasks pipelines in parallel
	 * and logs an error when tasks could not be scheduled for a longer time
	 * @param maxTasks - maximum number of tasks that should be run in parallel
	 */
	public StagePipelineScheduler(int maxTasks) {
		this.maxTasks = maxTasks;
	}
	
	/**
	 * Schedule a stage pipeline for execution with priority 0.
	 * It is activated when other tasks with higher priorities terminate.
	 * @param pipeline the StagePipeline to schedule for execution
	 * @return ScheduledPipeline which can be used to change the priority at a later stage
	 */
	public ScheduledPipeline schedule(StagePipeline pipeline) {
		return schedule(pipeline, 0);
	}
	
	/**
	 * Schedule a stage pipeline for execution with the given priority.
	 * It is activated when other tasks with higher priorities terminate.
	 * @param pipeline the StagePipeline to schedule for execution
	 * @param priority initial priority
	 * @return ScheduledPipeline which can be used to change the priority at a later stage
	 */
	public ScheduledPipeline schedule(StagePipeline pipeline, int priority) {
		ScheduledPipeline s = new ScheduledPipeline(this, pipeline, priority);
		synchronized(lock) {
			queue.add(s);
		}
		// Starts queued pipelines at once if fewer than maxTasks are running.
		runTasks();
		// reportNewTaskWarning is set once the running list has emptied. At most 30 warnings are
		// logged, then one final notice; after that the count is 31 and both branches stay silent.
		synchronized(lock) {
			if (reportNewTaskWarning && reportNewTaskCount < MAX_REPORT_NEW_TASK_COUNT) {
				log.warning("New task scheduled, after all tasks where run. May be a reuse of results failure in " + pipeline.toString());
				reportNewTaskCount++;
			} else if (reportNewTaskCount == MAX_REPORT_NEW_TASK_COUNT) {
				reportNewTaskCount++;
				log.warning("Max reports (" + reportNewTaskCount + ") reached, no further warnings!");
			}
		}
		return s;
	}
	
	private void runTasks() {
		synchronized(lock) {
			while (running.size() < maxTasks) {
				// Any free slot clears the timestamp, so the three-minute timer only measures
				// uninterrupted saturation.
				couldNotScheduleSince = -1;
				ScheduledPipeline s = queue.poll();
				if (s == null) break;
				running.add(s);
				// Non-negative priorities are enqueued on the CPU service as FOREGROUND, negative
				// ones as BACKGROUND.
				GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(s.priority >= 0 ? Priority.FOREGROUND : Priority.BACKGROUND, s);
			}
			
			if (running.size() >= maxTasks) {
				// dt is meaningless while couldNotScheduleSince is -1; the condition below checks
				// for that first.
				long dt = System.currentTimeMillis()-couldNotScheduleSince;				
				if (couldNotScheduleSince!=-1 && dt > REPORT_COULD_NOT_SCHEDULE_MILLIS) {
					log.severe("Max running tasks reached (" + maxTasks + "). Could not schedule tasks for " + (dt/1000/60) 
							+ " minutes. Running tasks: " + runningTasksAsString());					
					// Restarting the timer repeats the error at most once every three minutes
					// while saturation lasts.
					couldNotScheduleSince = System.currentTimeMillis(); // schedule next logging entry
				}
				if (couldNotScheduleSince == -1) {
					couldNotScheduleSince = System.currentTimeMillis();
				}
			}
		}
	}
	
	private String runningTasksAsString() {
		StringBuilder b = new StringBuilder();
		for (ScheduledPipeline t : running) {
			StagePipeline p = t.pipeline.get();
			b.append(p==null ? "null" : p.toString());
			b.append("\n");
		}
		return b.toString();
	}
	
	private void updateTaskPriority(ScheduledPipeline pipeline) {
		synchronized(lock) {
			// PriorityQueue does not reorder on key changes, so the entry is removed and re-added
			// under its new priority. Pipelines already running are not in the queue and are left
			// alone.
			if (queue.remove(pipeline)) queue.add(pipeline);
		}	
	}
	
	private void finishedTask(ScheduledPipeline pipeline) {
		synchronized(lock) {			
			running.remove(pipeline);
			if (running.size() == 0)
				reportNewTaskWarning = true;
			// Re-entering lock in runTasks is fine because synchronized is reentrant.
			runTasks();
		}
	}
	
	public static class ScheduledPipeline implements SimpleTask, Comparable<ScheduledPipeline>, StagePipeline.StagePipelineListener {
		private final StagePipelineScheduler scheduler;
		/**
		 * Weak reference, so the scheduler does not keep the pipeline alive; run only frees the
		 * running slot if it is already collected.
		 */
		final WeakReference<StagePipeline> pipeline;
		int priority;
		private ScheduledPipeline(StagePipelineScheduler scheduler, StagePipeline pipeline, int priority) {
			this.scheduler = scheduler;
			this.pipeline = new WeakReference<StagePipeline>(pipeline);
			this.priority = priority;
			// Listening for finish and failure is what frees this pipeline's running slot.
			pipeline.addStagePipelineListener(this);
		}
		
		public void run(ThreadPoolPriorityExecutionService runningExecution) {
			StagePipeline pipeline = this.pipeline.get();
			if (pipeline!=null) pipeline.run();
			else scheduler.finishedTask(this);
		}
		public int compareTo(ScheduledPipeline o) {
			// we want the highest priority first
			return o.priority-priority;
		}
		public boolean onPipelineFailed(StagePipeline pipeline) {
			scheduler.finishedTask(this);
			return true;
		}
		public boolean onPipelineFinished(StagePipeline pipeline) {
			scheduler.finishedTask(this);
			return true;
		}
		
		/**
		 * Change scheduling priority of task.
		 * @param priority new priority
		 */
		public void setPriority(int priority) {
			synchronized(scheduler.lock) {
				if (this.priority != priority) {
					// Assigned before the update so that re-insertion sorts by the new value.
					this.priority = priority;
					scheduler.updateTaskPriority(this);
				}
			}
		}
		
		public int getPriority() {
			return priority;
		}
	}
}
