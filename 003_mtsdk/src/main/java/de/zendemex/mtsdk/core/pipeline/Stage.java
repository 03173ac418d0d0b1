/*
 * Base for one processing step that turns an input data object into an output on a chosen
 * execution service. load stores the GL context and queues a background task, which runs
 * processStage. processStage reuses the softly cached result while it still has data and otherwise
 * calls process. nextTask then hands a non-null output to the next stage under the same context.
 * Stages form a doubly linked chain through mPrevious and mNext, init must run before load, and
 * two stages count as equal when their class and parameters match.
 */
package de.zendemex.mtsdk.core.pipeline;

import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.core.cache.DataCache;
import de.zendemex.mtsdk.core.execution.ExecutionService;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.Task;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Stage<IN extends Data, OUT extends Data, EXECUTION_SERVICE extends ExecutionService<EXECUTION_SERVICE>> extends RefCountedElement
{

	private static final Logger log = Logger.getLogger(Stage.class.getName());

	Stage<?, IN, ?> mPrevious;
	Stage<OUT, ?, ?> mNext;
	IN mInput;
	/**
	 * Held softly, so the JVM may drop the result under memory pressure; getResult then yields
	 * null and the stage processes again.
	 */
	SoftReference<OUT> mResultCache;
	GLContext mGLContext;
	private final Object[] mParams;
	private boolean init;

	public Stage(Object... params)
	{
		mParams = params;
	}

	public Stage()
	{
		mParams = new Object[0];
	}

	protected void init(DataCache cache) {
		init = true;
	}

	protected boolean isReady() {
		return mInput != null && mInput.hasData();
	}

	public void load(GLContext glContext) {
		load(glContext, mInput);
	}

	public void load(GLContext glContext, final IN dataInput) {
		// Checked only when assertions are enabled; StagePipeline.run calls init on a stage before
		// loading it.
		assert (init);
		mGLContext = glContext;
		queue(dataInput);
	}

	private void queue(final IN dataInput) {
		Task<EXECUTION_SERVICE> task = new Task<EXECUTION_SERVICE>() {
			@Override
			public void run(EXECUTION_SERVICE runningExecution) {
				executeTask(dataInput, runningExecution);
			}
		};
		getExecutionService().enqueue(Priority.BACKGROUND, task);
	}

	void executeTask(final IN dataInput, EXECUTION_SERVICE runningExecution) {
		// A null output, as returned after a caught failure, stops the chain at this stage.
		nextTask(processStage(dataInput), runningExecution);
	}

	void nextTask(OUT dataOutput, EXECUTION_SERVICE runningExecution) {
		if (dataOutput != null && mNext != null) {
			// The next stage inherits this context before it is queued, so the whole chain runs
			// against one context.
			mNext.mGLContext = mGLContext;
			mNext.queue(dataOutput);
		}
	}

	synchronized OUT processStage(IN input) {
		OUT result = getResult();
		if (result == null || !result.hasData()) {
			long time = System.currentTimeMillis();
			// Missing or empty input is an error only when no usable cached result exists.
			if (input == null || !input.hasData()) {
				throw new IllegalArgumentException();
			}
			try {
				result = process(input);
			} catch (StageException e) {
				log.severe("Processing exception (" + e + ") \n\twith input: " + input);
				e.printStackTrace();
				// Failures are logged and turned into null, so nextTask queues nothing further.
				return null;
			} catch (Throwable e) {
				log.severe("Uncaught exception (" + e + ") \n\twith input: " + input);
				e.printStackTrace();
				return null;
			}
			if (log.isLoggable(Level.FINE)) {
				log.fine("Process Stage: " + this.getClass().getSimpleName() + " took " + (System.currentTimeMillis() - time) + "ms (" + this.hashCode() + ")");
			}
			// An empty result is rejected rather than cached, so a later call never mistakes it
			// for a cache hit.
			if (result == null || !result.hasData()) {
				throw new IllegalArgumentException("Process stage " + getClass().getName() + "\n\tdid not return data for input: " + input);
			}

			mResultCache = new SoftReference<OUT>(result);
		} else {
			// Subclasses learn of cache hits here; StagePipelineItem uses this to report the stage
			// as finished.
			onHadCache(result);
		}
		return result;
	}

	protected void onHadCache(Data result) {
	}

	protected abstract OUT process(IN input) throws StageException;

	protected abstract EXECUTION_SERVICE getExecutionService();

	protected GLContext getGLContext() {
		return mGLContext;
	}

	public Stage<IN, OUT, EXECUTION_SERVICE> setInput(IN input) {
		mInput = input;
		return this;
	}

	public IN getInput() {
		return mInput;
	}

	public synchronized OUT getResult() {
		return mResultCache != null ? mResultCache.get() : null;
	}

	public <T extends Stage<?, IN, ?>> T setPrevious(T previous) {
		// Links both directions, so getPrevious on the other stage stays consistent with this one.
		mPrevious = previous;
		if (mPrevious != null) {
			mPrevious.mNext = this;
		}
		return previous;
	}

	public <T extends Stage<OUT, ?, ?>> T setNext(T next) {
		mNext = next;
		if (mNext != null) {
			mNext.mPrevious = this;
		}
		return next;
	}

	public Stage<?, IN, ?> getPrevious() {
		return mPrevious;
	}

	public Stage<OUT, ?, ?> getNext() {
		return mNext;
	}

	public Object[] getParams() {
		return mParams;
	}

	public boolean equalsStage(Stage<?, ?, ?> stage) {
		// Parameter arrays are compared element by element, so two instances of one class built
		// with equal params count as the same step.
		return this.getClass() == stage.getClass() && Arrays.equals(mParams, stage.mParams);
	}

	public StagePipelineItem<IN, OUT, EXECUTION_SERVICE> createPipelineItem(StagePipeline pipeline) {
		return new StagePipelineItem<IN, OUT, EXECUTION_SERVICE>(pipeline, this);
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append(this.getClass().getSimpleName());
		b.append("(");
		String comma = "";
		if(null != mInput) {
			b.append("input: ");
			b.append(mInput.getDebugName());
			b.append(", ");
		}
		b.append("params: ");
		for(Object p : mParams) {
			b.append(comma);
			b.append(p);
			comma = ",";
		}
		b.append(")");
		return b.toString();
	}
}
