/*
 * Chains stage wrappers into a pipeline, schedules it and keeps its final output as a
 * reference-counted dependant. execute hands the pipeline to the scheduler once. run then walks
 * back from the last stage to the latest one whose input is ready and loads from there. Each
 * wrapper reports back through onStageFinished or onStageFailed. Finishing the last stage stores
 * the result, clears the schedule handle and notifies listeners, and the result is released when
 * the pipeline's own count drops to zero.
 */
package de.zendemex.mtsdk.core.pipeline;

import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.core.cache.DataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * StagePipeline is a connected list of {@link Stage}s which can be executed in the pipeline.
 * <p>
 * Example:
 *
 * <pre>
 *  +-------+                      +-------+
 *  | Stage |---> StagePipeline ---|Result |
 *  +-------+                      +-------+
 *
 *                   or
 *
 *  +-------+       +-------+       +-------+       +-------+
 *  |Stage 0|------>|Stage 1|------>|Stage 2|------>|Result |
 *  +-------+       +-------+       +-------+       +-------+
 * </pre>
 *
 * @see Stage
 * @see StagePipelineItem
 */
public class StagePipeline extends RefCountedElement {

	/**
	 * Returning true from either callback unregisters the listener after that notification.
	 */
	public interface StagePipelineListener {
		boolean onPipelineFailed(StagePipeline pipeline);

		boolean onPipelineFinished(StagePipeline pipeline);
	}

	StagePipelineItem<?, ?, ?> mFirstStage;
	StagePipelineItem<?, ?, ?> mLastStage;

	private final StagePipelineScheduler scheduler;
	private final DataCache cache;
	/**
	 * Non-null while the pipeline waits or runs; execute uses it to avoid scheduling twice, and
	 * priority changes are forwarded to it.
	 */
	private StagePipelineScheduler.ScheduledPipeline scheduledPipeline;

	private final List<StagePipelineListener> mListeners = new ArrayList<StagePipelineListener>();

	private GLContext glContext;
	private Data result;
	private int priority = 0;


	public StagePipeline(StagePipelineScheduler scheduler, DataCache cache) {
		this.scheduler = scheduler;
		this.cache = cache;
	}

	/**
	 * Add a stage to the pipeline<br>
	 * Returns a reference of the pipeline itself so we can chain method calls, e.g.:
	 *
	 * <pre>
	 * pipeline.addStage(stage0).addStage(stage1);
	 * </pre>
	 *
	 * @param stage the stage to add
	 * @return reference of the pipeline itself, so further stages can be added
	 */
	public StagePipeline addStage(Stage<?, ?, ?> stage) {
		addStage(stage.createPipelineItem(this));
		return this;
	}

	/**
	 * Walks forward from firstStage, wrapping each stage. It stops at the end of the chain or at
	 * the stage whose previous link is lastStage, so lastStage is the last one added.
	 */
	public StagePipeline addStages(Stage<?, ?, ?> firstStage, Stage<?, ?, ?> lastStage) {
		Stage<?, ?, ?> stage = firstStage;
		do {
			addStage(stage);
			stage = stage.getNext();
		} while (stage != null && (stage.getPrevious() != lastStage));
		return this;
	}

	/**
	 * Add a stage to the end of the pipeline.
	 *
	 * @param stage Adds a stage to the end of the pipeline
	 */
	private void addStage(StagePipelineItem<?, ?, ?> stage) {
		if (mFirstStage == null) {
			mFirstStage = stage;
			mLastStage = stage;
		} else {
			//This List has to be mended to have proper cascading entries
			StageUtils.setStageNext(mLastStage, stage);
			StageUtils.setStagePrevious(stage, mLastStage);
			mLastStage = stage;
		}
	}

	public void execute(GLContext glContext) {
		// A pipeline that already holds a result notifies its listeners at once without
		// scheduling.
		if (hasResult()) {
			notifyPipelineFinished();
			return;
		}

		if (scheduledPipeline != null) {
			return;
		}

		this.glContext = glContext;

		scheduledPipeline = scheduler.schedule(this, priority);
	}

	void run() {
		// Searches backward for the latest stage whose input is ready, calling init on each stage
		// it visits, so work resumes after the stages that are already done.
		Stage<?, ?, ?> stage = mLastStage;
		while (stage != null) {
			stage.init(cache);
			if (stage.isReady()) {
				break;
			}
			stage = stage.getPrevious();
		}
		if (stage != null) {
			// A last stage that already holds a result completes the pipeline directly, with no
			// work queued.
			if (stage == mLastStage && stage.getResult() != null) {
				onStageFinished(mLastStage, mLastStage.getResult());
			} else {
				stage.load(glContext);
			}
		} else {
			// No stage was ready, so loading starts at the first stage with its own stored input;
			// every stage has been initialised by the loop.
			mFirstStage.load(glContext);
		}
	}

	public Data getResult() {
		return result;
	}

	public boolean hasResult() {
		return result != null;
	}

	@Override
	protected void onRefCountChanged(int refCount) {
		super.onRefCountChanged(refCount);
		// Dropping the last reference detaches the result and removes the count this pipeline had
		// added to it.
		if (refCount == 0 && result != null) {
			removeDependant(result);
			result = null;
		}
	}

	protected void onStageFailed(StagePipelineItem<?, ?, ?> stage) {
		scheduledPipeline = null;
		notifyPipelineFailed();
	}

	protected void onStageFinished(StagePipelineItem<?, ?, ?> stage, Data result) {
		// Results of intermediate stages are ignored; only the last stage completes the pipeline.
		// Its result is read from the stage and added as a dependant, so it gains this pipeline's
		// current count.
		if (stage == mLastStage) {
			this.result = mLastStage.getResult();
			addDependant(this.result);
			scheduledPipeline = null;
			notifyPipelineFinished();
		}
	}

	private void notifyPipelineFailed() {
		// Listeners are iterated over a copy, so a callback can remove listeners without
		// disturbing the loop.
		StagePipelineListener[] listeners = getListeners();
		if (listeners != null) {
			for (StagePipelineListener l : listeners) {
				if (l.onPipelineFailed(this)) {
					removeStagePipelineListener(l);
				}
			}
		}
	}

	private void notifyPipelineFinished() {
		StagePipelineListener[] listeners = getListeners();
		if (listeners != null) {
			for (StagePipelineListener l : listeners) {
				if (l.onPipelineFinished(this)) {
					removeStagePipelineListener(l);
				}
			}
		}
	}

	public void incPriority() {
		updatePriority(+1);
	}

	public void incPriority(int delta) {
		updatePriority(delta);
	}

	public void decPriority() {
		updatePriority(-1);
	}

	public void decPriority(int delta) {
		updatePriority(-delta);
	}

	private void updatePriority(int delta) {
		priority += delta;
		// While scheduled, a change is pushed to the scheduler; otherwise the new value is used by
		// the next execute.
		if (scheduledPipeline != null) {
			scheduledPipeline.setPriority(priority);
		}
	}

	public int getPriority() {
		return priority;
	}

	private StagePipelineListener[] getListeners() {
		StagePipelineListener[] listeners = null;
		synchronized (mListeners) {

			if (!mListeners.isEmpty()) {
				listeners = mListeners.toArray(new StagePipelineListener[mListeners.size()]);
			}
		}
		return listeners;
	}

	public void addStagePipelineListener(StagePipelineListener l) {
		synchronized (mListeners) {
			mListeners.add(l);
		}
	}

	public void removeStagePipelineListener(StagePipelineListener l) {
		synchronized (mListeners) {
			mListeners.remove(l);
		}
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(this.getClass().getSimpleName());
		b.append(": ");
		Stage<?, ?, ?> s = mFirstStage;
		while (s != null) {
			// Pipeline entries are wrappers, and printing the wrapped stage shows its input and
			// parameters.
			if (s instanceof StagePipelineItem) {
				b.append(((StagePipelineItem<?, ?, ?>) s).getStage().toString());
			} else {
				b.append(s.toString());
			}
			if (s.getNext() != null) {
				b.append(", ");
			}
			s = s.getNext();
		}
		return b.toString();
	}
}
