package de.zendemex.jvideo.util;

/**
 * Thread-safe fixed size pool for recyclable items.
 */
public interface RecyclePool<T> {

	/**
	 * Thrown by get() on a valid item whose generation was ended by flush().
	 */
	public static class FlushedException extends Exception{
		private static final long serialVersionUID = 3200426216203713374L;
	}
	
	/**
	 * Valid objects in a recycle pool.
	 */
	public interface PeekedPoolItem<T> {
		T get() throws FlushedException;
		
		/**
		 * Returns the item to the spare queue for reuse.
		 */
		void layBackAsSpare();
	}

	public interface PrePoolItem<T> extends PeekedPoolItem<T> {
		/**
		 * Removes the item from the pool's count so a replacement can be created. The item is not
		 * queued again.
		 */
		void drop();
	}
	
	/**
	 * Object that has been taken out from the recycle pool.
	 */
	public interface PoolItem<T> extends PrePoolItem<T> {
		/**
		 * True until flush() runs after the item became valid.
		 */
		boolean isActual();
	}

	/**
	 * Spare object pending to be taken to valid objects in a recycle pool.
	 */
	public interface SparePoolItem<T> extends PrePoolItem<T> {
		/**
		 * Moves the spare into the valid queue, stamped with the current generation.
		 */
		boolean offer();
		@Override
		T get();
	}
	
	/**
	 * Peeks the next valid object of the current generation without taking it,
	 * or returns null if there is none.
	 */
	PeekedPoolItem<T> peek();
	
	/**
	 * Takes the next valid object of the current generation from the recycle pool,
	 * waiting until one is available.
	 */
	PoolItem<T> take() throws InterruptedException, FlushedException;
	
	/**
	 * Like {@link #takeSpareNonBlocking()}, but waits for a spare object if none is available.
	 */
	SparePoolItem<T> takeSpare() throws InterruptedException;
	
	/**
	 * Takes a spare object from the recycle pool. If no spare object is queued, a new one
	 * is instantiated while an instance creator is set and the capacity is not reached;
	 * otherwise null is returned.
	 */
	SparePoolItem<T> takeSpareNonBlocking();
	
	/**
	 * Non-blocking take. It recycles stale items and returns null when no valid item is queued.
	 */
	PoolItem<T> poll();
	
	/**
	 * Turns all valid objects of the pool into spare ones. After calling flush()
	 * all objects from pool are not valid anymore although client-code may still
	 * have reference to objects retrieved from pool before calling flush().
	 */
	void flush();
	
	/**
	 * Sets factory for creating new instances.
	 */
	void setSpareInstanceCreator(InstanceFactory<? extends T> creator);
	
	/**
	 * Returns the upper limit of objects in memory
	 * for the pool. 
	 */
	int getCapacity();
	
	/**
	 * Returns the number of valid and spare
	 * objects in memory for the pool. 
	 */
	int size();
	
	/**
	 * Returns the number of objects valid for client-code(in memory)
	 * for the pool. 
	 */
	int validsSize();

}
