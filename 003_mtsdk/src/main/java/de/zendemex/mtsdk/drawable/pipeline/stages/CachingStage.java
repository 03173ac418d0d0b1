/*
 * Passes data through unchanged while mirroring it in the data cache. init loads an entry under a
 * key and source that CacheUtils derives from the stage, and holds it through a soft reference so
 * memory pressure can drop it. When no cached copy is held, process queues a lowest-priority CPU
 * task that writes the input back, and getResult prefers the cached copy.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.cache.DataCache;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.CachableData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.CacheUtils;

import java.lang.ref.SoftReference;
import java.net.URI;

/**
 * simple cache implementation, which reads data from the data cache and writes processed data back to it
 */
public class CachingStage<T extends CachableData> extends CPUStage<T, T> {
	private URI source;
	private String key;
	private SoftReference<T> cache;

	private String getKey() {
		if (key == null) {
			key = CacheUtils.getKey(this);
		}
		return key;
	}

	private URI getSource() {
		if (source == null) {
			source = CacheUtils.getSource(this);
		}
		return source;
	}

	private DataCache dataCache;

	@Override
	protected void init(DataCache dataCache) {
		super.init(dataCache);
		this.dataCache = dataCache;
		readCache();
	}

	@Override
	protected boolean isReady() {
		return cache != null && cache.get() != null;
	}

	private void readCache() {
		// Reads the data cache only when nothing is held or the soft reference was cleared;
		// entries without data are ignored.
		if (cache == null || cache.get() == null) {
			final CachableData data = CacheUtils.readCachableData(dataCache, getSource(), getKey());
			if (data != null && data.hasData()) {
				cache = new SoftReference<T>((T) data);
			}

		}
	}

	@Override
	protected T process(final T input) throws StageException {
		// read cache
		if (input == null) {
			readCache();
		}

		// cache not available
		if (cache == null || cache.get() == null) {
			// The write runs later on the CPU service at lowest priority, so process returns at
			// once; the task captures the input.
			GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(Priority.LOWEST, new SimpleTask() {

				@Override
				public void run(ThreadPoolPriorityExecutionService runningExecution) {
					CacheUtils.writeCachableData(dataCache, getSource(), getKey(), input);
				}
			});
		}
		return input;
	}

	@Override
	public T getResult() {
		return cache != null && cache.get() != null ? cache.get() : super.getResult();
	}
}
