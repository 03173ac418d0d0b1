/*
 * Maps int indices to vectors of dimension numbers, keeping them in a list of DataBlocks of one
 * concrete type chosen by precision. Reads go through getBlock, which matches only a block's
 * written range. Writes go through createBlock, which reuses a block, grows one, or inserts a new
 * block while keeping the array sorted by baseIdx. addData appends after the last block's written
 * end. Serialization records the block class name, precision, dimension and block count, followed
 * by each block.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl.utils;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;
import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public class DataStorage<B extends DataBlock>
{
	/**
	 * New blocks span 4096 indices, and a block grows by this amount at a time.
	 */
	private static final int BLOCK_BASE_CAPACITY = 4096;
	
	private B[] blocks;
	private DataType.Precision precision;
	private int dimension;
	private Class<B> blockClass;
	
	public static DataStorage<?> create(DataType.Precision precision, int dimension)
	{
		// Any precision other than INTEGER or DOUBLE is stored as float.
		switch(precision)
		{
			case INTEGER:
				return new DataStorage<DataBlockInt>(precision, dimension, DataBlockInt.class);
			case DOUBLE:
				return new DataStorage<DataBlockDouble>(precision, dimension, DataBlockDouble.class);
			default:
				return new DataStorage<DataBlockFloat>(precision, dimension, DataBlockFloat.class);
		}
	}
	
	public static DataStorage<?> create(InputStream in) throws IOException
	{
		// The no-argument constructor leaves every field null until deserialize fills it in.
		DataStorage<?> d = new DataStorage<DataBlock>();
		d.deserialize(in);
		return d;
	}
	
	private DataStorage()
	{
		
	}
	
	private DataStorage(DataType.Precision precision, int dimension, Class<B> blockClass)
	{
		this.precision = precision;
		this.dimension = dimension;
		this.blockClass = blockClass;
		// Array.newInstance gives the array the block class as its runtime component type, which
		// the unchecked cast needs.
		this.blocks = (B[])Array.newInstance(blockClass, 0);
	}
	
	public DataType.Precision getPrecision()
	{
		return precision;
	}
	
	public int getDimension()
	{
		return dimension;
	}
	
	private DataBlock getBlock(int index)
	{
		// Linear scan. An index inside a block's capacity but at or beyond its size counts as
		// missing here.
		for(int i=0; i<blocks.length; i++)
		{
			DataBlock b = blocks[i];
			if(b.baseIdx <= index && index < b.baseIdx+b.size)
				return b;
		}
		return null;
	}
	
	private DataBlock createBlock(int index)
	{
		int blockIdx;
		// Depends on blocks being sorted by baseIdx. Breaking at the first block that starts after
		// index leaves blockIdx at the insertion point.
		for(blockIdx=0; blockIdx<blocks.length; blockIdx++)
		{
			DataBlock b = blocks[blockIdx];
			if(index < b.baseIdx)
			{
				break;
			}else if(index < b.baseIdx+b.capacity)
			{
				// The index already fits inside this block's allocated capacity.
				return b;
			}else if(index < b.baseIdx+b.capacity+BLOCK_BASE_CAPACITY && (blockIdx >= blocks.length-1 || index < blocks[blockIdx+1].baseIdx))
			{
				// grow this block if the index lies just past its end and before the next block
				b.expand(b.capacity+BLOCK_BASE_CAPACITY);
				return b;
			}
		}
		
		// Aligns the new block to a multiple of 4096: index 10000 gives 10000/4096 = 2, so baseIdx
		// is 8192.
		int baseIdx = (int)Math.floor(index/BLOCK_BASE_CAPACITY)*BLOCK_BASE_CAPACITY;
		B b = createDataBlock(baseIdx, dimension, BLOCK_BASE_CAPACITY);
		
		blocks = Arrays.copyOf(blocks, blocks.length+1);
		// Shifts later blocks up by one so that the array stays sorted after the insertion.
		for(int i=blocks.length-1; i>blockIdx; i--)
			blocks[i] = blocks[i-1];
		
		blocks[blockIdx] = b;
		
		return b;
	}
	
	private B createDataBlock(int baseIdx, int dimension, int blockBaseCapacity)
	{
		try
		{
			// Calls the public (baseIdx, sampleSize, capacity) constructor. On failure it prints
			// the stack trace and returns null.
			Constructor<B> c = blockClass.getConstructor(int.class, int.class, int.class);
			return c.newInstance(baseIdx, dimension, blockBaseCapacity);
		} catch (NoSuchMethodException | SecurityException | InstantiationException |
				IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean hasData(int index)
	{
		DataBlock b = getBlock(index);
		// Also true for indices that a later write skipped over, because size covers the whole
		// range up to the highest index written.
		return b != null && b.baseIdx <= index && index < b.baseIdx+b.size;
	}
	
	public double getData(int index, int sampleIdx)
	{
		DataBlock b = getBlock(index);
		if(b != null && b.baseIdx <= index && index < b.baseIdx+b.size)
		{
			return b.get(index, sampleIdx);
		}else
		{
			// An index with no data reads as 0.
			return 0;
		}
	}
	
	public void setData(int index, int sampleIdx, double value)
	{
		DataBlock b = createBlock(index);
		// createBlock returns a block whose capacity covers index, growing or inserting one if
		// needed.
		if(b != null && b.baseIdx <= index && index < b.baseIdx+b.capacity)
		{
			b.set(index, sampleIdx, value);
		}
	}
	
	public boolean getData(int index, double[] data)
	{
		DataBlock b = getBlock(index);
		// Returns false and leaves data untouched when no block has written up to index.
		if(b != null && b.baseIdx <= index && index < b.baseIdx+b.capacity)
		{
			b.get(index, data);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void setData(int index, double[] data)
	{
		DataBlock b = createBlock(index);
		// Writes dimension values from data, so data must hold at least that many.
		b.set(index, data);
	}
	
	public int addData(double[] data)
	{
		// Appends after the last block, which has the highest baseIdx. An empty storage starts at
		// index 0. Example: a last block with baseIdx 4096 and size 10 yields 4106.
		DataBlock b = blocks.length > 0 ? blocks[blocks.length-1] : createBlock(0);
		int idx = b.baseIdx+b.size;
		setData(idx, data);
		return idx;
	}
	
	public void serialize(OutputStream out) throws IOException
	{
		// The class name goes first so that deserialize can choose the block type before reading
		// any blocks.
		DataCacheUtils.writeString(out, blockClass.getName());
		DataCacheUtils.writeString(out, precision.name());
		DataCacheUtils.writeInt8(out, dimension);
		// Dimension and block count are each written as a single byte through writeInt8.
		DataCacheUtils.writeInt8(out, blocks.length);
		
		for(B b : blocks)
			b.serialize(out);
	}
	
	@SuppressWarnings("unchecked")
	public void deserialize(InputStream in) throws IOException
	{
		// blockClassForName accepts only the three block classes and throws IOException for any
		// other name.
		this.blockClass = (Class<B>)blockClassForName(DataCacheUtils.readString(in));
		this.precision = DataType.Precision.valueOf(DataCacheUtils.readString(in));
		this.dimension = DataCacheUtils.readInt8(in);
		
		int blockCount = DataCacheUtils.readInt8(in);
		this.blocks = (B[])Array.newInstance(blockClass, blockCount);
		
		try
		{
			// getDeclaredConstructor also finds the package-private no-argument constructor of
			// DataBlockDouble.
			Constructor<B> c = blockClass.getDeclaredConstructor();
			
			for(int i=0; i<blockCount; i++)
			{
				blocks[i] = c.newInstance();
				blocks[i].deserialize(in);
			}
		} catch (Exception e)
		{
			// Reflection failures and IOExceptions from block deserialization are both rethrown
			// unchecked here.
			throw new RuntimeException(e);
		}
	}
	
	private static Class<? extends DataBlock> blockClassForName(String name) throws IOException
	{
		if(DataBlockInt.class.getName().equals(name))
			return DataBlockInt.class;
		if(DataBlockDouble.class.getName().equals(name))
			return DataBlockDouble.class;
		if(DataBlockFloat.class.getName().equals(name))
			return DataBlockFloat.class;
		throw new IOException("Unknown block class: " + name);
	}
}
