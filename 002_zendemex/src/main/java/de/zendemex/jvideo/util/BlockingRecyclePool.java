/*
 * Keeps a bounded set of reusable objects that move between two queues. Spare objects are taken by
 * a producer, filled and offered, and valid objects are taken or peeked by a consumer and later
 * laid back as spare. Spare objects are created lazily by the instance factory until the item
 * count reaches capacity. A generation counter is stamped on each item when it is offered, so
 * flush can invalidate every valid object at once, including ones already handed out, which then
 * throw FlushedException on get. Atomic counters track created items and items in the valid state.
 */
package de.zendemex.jvideo.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class BlockingRecyclePool<T> implements RecyclePool<T> {
	private static final Logger LOGGER = Logger.getLogger(BlockingRecyclePool.class.getPackage().getName());
	private final BlockingQueue<Item> validQueue;
	private final BlockingQueue<Item.SpareItem> spareQueue;
	private InstanceFactory<? extends T> creator;
	/**
	 * Counts created items that have not been dropped; takeSpareNonBlocking reserves a slot here
	 * before creating an object, so the count stays within capacity apart from a brief overshoot.
	 */
	private final AtomicInteger itemCounter = new AtomicInteger();
	/**
	 * Counts items currently in the valid state, whether they are queued or held by a consumer.
	 */
	private final AtomicInteger validCounter = new AtomicInteger();
	/**
	 * Current generation; flush increments it, which makes items stamped with an earlier value
	 * stale.
	 */
	private final AtomicInteger generationCounter = new AtomicInteger();
	private int capacity;
	public int getCapacity() {
		return capacity;
	}

	public BlockingRecyclePool(int capacity, InstanceFactory<? extends T> creator) {
		this.capacity = capacity;
		this.creator = creator;
		// Both queues are sized to capacity, the same limit as the item count, so a rejected offer
		// throws instead of blocking.
		validQueue = new ArrayBlockingQueue<>(capacity);
		spareQueue = new ArrayBlockingQueue<>(capacity);
	}
	
	@Override
	public SparePoolItem<T> takeSpareNonBlocking() {
		Item.SpareItem spare = spareQueue.poll();
		if(spare == null) {
			if(creator == null)
				return null;
			
			// Reserves a slot first and undoes it when over capacity: with capacity 20 and 20
			// items, number is 20, the counter returns to 20 and null is returned.
			int number = itemCounter.getAndIncrement();
			if(number >= capacity) {
				itemCounter.getAndDecrement();
				return null;
			}
			// The constructor counts the item as valid and setSpare undoes that, so a new spare
			// leaves validCounter unchanged.
			spare = new Item(creator.newInstance()).setSpare();
		}
		return spare;
	}
	
	@Override
	public SparePoolItem<T> takeSpare() throws InterruptedException {
		SparePoolItem<T> spare = takeSpareNonBlocking();
		if(spare == null)
			spare = spareQueue.take();
		return spare;
	}
	
	private class Item implements PoolItem<T> {
		private final T object;
		private int generation;
		private final AtomicBoolean isSpare;
		private final class SpareItem implements SparePoolItem<T> {
			public boolean offer() {
				if(dropped)
					throw new IllegalStateException("item is dropped");
				// setValid stamps the current generation before the item is queued, so a flush
				// after this point makes the item stale.
				if(!validQueue.offer(setValid()))
					throw new RuntimeException("bug in BlockingRecylcePool : validQueue overflow!");
				return true;
			}

			@Override
			public void drop() {
				// Marks the item so that get and offer on this spare view throw, and frees its
				// slot in itemCounter so a replacement can be created.
				dropped = true;
				Item.this.drop();
			}

			@Override
			public T get() {
				if(dropped)
					throw new IllegalStateException("item is dropped");
				return object;
			}

			@Override
			public void layBackAsSpare() {
				if(!spareQueue.offer(this))
					throw new RuntimeException("bug in BlockingRecylcePool : spareQueue overflow!");
			}
		}
		
		private Item(T object) {
			this.object = object;
			this.isSpare = new AtomicBoolean(false);
			validCounter.incrementAndGet();
		}
		
		boolean dropped = false;
		private final SpareItem spareItem = new SpareItem();
		private SpareItem setSpare() {
			// The atomic flip from valid to spare makes a second lay-back of the same item throw
			// rather than queue it twice.
			if(isSpare.compareAndSet(false, true)) {
				validCounter.decrementAndGet();
				return spareItem;
			}
			throw new IllegalStateException("double set spare!");
		}
		
		private Item setValid() {
			generation = generationCounter.get();
			if(isSpare.compareAndSet(true, false)) {
				validCounter.incrementAndGet();
				return Item.this;
			}
			throw new IllegalStateException("double set valid!");
		}
		
		@Override
		public T get() throws FlushedException {
			// Only a valid item is checked against the generation; a spare one returns its object
			// regardless.
			if(!isSpare.get()){
				if(!belongsToActualGeneration()){
					throw new FlushedException();
				}
			}
			return object;
		}

		private boolean belongsToActualGeneration() {
			return generation == generationCounter.get();
		}
		
		@Override
		public void layBackAsSpare() {
			setSpare().layBackAsSpare();
		}

		@Override
		public void drop() {
			itemCounter.decrementAndGet();
		}

		@Override
		public boolean isActual() {
			return belongsToActualGeneration();
		}	
		
		@Override
		public String toString() {
			return object != null ? object.toString() : "null recycle pool item" ;
		}
	}
	
	@Override
	public PoolItem<T> take() throws InterruptedException  {
		for(;;){
			Item item = validQueue.take();
			if(item.isActual())
				return item;
			// A stale item is recycled as spare and the loop waits for the next one.
			item.layBackAsSpare();
		}
		
	}
	
	@Override
	public PoolItem<T> poll() {
		for(;;){
			Item item = validQueue.poll();
			if(item == null)
				return null;
			if(item.isActual())
				return item;
			item.layBackAsSpare();
		}
	}
	
	@Override
	public void flush() {
		// Drains the valid queue before bumping the generation, so only items already held by
		// consumers turn stale through the counter.
		for(Item item; (item=validQueue.poll()) != null;)		
			item.layBackAsSpare();
		generationCounter.incrementAndGet();
	}
	
	
	
	@Override
	public PeekedPoolItem<T> peek() {
		for(;;){		
			Item item = validQueue.peek();		
			if(item == null || item.isActual())
				return item;
			
			// The stale head is removed with poll. If another thread took the head between peek
			// and poll, the polled item differs; it is laid back anyway and logged if it was still
			// current.
			Item pollItem = validQueue.poll();
			if(pollItem != item) {
				if(pollItem == null)
					return null;
				if(pollItem.isActual())
					LOGGER.severe("unsupported and fatal simultaneous take and peek detected! Pool item lost: "+pollItem);
				pollItem.layBackAsSpare();	
			} else
				item.layBackAsSpare();
		}		
	}

	@Override
	public void setSpareInstanceCreator(InstanceFactory<? extends T> creator) {
		this.creator = creator;
	}

	public InstanceFactory<? extends T> getSpareInstanceCreator() {
		return creator;
	}
	
	@Override
	public int size() {
		// Clamped because itemCounter can briefly exceed capacity while a rejected reservation is
		// undone.
		return Math.min(itemCounter.get(), capacity);
	}
	
	@Override
	public int validsSize() {
		return validCounter.get();
	}
}
