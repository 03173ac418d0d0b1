/*
 * Creates daemon threads named by the factory name plus a running count, so name "pool" gives
 * "pool 0", then "pool 1". Each thread routes uncaught exceptions through one shared delegating
 * handler.
 */
package de.zendemex.mtsdk.core.execution;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutionThreadFactory implements ThreadFactory {
	
	private final String name;
	private final ExecutionServiceProvider executionServiceProvider;
	private AtomicInteger threadCount = new AtomicInteger();
	private final Thread.UncaughtExceptionHandler delegatingUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// Looked up per exception, so a handler set on the provider after threads exist still
			// applies; falls back to the JVM default handler, then to printing the trace.
			Thread.UncaughtExceptionHandler uncaughtExceptionHandler = executionServiceProvider.getUncaughtExceptionHandler();
			if (uncaughtExceptionHandler == null) {
				uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			}
			if (uncaughtExceptionHandler == null) {
				e.printStackTrace();
			} else {
				uncaughtExceptionHandler.uncaughtException(t, e);
			}
		}
	};
	
	public ExecutionThreadFactory(String name, ExecutionServiceProvider executionServiceProvider) {
		this.name = name;
		this.executionServiceProvider = executionServiceProvider;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setName(name + " " + threadCount.getAndIncrement());
		t.setDaemon(true);
		t.setUncaughtExceptionHandler(delegatingUncaughtExceptionHandler);
		return t;
	}
}
