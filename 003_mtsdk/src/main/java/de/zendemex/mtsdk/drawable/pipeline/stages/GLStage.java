/*
 * Base for stages that run on a GL execution service. The global provider is asked for the service
 * tied to the stage's own GL context, so each context gets its own service.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.pipeline.Data;
import de.zendemex.mtsdk.core.pipeline.Stage;

/**
 * Base implementation of a stage, which should be executed in {@link GLPriorityExecutionService} context
 */
public abstract class GLStage<IN extends Data, OUT extends Data> extends Stage<IN, OUT, GLPriorityExecutionService> {
	public GLStage() {
		super();
	}

	public GLStage(Object... params) {
		super(params);
	}

	@Override
	protected GLPriorityExecutionService getExecutionService() {
		return GlobalExecutionServiceProvider.getInstance().getGLExecutionService(getGLContext());
	}
}
