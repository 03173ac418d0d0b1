package de.zendemex.mtsdk.util;

import java.util.AbstractList;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Cyclic deque - array backed.
 * With the ...IfNecessary methods, if the maximum number of entries has
 * been reached when placing a new one, the element at the other end is
 * overwritten, so that the new one can be placed.
 * 
 * @param <E> Element type
 */
public class CyclicDeque<E> extends AbstractList<E> implements Deque<E> {
    private final int sizeLimit;
    private final int maxIndex;
    
    /**
     * Elements occupy head..tail-1 cyclically, and tailAndHeadIfFullIndex is the slot the next
     * addLast writes. While isFull, head and tail share that index and headIndex is stale.
     */
    private final Object[] buffer;

    /** points to index currently to be memorized tail or head. See isFull() */
    private int tailAndHeadIfFullIndex = 0;
    /** points to effective head index if buffer is not full. See isFull() */
    private int headIndex = 0;

    /** if less than {@link #sizeLimit}, equals the number of fields used in {@link #buffer}, else =={@link #sizeLimit} */
    private int size = 0;
    /** if({@link #sizeLimit} == {@link #size}) marks if buffer is completly full, else no meaning.
     * If full, then {@link #tailAndHeadIfFullIndex} indicates the first
     * an last occupied field in {@link #buffer} 
     */
    private boolean isFull = false;
    
    public CyclicDeque(int sizeLimit) {
        if(sizeLimit < 1) {
            throw new IllegalArgumentException("The limit must be positive!");
        }
        this.sizeLimit = sizeLimit;
        maxIndex = sizeLimit - 1;
        buffer = new Object[sizeLimit];
    }

    private E getByBufferIndex(int bufferIndex) {
        return (E) buffer[bufferIndex];
    }

    private E getByBufferIndexAndSetNull(int bufferIndex) {
        E e = getByBufferIndex(bufferIndex);
        buffer[bufferIndex] = null;
        return e;
    }
    
    private int getBufferIndex(int index) {
        // Maps a list index to a slot. For example, limit 4, head 3, index 2 gives (3+2)%4 = 1.
        return (getEffectiveHeadIndex() + index) % sizeLimit;
    }
    
    private int getTailMinuxOne() {
        // Adding maxIndex instead of subtracting 1 keeps the operand non-negative. For example,
        // limit 4, tail 0 gives 3.
        return (tailAndHeadIfFullIndex + maxIndex) % sizeLimit;
    }
    
    /**
     * true advances the head, as pollFirst does; false moves the tail back, as pollLast does.
     */
    private void decSize(boolean fromTail) {
        if(isFull) {
            isFull = false;
            // When leaving the full state, the shared index is the real head, so it is copied into
            // headIndex before either end moves.
            headIndex = tailAndHeadIfFullIndex;
        }
        size--;
        if(fromTail) { 
            headIndex = (headIndex + 1) % sizeLimit;
        } else {
            tailAndHeadIfFullIndex = getTailMinuxOne();
        }
    }
    
    private int getEffectiveHeadIndex() {
        if(isFull) {
            return tailAndHeadIfFullIndex;
        } else {
            return headIndex;
        }
    }

    private int getTailPlusOne() {
        return (tailAndHeadIfFullIndex + 1) % sizeLimit;
    }

    /** This is used in some special cases... Do not use unless exactly know what you do */
    public E addFirstAsLast() {
        if (isFull) {
            E last = getByBufferIndex(tailAndHeadIfFullIndex);
            tailAndHeadIfFullIndex = getTailPlusOne();
            return last;
        } else if (isEmpty()) {
            return null;
        } else {
            E e = pollFirst();
            offerLast(e);
            return e;
        }
    }


    /**
     * Offer element at a end of the queue.
     * 
     * @param element
     * @param removeFromOtherSideIfNecessary
     * @param atHead
     * @return Returns false if element could not be added because buffer is full and
     * removeFromOtherSideIfNecessary==false */
    public boolean offer(E element, boolean removeFromOtherSideIfNecessary, boolean atHead) {
        // When full, size stays unchanged; the write below then overwrites the element at the
        // opposite end.
        if(isFull()) {
            if(!removeFromOtherSideIfNecessary) {
                return false;
            }
        } else {
            size++;
            // Only a tail insert sets isFull here. A head insert that fills the buffer sets it
            // below, after writing into the free tail slot.
            if(size == sizeLimit && !atHead) {
                isFull = true;
            }
        }
        if (atHead) {
            if(size == sizeLimit) {
                /* project no space available for a new head, as
                 * becoming full, let tail and head become one ... */
                if(isFull) { /* ...if still full,  just shift tail... */
                    // The tail steps back onto the last element, which is overwritten by the new
                    // head; the shared index then marks both ends.
                    tailAndHeadIfFullIndex = getTailMinuxOne();
                } else { /* ... else memorize the indicen and mark as being full... */
                    isFull = true;
                }
                buffer[tailAndHeadIfFullIndex] = element;
            } else { /* ... else: just append, no problem */
                // Adding sizeLimit keeps the value non-negative. For example, head 0, limit 4
                // gives 3.
                headIndex = (headIndex + sizeLimit - 1) % sizeLimit;
                buffer[headIndex] = element;
            }
        } else {
            // When full, this slot holds the current head, so it is overwritten and the advance
            // makes the next element the head.
            buffer[tailAndHeadIfFullIndex] = element;
            /* claim next. if size full, headIndex will then overwrite... */
            tailAndHeadIfFullIndex = getTailPlusOne();
        }
        return true;
    }


    /**
     * Add element to tail of deque.
     * If the deque is full, the element is not added.
     */
    public final boolean add(E e) {
        addLast(e);
        return true;
    }

    /**
     * {@inheritDoc}
     * This method is implemented from by finding {@link #buffer} order.
     * A removal of the head will trigger all elements between the head and
     * the removed element to be moved.
     */
    public E remove(int i) {
        if(i >= 0 && i < size) {
            if(i == 0) {
                return pollFirst();
            } else if(i == size - 1) {
                return pollLast();
            } else {
                final int bI = getBufferIndex(i);
                // If bI is at or after the tail, it lies in the run from head to the buffer end.
                // For example, limit 5, head 3, tail 2, remove(1) gives bI 4, and slot 3 shifts
                // right while the head advances.
                final boolean isSplitAfterBi = tailAndHeadIfFullIndex <= bI;
                final int blockStart = isSplitAfterBi ? getEffectiveHeadIndex() : (bI+1) /* index+1 and index+1+(bI-index) degenerate to the same */;
                final int blockEnd = isSplitAfterBi ? bI /* (sizeLimit-1-index)+1+(bI-0), (buffer[sizeLimit-1]) beeing seperatly copied, is always void */ : tailAndHeadIfFullIndex;

                E e = getByBufferIndex(bI);
                // Shifts only the run that is contiguous in the buffer, either head..bI-1 right or
                // bI+1..tail-1 left, to close the gap at bI.
                System.arraycopy(
                    buffer, blockStart,
                     // +1 if after Gap, -1 if before gap (shift must be opposite)
                    buffer, blockStart + (isSplitAfterBi ? 1 : -1),
                    blockEnd - blockStart);
                decSize(isSplitAfterBi);
                return e;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    public E pollLast() {
        if(size > 0) {
            // The tail must be moved back first so it points at the last element before that
            // element is read and cleared.
            decSize(false);
            return getByBufferIndexAndSetNull(tailAndHeadIfFullIndex);
        }
        return null;
    }

    public E removeLast() {
        E e = pollLast();
        // A stored null cannot be told apart from an empty deque and also throws.
        if(e == null) {
            throw new NoSuchElementException();
        }
        return e;
    }

    public E pollFirst() {
        if(size > 0) {
            // The head is read before decSize() moves it.
            E e = getByBufferIndexAndSetNull(getEffectiveHeadIndex());
            decSize(true);
            return e;
        }
        return null;
    }

    public E removeFirst() {
        E e = pollFirst();
        if(e == null) {
            throw new NoSuchElementException();
        }
        return e;
    }

    public E get(int index) {
        if(index >= 0 && index < size) {
            return getByBufferIndex(getBufferIndex(index));
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public E peekFirst() {
        if(isEmpty()) {
            return null;
        }
        return getByBufferIndex(getEffectiveHeadIndex());
    }

    public E getFirst() {
        if (isEmpty()) {
            throw new NoSuchElementException();
        }
        return getByBufferIndex(getEffectiveHeadIndex());
    }

    public E peekLast() {
        if(isEmpty()) {
            return null;
        }
        return getByBufferIndex(getTailMinuxOne());
    }

    public E getLast() {
        if (isEmpty()) {
            throw new NoSuchElementException();
        }
        return getByBufferIndex(getTailMinuxOne());
    }
    
    public int size() {
        return size;
    }
    
    public boolean isFull() {
        return isFull;
    }
    
    public boolean isEmpty() {
        return size == 0;
    }
    
    /** add Element to end and remove first element if necessary */
    public void addLastAndRemoveFirstIfNecessary(E e) {
        offer(e, true, false);
    }
    
    /** add Element to beginning and remove last element if necessary */
    public void addFirstAndRemoveLastIfNecessary(E e) {
        offer(e, true, true);
    }

    public boolean offerFirst(E e) {
        return offer(e, false, true);
    }

    public boolean offerLast(E e) {
        return offer(e, false, false);
    }

    public final boolean offer(E e) {
        return offerLast(e);
    }

    public final E remove() {
        return removeFirst();
    }

    public final E poll() {
        return pollFirst();
    }

    public final E element() {
        return getFirst();
    }

    public final E peek() {
        return peekFirst();
    }

    public final void addFirst(E e) {
        offerFirst(e);
    }

    public final void addLast(E e) {
        offerLast(e);
    }

    public final void push(E e) {
        addFirst(e);
    }

    public final E pop() {
        return removeFirst();
    }

    /** unused, will throw excpetion */
    public boolean removeFirstOccurrence(Object o) {
        throw new UnsupportedOperationException();
    }

    /** unused, will throw excpetion */
    public boolean removeLastOccurrence(Object o) {
        throw new UnsupportedOperationException();
    }

    /** unused, will throw excpetion */
    public Iterator<E> descendingIterator() {
        throw new UnsupportedOperationException();
    }



}
