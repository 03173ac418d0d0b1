/*
 * Describes one cached file: its source name and URI, the cache file and its name, the lookup key,
 * the source timestamp and optional properties. It also carries a link that DataCache uses to
 * chain entries of the same source.
 */
package de.zendemex.mtsdk.core.cache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;

public class DataCacheEntry {
	final String sourceName;
	final String cachename;
	final URI source;
	final File cache;
	final long timestamp;
	final String key;
	
	HashMap<String, String> properties;
	/**
	 * Next older entry for the same source name, maintained by DataCache's insert and remove.
	 */
	DataCacheEntry next;

	public DataCacheEntry(String sourceName, URI source, String cachename, File cache,
	    String key, long timestamp, HashMap<String, String> properties) {
		this.sourceName = sourceName;
		this.cachename = cachename;
		this.source = source;
		this.cache = cache;
		this.key = key;
		this.timestamp = timestamp;
		this.properties = properties;
	}

	/**
	 * Opens the cache file with a 4096-byte buffer. A missing file surfaces as an unchecked
	 * RuntimeException.
	 */
	public InputStream getInputStream() {
		try {
			return new BufferedInputStream(new FileInputStream(cache), 0x1000);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public String getSourceName() {
  	return sourceName;
  }

	public String getCachename() {
  	return cachename;
  }

	public URI getSource() {
  	return source;
  }

	public File getCache() {
  	return cache;
  }

	public long getTimestamp() {
  	return timestamp;
  }

	public String getKey() {
  	return key;
  }

	public HashMap<String, String> getProperties() {
  	return properties;
  }

	public DataCacheEntry getNext() {
  	return next;
  }
	
	/**
	 * Returns null when the entry has no properties map, instead of failing.
	 */
	public String getProperty(String key) {
		return properties != null ? properties.get(key) : null;
	}
}
