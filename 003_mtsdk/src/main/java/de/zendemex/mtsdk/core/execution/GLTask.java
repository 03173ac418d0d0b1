package de.zendemex.mtsdk.core.execution;

/**
 * A task to be run by a {@link GLPriorityExecutionService}.
 */
public interface GLTask extends Task<GLPriorityExecutionService> {
	
	/**
	 * Does whatever it wants to do and then return.
	 * 
	 * @param executionService 
	 */
	@Override
	void run(GLPriorityExecutionService executionService);

}
