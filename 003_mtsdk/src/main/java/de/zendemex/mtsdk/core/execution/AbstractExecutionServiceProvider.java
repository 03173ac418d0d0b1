/*
 * Keeps the provider-wide uncaught exception handler in an AtomicReference, so any thread can read
 * or swap it without locking; the setter returns the previous handler, null until one is set.
 */
package de.zendemex.mtsdk.core.execution;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractExecutionServiceProvider implements ExecutionServiceProvider {

	private final AtomicReference<Thread.UncaughtExceptionHandler> uncaughtExceptionHandlerRef = new AtomicReference<Thread.UncaughtExceptionHandler>();
	
	@Override
	public final Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		return uncaughtExceptionHandlerRef.get();
	}
	
	@Override
	public final Thread.UncaughtExceptionHandler setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		return uncaughtExceptionHandlerRef.getAndSet(uncaughtExceptionHandler);
	}
	
}
