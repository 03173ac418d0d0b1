/*
 * Package-private callback for registering and unregistering a TimeSliceGLPriorityExecutionService
 * against a GL context.
 */
package de.zendemex.mtsdk.core.execution;

import com.jogamp.opengl.GLContext;

interface GLContextListener {
	void registerGLContextExecutionService(GLContext glContext, TimeSliceGLPriorityExecutionService timeSliceGLPriorityExecutionService);
	void unregisterGLContextExecutionService(GLContext glContext, TimeSliceGLPriorityExecutionService timeSliceGLPriorityExecutionService);
}
