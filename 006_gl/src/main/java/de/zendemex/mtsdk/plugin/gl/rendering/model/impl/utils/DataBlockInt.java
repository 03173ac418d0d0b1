/*
 * Backs a DataBlock with an int array, converting each double written to int and widening each
 * stored int back to double on read. Serialization writes 4 big-endian bytes per value and rejects
 * a stored byte count that does not match capacity*sampleSize*4.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl.utils;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataBlockInt extends DataBlock
{
	/**
	 * Holds capacity*sampleSize values stored as ints.
	 */
	int[] buffer;

	public DataBlockInt()
	{
		
	}
	
	public DataBlockInt(int baseIdx, int sampleSize, int capacity)
	{
		super(baseIdx, sampleSize, capacity);
		buffer = new int[capacity*sampleSize];
	}

	@Override
	protected double readBuffer(int ptr)
	{
		return buffer[ptr];
	}
	
	@Override
	protected void writeBuffer(int ptr, double data)
	{
		// Java's (int) cast truncates toward zero, turns NaN into 0 and clamps out-of-range
		// values, so 2.9 is stored as 2.
		buffer[ptr] = (int)data;
	}
	
	@Override
	protected void readBuffer(int ptr, double[] data, int length)
	{
		for(int i=0; i<length; i++)
			data[i] = buffer[ptr+i];
	}
	
	@Override
	protected void writeBuffer(int ptr, double[] data, int length)
	{
		for(int i=0; i<length; i++)
			buffer[ptr+i] = (int)data[i];
	}

	@Override
	protected void expandBuffer(int capacity)
	{
		// Grows the buffer and zero-fills the new slots while keeping the existing values.
		this.buffer = Arrays.copyOf(buffer, capacity);
	}
	
	@Override
	protected void serializeBuffer(OutputStream out) throws IOException
	{
		byte[] byteBuffer = new byte[buffer.length*4];
		ByteBuffer b = ByteBuffer.wrap(byteBuffer);
		b.asIntBuffer().put(buffer);
		DataCacheUtils.writeBytes(out, byteBuffer);
	}

	@Override
	protected void deserializeBuffer(InputStream in) throws IOException
	{
		byte[] byteBuffer = DataCacheUtils.readBytes(in);
		// Computed in long arithmetic so that an oversized header is rejected instead of
		// overflowing.
		if(capacity < 0 || sampleSize < 0 || (long)capacity*sampleSize*4 != byteBuffer.length)
			throw new IOException("Invalid data block size");
		buffer = new int[capacity*sampleSize];
		ByteBuffer.wrap(byteBuffer).asIntBuffer().get(buffer);
	}
}
