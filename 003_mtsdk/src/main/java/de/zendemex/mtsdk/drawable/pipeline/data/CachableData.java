package de.zendemex.mtsdk.drawable.pipeline.data;

import de.zendemex.mtsdk.core.pipeline.Data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Data class that can be cached via the DataCache.
 */
public abstract class CachableData extends Data {

	/**
	 * Creates a new data container.
	 * 
	 * @param debugName
	 *            A name that identifies this data object
	 */
	public CachableData(String debugName) {
		// A subclass must read back exactly the bytes its writeToCache produced, in the same
		// order, since both sides share one stream format.
		super(debugName);
	}

	/**
	 * Read the data once the current data is being read from disk.
	 * 
	 * @param in Input stream to read from.
	 * @throws IOException general I/O exception
	 */
	public abstract void readFromCache(InputStream in) throws IOException;

	/**
	 * Write the data to disk, so it can be read the next time it is requested by this object. readFromCache() should be able to restore the object
	 * from disk. At least the method DataCacheUtils.readData() should be able to create a dummy buffer that can be used for the writeToCache()
	 * method.
	 * 
	 * @param out Output stream to write data to.
	 * @throws IOException general I/O exception
	 */
	public abstract void writeToCache(OutputStream out) throws IOException;

}
