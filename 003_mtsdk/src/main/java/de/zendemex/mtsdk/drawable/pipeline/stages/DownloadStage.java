package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.pipeline.Data;
import de.zendemex.mtsdk.core.pipeline.Stage;

/**
 * Base implementation of a stage, which should be executed in the download execution service context
 */
public abstract class DownloadStage<IN extends Data, OUT extends Data> extends Stage<IN, OUT, ThreadPoolPriorityExecutionService> {

	public DownloadStage() {
		super();
	}

	public DownloadStage(Object... params) {
		super(params);
	}

	/**
	 * Subclasses run on the download service rather than on the CPU service that CPUStage uses.
	 */
	@Override
	protected ThreadPoolPriorityExecutionService getExecutionService() {
		return GlobalExecutionServiceProvider.getInstance().getDownloadExecutionService();
	}
}
