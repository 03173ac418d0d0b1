/*
 * Named, disk-backed cache that maps a source name plus a key to a data file in its own folder.
 * Entries for one source are chained through DataCacheEntry.next, and a second map keyed by cache
 * file name decides which files survive a sync. Each put or remove marks the cache dirty and wakes
 * a daemon thread, which waits 30 seconds and then writes the index and deletes unlisted files. A
 * shutdown hook syncs once more at exit.
 */
package de.zendemex.mtsdk.core.cache;

import de.zendemex.mtsdk.core.io.FileIO;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class DataCache {

  private final static Logger log = Logger.getLogger(DataCache.class.getName());

  public static final int CACHE_VERSION = 0x01;
  
	/**
	 * One instance per name, kept for the lifetime of the process.
	 */
	private static HashMap<String, DataCache> INSTANCES = new HashMap<String, DataCache>();

	public static synchronized DataCache getInstance(String name) {
		DataCache instance = INSTANCES.get(name);

		if (instance == null) {
			instance = new DataCache(name);
			INSTANCES.put(name, instance);
		}

		return instance;
	}

	private final static File CACHE_DIRECTORY_NAME = new File(
	    FileIO.WRITABLE_APP_DATA_FOLDER, "cache");
	
	private static final String CACHE_INDEX_NAME = "cache.xml";

	private final String name;

	private final File cacheFolder;

	private final File cacheIndex;

	private final Map<String, DataCacheEntry> entriesByFilename = new HashMap<String, DataCacheEntry>();
	private final Map<String, DataCacheEntry> entriesByCachename = new HashMap<String, DataCacheEntry>();

	private volatile boolean dirty = false;
	private DataCacheThread cacheThread;

	private static class DataCacheThread extends Thread {
		private final DataCache dataCache;

		public DataCacheThread(DataCache dataCache) {
			this.dataCache = dataCache;
		}

		@Override
		public void run() {
			boolean running = true;
			try {
				// Changes made during the 30-second sleep are written by the same syncCache call.
				// The thread then waits on the cache monitor until dirty() notifies it.
				while (running) {
					if (dataCache.isDirty()) {
						sleep(30000L); // 30 seconds
						dataCache.syncCache();
					}
					synchronized (dataCache) {
						while (!dataCache.isDirty()) {
							dataCache.wait();
						}
					}
				}
			} catch (InterruptedException e) {
				// Ignore
			}
		}
	}

	private DataCache(String name) {
		this.name = name;
		this.cacheFolder = new File(CACHE_DIRECTORY_NAME, name).getAbsoluteFile();
		this.cacheFolder.mkdirs();

		this.cacheIndex = new File(cacheFolder, CACHE_INDEX_NAME);
		if (cacheIndex.exists()) {
			DataCacheReader.readCache(this, cacheIndex, cacheFolder);
		}

		// Each instance adds its own hook, so changes still inside the 30-second delay are written
		// at JVM exit.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				super.run();

				DataCache.this.syncCache();
			}
		});
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Starts a new writer thread when none exists or the last one has ended, then notifies under
	 * the same lock the thread waits on.
	 */
	private synchronized void dirty() {
		dirty = true;

		if (cacheThread == null || !cacheThread.isAlive()) {
			cacheThread = new DataCacheThread(this);
			cacheThread.setDaemon(true);
			cacheThread.start();
		}

		notifyAll();
	}

	/**
	 * A clean cache does nothing. dirty is cleared only after the index is written and unlisted
	 * files are removed.
	 */
	public synchronized void syncCache() {
		if (isDirty()) {
			DataCacheWriter.writeCache(this, cacheIndex);
			removeObsoleteCacheFiles();
			dirty = false;
		}
	}

	public synchronized DataCacheEntry get(String filename, String key) {
		return getCacheEntry(filename, key);
	}

	/**
	 * Reuses the file of an existing source/key entry; otherwise it creates a cache*.dat temp file
	 * and a new entry stamped with the source timestamp. On failure the entry is unlinked, so its
	 * file is deleted by the next sync that finds the cache dirty.
	 */
	public synchronized void put(String source, String key, InputStream data) {
		DataCacheEntry entry = getCacheEntry(source, key);
		try {
			if (entry == null) {
				URI sourceURI = URI.create(source);
				File cache = File.createTempFile("cache", ".dat", cacheFolder);

				entry = insertCacheEntry(new DataCacheEntry(source, sourceURI,
				    cache.getName(), cache, key, TimestampUtils
				        .getUriTimestamp(sourceURI), null));
			}
			FileUtils.writeData(data, entry.cache);
			dirty();
		} catch (Exception e) {
			e.printStackTrace();
			if (entry != null) {
				removeCacheEntry(entry);
			}
		}
	}

	public synchronized void remove(DataCacheEntry entry) {
		removeCacheEntry(entry);
		dirty();
	}

	/**
	 * Walks the chain for filename. key must not be null, since equals is called on it.
	 */
	private DataCacheEntry getCacheEntry(String filename, String key) {
		for (DataCacheEntry entry = entriesByFilename.get(filename); entry != null; entry = entry.next) {
			if (key.equals(entry.key))
				return entry;
		}
		return null;
	}

	/**
	 * The new entry becomes the chain head, ahead of older entries for the same source.
	 */
	DataCacheEntry insertCacheEntry(DataCacheEntry entry) {
		String key = entry.sourceName;
		DataCacheEntry prevEntry = entriesByFilename.get(key);
		if (prevEntry != null) {
			entry.next = prevEntry;
		}

		entriesByFilename.put(key, entry);
		entriesByCachename.put(entry.cachename, entry);

		return entry;
	}

	/**
	 * Unlinks the entry by identity and leaves its file on disk. The next sync deletes that file
	 * because its name is gone from entriesByCachename.
	 */
	private void removeCacheEntry(DataCacheEntry entry) {
		String key = entry.sourceName;

		entriesByCachename.remove(entry.cachename);

		DataCacheEntry currEntry = entriesByFilename.get(key);
		DataCacheEntry prevEntry = null;
		while (currEntry != null) {
			if (currEntry == entry) {
				if (prevEntry == null) {
					if (currEntry.next != null) {
						entriesByFilename.put(key, currEntry.next);
					} else {
						entriesByFilename.remove(key);
					}
				} else {
					prevEntry.next = entry.next;
				}
				return;
			}
			prevEntry = currEntry;
			currEntry = currEntry.next;
		}
	}

	private void removeObsoleteCacheFiles() {
		for (File f : cacheFolder.listFiles()) {
			if (!f.isDirectory() && !f.getName().equals(CACHE_INDEX_NAME)) {
				if (!entriesByCachename.containsKey(f.getName())) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Copies the chain heads under the lock; each chain is then walked through its next links.
	 */
	public synchronized Iterator<DataCacheEntry> iterator() {
		return new EntryIterator(new ArrayList<DataCacheEntry>(entriesByFilename.values()));
	}
	
	public static class EntryIterator implements Iterator<DataCacheEntry> {
		private final Iterator<DataCacheEntry> iterator;
		
		private DataCacheEntry current;
		
		EntryIterator(Collection<DataCacheEntry> entries) {
			this.iterator = entries.iterator();
		}

		/**
		 * hasNext moves the cursor and next only returns it, so call hasNext exactly once before
		 * each next. The cursor follows the current chain before taking the next head.
		 */
		@Override
    public boolean hasNext() {
			if (current != null && current.next != null) {
				if (current.next != null) {
					current = current.next;
				}
			} else if (iterator.hasNext()) {
				current = iterator.next();
			} else {
				current = null;
			}
			
			return current != null;
    }

		@Override
    public DataCacheEntry next() {
	    return current;
    }

		@Override
    public void remove() {
	    throw new UnsupportedOperationException();
    }
	}
}
