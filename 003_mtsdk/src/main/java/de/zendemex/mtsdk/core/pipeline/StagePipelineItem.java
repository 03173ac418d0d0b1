/*
 * Wraps a stage so it can sit in a pipeline, delegating the work to the stage and reporting
 * outcomes to the pipeline. The item is what gets queued: its process calls the stage's
 * processStage, so caching happens on the stage, and then tells the pipeline the step finished or
 * failed. A cache hit reports finished through onHadCache. On first execution the pipeline's GL
 * context is copied into the stage, and a different context afterwards is rejected. Single-step
 * incRef and decRef also change the wrapped stage's count.
 */
package de.zendemex.mtsdk.core.pipeline;

import de.zendemex.mtsdk.core.cache.DataCache;
import de.zendemex.mtsdk.core.execution.ExecutionService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A StagePipelineItem wraps a {@link Stage} so it can be a member of a {@link StagePipeline}. It delegates to the wrapped stage and reports finished or failed processing to
 * the pipeline.
 *
 * @see Stage
 * @see StagePipeline
 */
public class StagePipelineItem<IN extends Data, OUT extends Data, EXECUTION_SERVICE extends ExecutionService<EXECUTION_SERVICE>> extends Stage<IN, OUT, EXECUTION_SERVICE> {

	private static final Logger log = Logger.getLogger(StagePipelineItem.class.getName());

	private final StagePipeline mPipeline;
	private final Stage<IN, OUT, EXECUTION_SERVICE> mStage;

	public StagePipelineItem(StagePipeline pipeline, Stage<IN, OUT, EXECUTION_SERVICE> stage) {
		mPipeline = pipeline;
		mStage = stage;

		// We need to update the members of the super class here that get accessed from the super class itself
		mInput = mStage.mInput;
		// Copied once at construction; later results are read through the overridden getResult
		// instead.
		mResultCache = mStage.mResultCache;

		if (mStage instanceof StagePipelineItem) {
			throw new IllegalStateException("StagePipelineItem must always delegate to the original stage");
		}
	}

	@Override
	protected void init(DataCache cache) {
		super.init(cache);
		mStage.init(cache);
	}

	@Override
	protected boolean isReady() {
		return mStage.isReady();
	}

	@Override
	protected OUT process(IN input) throws StageException {
		OUT result = null;
		try {
			result = mStage.processStage(input);
			// Exceptions from the stage, including its IllegalArgumentException for missing input
			// or empty output, become a failure report and a null result, which stops the chain.
			mPipeline.onStageFinished(this, result);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Stage failed during processing: " + mStage, e);
			mPipeline.onStageFailed(this);
		}
		return result;
	}

	@Override
	protected void onHadCache(Data result) {
		if (mPipeline.mLastStage == this) {
			// run completes a pipeline whose last stage already has a result, so a hit here on the
			// last stage is unexpected; it is still reported as finished.
			log.severe("The last stage should never have cache data, but this one had cache data: " + mStage);
		}
		mPipeline.onStageFinished(this, result);
	}

	@Override
	protected void executeTask(IN dataInput, EXECUTION_SERVICE runningExecution) {
		// Binds the stage to the pipeline's context on first use and rejects a later run under a
		// different context.
		if (mStage.mGLContext == null) {
			mStage.mGLContext = getGLContext();
		} else if (mStage.mGLContext != getGLContext()) {
			throw new IllegalStateException();
		}
		super.executeTask(dataInput, runningExecution);
	}

	@Override
	protected EXECUTION_SERVICE getExecutionService() {
		if (mStage.mGLContext == null) {
			mStage.mGLContext = getGLContext();
		} else if (mStage.mGLContext != getGLContext()) {
			throw new IllegalStateException();
		}
		return mStage.getExecutionService();
	}

	@Override
	public IN getInput() {
		return mStage.getInput();
	}

	@Override
	public OUT getResult() {
		return mStage.getResult();
	}

	@Override
	public boolean equalsStage(Stage<?, ?, ?> stage) {
		return mStage.equalsStage(stage);
	}

	public Stage<IN, OUT, EXECUTION_SERVICE> getStage() {
		return mStage;
	}

	@Override
	public StagePipelineItem<IN, OUT, EXECUTION_SERVICE> createPipelineItem(StagePipeline pipeline) {
		// Wrapping a wrapper would nest items, which the constructor rejects, so this wraps the
		// underlying stage instead.
		return mStage.createPipelineItem(pipeline);
	}

	@Override
	void incRef() {
		// Both the wrapper and the wrapped stage change count, so the stage also tracks references
		// held through pipelines.
		super.incRef();
		mStage.incRef();
	}

	@Override
	void decRef() {
		super.decRef();
		mStage.decRef();
	}
}
