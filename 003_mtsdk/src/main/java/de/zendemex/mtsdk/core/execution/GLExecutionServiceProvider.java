/*
 * Looks up the GL priority execution service for a given GL context.
 */
package de.zendemex.mtsdk.core.execution;

import com.jogamp.opengl.GLContext;

public interface GLExecutionServiceProvider {

	GLPriorityExecutionService getGLExecutionService(GLContext glContext);
	
}
