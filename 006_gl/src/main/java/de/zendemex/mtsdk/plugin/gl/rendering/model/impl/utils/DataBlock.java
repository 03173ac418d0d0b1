/*
 * Stores one vector of sampleSize numbers for each index in a contiguous range starting at
 * baseIdx, flattened into a single primitive buffer that the subclasses provide. Index idx maps to
 * buffer offset (idx-baseIdx)*sampleSize, and sampleIdx selects a value within that vector.
 * capacity counts indices, not buffer elements. size is one past the highest index written,
 * relative to baseIdx. serialize writes a four-int header and then the subclass buffer, and
 * deserialize reads them back in the same order.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl.utils;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DataBlock
{
	/**
	 * capacity and size are counted in indices; the buffer holds capacity*sampleSize elements.
	 */
	int baseIdx, sampleSize, capacity, size;
	
	/**
	 * Leaves every field at zero so that deserialize can fill them.
	 */
	DataBlock()
	{
		
	}
	
	public DataBlock(int baseIdx, int sampleSize, int capacity)
	{
		this.baseIdx = baseIdx;
		this.sampleSize = sampleSize;
		this.capacity = capacity;
	}
	
	protected abstract double readBuffer(int ptr);
	protected abstract void writeBuffer(int ptr, double data);
	protected abstract void readBuffer(int ptr, double[] data, int length);
	protected abstract void writeBuffer(int ptr, double[] data, int length);
	protected abstract void expandBuffer(int capacity);
	
	public void set(int idx, int sampleIdx, double value)
	{
		// Example: with baseIdx 4096 and sampleSize 3, idx 4098 with sampleIdx 1 gives ptr 6 and
		// buffer element 7.
		int ptr = (idx-baseIdx)*sampleSize;
		writeBuffer(ptr+sampleIdx, value);
		// size only grows, and it jumps past any skipped indices: writing idx 4098 into an empty
		// block at 4096 sets size to 3.
		size = Math.max(idx-baseIdx+1, size);
	}
	
	public double get(int idx, int sampleIdx)
	{
		int ptr = (idx-baseIdx)*sampleSize;
		return readBuffer(ptr+sampleIdx);
	}
	
	public void get(int idx, double[] data)
	{
		int ptr = (idx-baseIdx)*sampleSize;
		// Copies sampleSize values into data starting at data[0].
		readBuffer(ptr, data, sampleSize);
	}
	
	public void set(int idx, double[] data)
	{
		int ptr = (idx-baseIdx)*sampleSize;
		writeBuffer(ptr, data, sampleSize);
		size = Math.max(idx-baseIdx+1, size);
	}
	
	public void expand(int newCapacity)
	{
		assert capacity < newCapacity;
		// Subclasses receive an element count, so the index capacity is multiplied by sampleSize
		// here.
		expandBuffer(newCapacity*sampleSize);
		capacity = newCapacity;
	}
	
	public void serialize(OutputStream out) throws IOException
	{
		DataCacheUtils.writeInt32(out, baseIdx);
		DataCacheUtils.writeInt32(out, capacity);
		DataCacheUtils.writeInt32(out, sampleSize);
		DataCacheUtils.writeInt32(out, size);
		serializeBuffer(out);
	}
	
	public void deserialize(InputStream in) throws IOException
	{
		// The fields must be read in the order serialize wrote them; deserializeBuffer then relies
		// on capacity and sampleSize being set.
		baseIdx = DataCacheUtils.readInt32(in);
		capacity = DataCacheUtils.readInt32(in);
		sampleSize = DataCacheUtils.readInt32(in);
		size = DataCacheUtils.readInt32(in);
		deserializeBuffer(in);
	}
	
	protected abstract void serializeBuffer(OutputStream out) throws IOException;
	protected abstract void deserializeBuffer(InputStream in) throws IOException;
}
