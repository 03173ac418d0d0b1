/*
 * Fixes the generic queue service's self type for GL tasks and requires subclasses to expose their
 * GL context.
 */
package de.zendemex.mtsdk.core.execution;

import com.jogamp.opengl.GLContext;

public abstract class GLPriorityExecutionService extends AbstractExecutionService<GLPriorityExecutionService> {

	public GLPriorityExecutionService(String name, ExecutionServiceProvider executionServiceProvider) {
		super(name, executionServiceProvider);
	}
	
	public abstract GLContext getGLContext();
	
}
