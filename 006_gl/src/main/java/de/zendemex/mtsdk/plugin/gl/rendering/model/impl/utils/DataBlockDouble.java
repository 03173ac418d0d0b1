/*
 * Backs a DataBlock with a double array, so values pass through without conversion. The array
 * holds capacity*sampleSize elements and is written out as 8 bytes per value. ByteBuffer uses
 * big-endian order by default. Deserialization checks the byte length against the header that the
 * base class has already read.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl.utils;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataBlockDouble extends DataBlock
{
	/**
	 * Holds capacity*sampleSize values in index-major order.
	 */
	double[] buffer;
	
	DataBlockDouble()
	{
		
	}
	
	public DataBlockDouble(int baseIdx, int sampleSize, int capacity)
	{
		super(baseIdx, sampleSize, capacity);
		buffer = new double[capacity*sampleSize];
	}
	
	@Override
	protected double readBuffer(int ptr)
	{
		return buffer[ptr];
	}
	
	@Override
	protected void writeBuffer(int ptr, double data)
	{
		buffer[ptr] = data;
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
			buffer[ptr+i] = data[i];
	}
	
	@Override
	protected void expandBuffer(int capacity)
	{
		// Arrays.copyOf keeps the existing values and fills the new tail with 0.0.
		this.buffer = Arrays.copyOf(buffer, capacity);
	}

	@Override
	protected void serializeBuffer(OutputStream out) throws IOException
	{
		// Serializes the whole buffer, including slots beyond size that were never written.
		byte[] byteBuffer = new byte[buffer.length*8];
		ByteBuffer b = ByteBuffer.wrap(byteBuffer);
		b.asDoubleBuffer().put(buffer);
		DataCacheUtils.writeBytes(out, byteBuffer);
	}

	@Override
	protected void deserializeBuffer(InputStream in) throws IOException
	{
		byte[] byteBuffer = DataCacheUtils.readBytes(in);
		// The size is checked in long arithmetic so a large header cannot overflow. Example:
		// capacity 4096 and sampleSize 3 require 98304 bytes.
		if(capacity < 0 || sampleSize < 0 || (long)capacity*sampleSize*8 != byteBuffer.length)
			throw new IOException("Invalid data block size");
		buffer = new double[capacity*sampleSize];
		ByteBuffer.wrap(byteBuffer).asDoubleBuffer().get(buffer);
	}
}
