package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.pipeline.Data;
import de.zendemex.mtsdk.core.pipeline.Stage;

/**
 * Base implementation of a stage, which should be executed in the CPU execution service context
 */
public abstract class CPUStage<IN extends Data, OUT extends Data> extends Stage<IN, OUT, ThreadPoolPriorityExecutionService> {

	public CPUStage() {
		super();
	}

	/**
	 * Parameters are passed to Stage unchanged. ImageScalingStage hands over its configuration
	 * this way.
	 */
	public CPUStage(Object... params) {
		super(params);
	}

	/**
	 * Every subclass runs on the one CPU service returned by the global provider.
	 */
	@Override
	protected ThreadPoolPriorityExecutionService getExecutionService() {
		return GlobalExecutionServiceProvider.getInstance().getCPUExecutionService();
	}
}
