/*
 * Array-backed list whose backing array getArray hands out directly. A state flag tracks whether
 * that array is still owned by the list. While RESIZING, add, remove and roll write into it in
 * place, and it may be longer than the list. Once getArray has handed it out, or an iterator has
 * taken a snapshot, the array counts as shared. The next add, remove or roll then builds a new
 * array, so arrays already handed out keep their contents. getArray trims the array to the exact
 * length before handing it out.
 */
package de.zendemex.mtsdk.util;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.RandomAccess;

public class ArrayListWithAccessibleArray<T> extends AbstractList<T> implements RandomAccess {
	/**
	 * isCopyOnWrite is false only for RESIZING. The two copy-on-write states differ only in
	 * whether data may still be longer than length.
	 */
	private static enum State {
		RESIZING {
			@Override
			<T> T[] getArray(ArrayListWithAccessibleArray<T> list) {
				return list.getAndTruncateArrayAndSwitchToCopyOnWriteState();
			}

			@Override
			public boolean isCopyOnWrite() {
				return false;
			}
		},
		COPY_ON_WRITE {
			@Override
			<T> T[] getArray(ArrayListWithAccessibleArray<T> list) {
				return list.data;
			}
		},
		COPY_ON_WRITE_WITH_POSSIBLY_TOO_LONG_DATA_ARRAY {
			@Override
			<T> T[] getArray(ArrayListWithAccessibleArray<T> list) {
				return list.getAndTruncateArrayAndSwitchToCopyOnWriteState();
			}
		};
		
		abstract <T> T[] getArray(ArrayListWithAccessibleArray<T> list);
		
		public boolean isCopyOnWrite() {
			return true;
		}
	}
	
	/**
	 * Volatile because getArray reads it without taking the lock.
	 */
	private volatile State state = State.RESIZING;
	
	private T[] data;
	private int length;
	private Class<T> componentType;
	
	/**
	 * @param initialArray Being modified indirectly! Do not use after constructor
	 */
	public ArrayListWithAccessibleArray(T[] initialArray, int initialLength) {
		if (initialLength > initialArray.length) {
			throw new IllegalArgumentException();
		}
		// The runtime component type lets getFreshArray create arrays of the same element type.
		this.componentType = (Class<T>) initialArray.getClass().getComponentType();
		this.length = initialLength;
		this.data = initialArray;
	}
	
	/** @param array used to get component type only. Being modified indirectly! Do not use after constructor */
	public ArrayListWithAccessibleArray(T[] array, Collection<T> collection) {
		this.componentType = (Class<T>) array.getClass().getComponentType();
		this.length = collection.size();
		// toArray fills the given array when it is large enough, so data may be longer than
		// length; the RESIZING state allows for that.
		this.data = collection.toArray(array);
	}
	
	public final T[] getArray() {
		return state.getArray(this);
	}
	
	/**
	 * Example: data length 10, length 3 gives a new 3-slot array. From here on data is the array
	 * the caller holds, so the state marks it as shared.
	 */
	private synchronized T[] getAndTruncateArrayAndSwitchToCopyOnWriteState() {
		if(data.length != length) {
			data = Arrays.copyOf(data, length);
		}
		state = State.COPY_ON_WRITE;
		return data;
	}
	
	@Override
	public final synchronized boolean remove(Object obj) {
		// Scans from the end, so the last element equal to obj is removed.
		for(int i = length - 1; i >= 0; i--) {
			if(data[i].equals(obj)) {
				removeAtIndex(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public int indexOf(Object t) {
		return indexOf(t, true);
	}

	// useEqual determines whether elements are compared with equals() or by identity (==)
	public int indexOf(Object t, boolean useEqual) {
		// Going through getArray marks the array as shared, so the next mutation copies it.
		T[] array = getArray();
		if (t == null || !useEqual) {
			for(int i = 0; i < array.length; i++) {
				if(array[i] == t) {
					return i;
				}
			}
		} else {
			for(int i = 0; i < array.length; i++) {
				if(t.equals(array[i])) {
					return i;
				}
			}
		}
		return -1;
	}
	
	@Override
	public int lastIndexOf(Object t) {
		return lastIndexOf(t, true);
	}

	// useEqual determines whether elements are compared with equals() or by identity (==)
	public int lastIndexOf(Object t, boolean useEqual) {
		T[] array = getArray();
		if (t == null || !useEqual) {
			for(int i = array.length - 1; i >= 0; i--) {
				if(array[i] == t) {
					return i;
				}
			}
		} else {
			for(int i = array.length - 1; i >= 0; i--) {
				if(t.equals(array[i])) {
					return i;
				}
			}
		}
		return -1;
	}
	
	@Override
	public final synchronized T remove(int index) {
		T val = get(index);
		removeAtIndex(index);
		return val;
	}
	
	/**
	 * Moves the element at from to index to and shifts the elements between by one. Example
	 * [a,b,c,d], roll(3,1): diff 2 copies b,c one slot right, then writes d at 1, giving
	 * [a,d,b,c]. roll(1,3) copies c,d one slot left and writes b at 3, giving [a,c,d,b].
	 */
	public final synchronized void roll(int from, int to) {
		int src, dest, len;
		int diff = from - to;
		if(diff > 0) {
			src = to;
			dest = to + 1;
			len = diff;
		} else if(diff < 0) {
			src = from + 1;
			dest = from;
			len = -diff;
		} else {
			return;
		}
		
		// Bounds are checked only after the from == to case has already returned.
		if(from >= length || from < 0) {
			throw new IndexOutOfBoundsException();
		} else if(to >= length || to < 0) {
			throw new IndexOutOfBoundsException();
		} else {
			// Only an unshared array may be changed in place.
			if(state == State.RESIZING) {
				T tmp = data[from];
				System.arraycopy(data, src, data, dest, len);
				data[to] = tmp;
			} else {
				T[] newData = getFreshArray(length);
				System.arraycopy(data, src, newData, dest, len);
				newData[to] = data[from];
				int max;
				int min;
				if(diff > 0) {
					max = from + 1;
					min = to;
				} else {
					max = to + 1;
					min = from;
				}
				// Copies the parts outside the moved range [min, max) unchanged into the new
				// array.
				System.arraycopy(data, 0, newData, 0, min);
				System.arraycopy(data, max, newData, max, length - max);
				
				data = newData;
			}
		}
	}
	
	/** @return array of size 'length'  (without actual data)
	  * For subclasses, overload if they have specific interfaces or requirements
	  * like ot omit null, etc. */
	public T[] getFreshArray(int length) {	
		return (T[]) Array.newInstance(componentType, length);
	}
	
	private final synchronized void removeAtIndex(int i) {
		if(i >= length || i < 0) {
			throw new IndexOutOfBoundsException();
		} else {
			length--;
			if(state == State.RESIZING) {
				if(i < length) {
					System.arraycopy(data, i + 1, data, i, length - i);
				} else {
					// clear the freed slot so the removed element can be garbage collected
					data[length] = null;
				}
			} else {
				// newData is new and private to the list, so the list owns its array again.
				state = State.RESIZING;

				T[] newData = getFreshArray(length);
				System.arraycopy(data, 0, newData, 0, i);
				if(i < length) {
					System.arraycopy(data, i + 1, newData, i, length - i);
				}
				data = newData;
			}
		}
	}
	
	@Override
	public final synchronized boolean add(T obj) {
		// Writes in place only when there is spare room and the array is not shared.
		if(data.length > length && !state.isCopyOnWrite()) {
			data[length++] = obj;
		} else {
			// Example: length 4 grows the array to 8, while an empty list gets 5 slots.
			T[] newData = Arrays.copyOf(data, getGrownLength(length));
			newData[length++] = obj;
			data = newData;
		}
		// Either way data is now owned by the list, being either the unshared array or a new copy.
		state = State.RESIZING;
		return true;
	}

	 /**
	  * Appends, then rolls the new last element to index. Example: [a,b,c], add(1,x) gives
	  * [a,b,c,x] and then [a,x,b,c].
	  */
	 @Override public void add(int index, T element) {
        add(element);
        roll(length - 1, index);
	 }

	/** For subclasses. If they have requirements the standard factors 2/5 can not fulfill.	*/
	protected int getGrownLength(int length) {
		// Doubles the length, or starts at 5 when the length is 0.
		return length > 0 ? length * 2 : 5;
	}
	
	@Override
	public final synchronized Iterator<T> iterator() {
		return new Itr();
	}
	
	public class Itr implements Iterator<T> {
		protected int pos = 0;
		protected int lastPos = -1;
		protected T[] data;
		protected int length;
		
		Itr() {
			data = ArrayListWithAccessibleArray.this.data;
			length = ArrayListWithAccessibleArray.this.length;
			// Marks the array as shared so later list mutations copy it rather than change the
			// iterator's snapshot, which may still be longer than length.
			ArrayListWithAccessibleArray.this.state = State.COPY_ON_WRITE_WITH_POSSIBLY_TOO_LONG_DATA_ARRAY;
		}
		
		@Override
		public boolean hasNext() {
			return pos < length;
		}
		
		@Override
		public T next() {
			return data[lastPos = (pos++)];
		}
		
		@Override
		public void remove() {
			assert lastPos >= 0 : "never call remove() before one of previous() or next()";
			// After removal the element that followed moves to lastPos, so pos steps back after
			// next(). After previous(), lastPos equals pos and pos stays. The snapshot then
			// switches to the list's new array.
			ArrayListWithAccessibleArray.this.removeAtIndex(lastPos);
			if(lastPos < pos) {
				pos--;
			}
			length--;
			lastPos = -1;
			data = ArrayListWithAccessibleArray.this.data;
		}
	}
	
	@Override
	public final synchronized ListIterator<T> listIterator() {
		return new ListItr();
	}
	
	public class ListItr extends Itr implements ListIterator<T> {
		public ListItr() {
		}

		@Override
		public void add(T e) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasPrevious() {
			return pos > 0;
		}

		@Override
		public int nextIndex() {
			return pos;
		}

		@Override
		public T previous() {
			return data[lastPos = (--pos)];
		}

		@Override
		public int previousIndex() {
			return pos - 1;
		}

		@Override
		public void set(T e) {
			throw new UnsupportedOperationException();
		}
		
	}
	
	@Override
	public T get(int index) {
		// Reads the current array directly, with no check against length.
		return data[index];
	}
	
	@Override
	public T set(int index, T element) {
		T old = data[index];
		data[index] = element;
		return old;
	}
	
	@Override
	public int size() {
		return length;
	}
	
	@Override
	public String toString() {
		return Arrays.toString(getArray());
	}
}
