/*
 * Ties the release of GL resources to the reference count. When the count of an element that holds
 * data reaches zero, disposal is queued as a background task on the GL execution service for its
 * context, and a later rise in the count cancels it. The pending task and its handle are shared
 * state, guarded by this object's monitor.
 */
package de.zendemex.mtsdk.core.pipeline;

import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GLTask;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.TaskRemoteControl;

public abstract class GLData extends Data {

	private final GLContext glContext;
	private TaskRemoteControl disposeControl;
	private GLTask disposeTask;

	public GLData(String debugName, GLContext glContext) {
		super(debugName);
		this.glContext = glContext;
	}

	@Override
	protected final synchronized void onRefCountChanged(int refCount) {
		if (hasData()) {
			if (refCount == 0) {
				disposeTask = new GLTask() {
					@Override
					public void run(GLPriorityExecutionService runningExecution) {
						synchronized (GLData.this) {
							// A task that was replaced or cancelled while it waited for the
							// monitor finds a different task or none here, so it exits without
							// disposing.
							if (disposeTask != this) {
								return;
							}
							disposeTask = null;
							disposeControl = null;
							onDispose(glContext);
						}
					}
				};
				disposeControl = GlobalExecutionServiceProvider.getInstance().getGLExecutionService(glContext).enqueue(Priority.BACKGROUND, disposeTask);
			} else {
				// A rise only cancels a disposal that is still pending. With none queued, nothing
				// happens.
				if (disposeControl != null) {
					disposeControl.remove();
					disposeControl = null;
					disposeTask = null;
				}
			}
		}
	}

	protected abstract void onDispose(GLContext context);

}
