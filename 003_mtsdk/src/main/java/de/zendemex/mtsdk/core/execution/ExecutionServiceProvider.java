/*
 * Declares lookups for the execution service of each ServiceType, with a dedicated getter for each
 * of the three types, plus a condition-waiting service looked up per condition, a shared uncaught
 * exception handler, and whole-provider dispose and awaitJobsExhaustion.
 */
package de.zendemex.mtsdk.core.execution;

import de.zendemex.mtsdk.core.execution.conditional.ConditionWaitingService;
import de.zendemex.mtsdk.core.execution.conditional.ExecutionCondition;

/**
 * Defining all services available to execute tasks of {@link ServiceType}. 
 *
 */
@SuppressWarnings("rawtypes")
public interface ExecutionServiceProvider {
	
	public enum ServiceType {
		CPU("CPU execution service"),
		LOCAL_STORAGE("local storage execution service"),
		DOWNLOAD("download service");
		
		/**
		 * Human-readable label returned by getName; the enum constant name stays the identifier.
		 */
		private final String name;
		
		private ServiceType(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	}
	
	@SuppressWarnings("unchecked")
	ExecutionService getCPUExecutionService();
	@SuppressWarnings("unchecked")
	ExecutionService getLocalStorageExecutionService();
	@SuppressWarnings("unchecked")
	ExecutionService getDownloadExecutionService();
	
	/**
	 * @param executionServiceType
	 * @return the execution service for the given type
	 */
	@SuppressWarnings("unchecked")
	ExecutionService getExecutionService(ServiceType executionServiceType);
	
	ConditionWaitingService getConditionWaitingService(ExecutionCondition condition);
	
	Thread.UncaughtExceptionHandler getUncaughtExceptionHandler();
	
	/**
	 * Returns the handler it replaces, as AbstractExecutionServiceProvider implements it.
	 */
	Thread.UncaughtExceptionHandler setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler);

	/**
	 * Disposes the ExecutionServiceProvider.
	 */
	void dispose();
	
	void awaitJobsExhaustion() throws InterruptedException;
	
}
