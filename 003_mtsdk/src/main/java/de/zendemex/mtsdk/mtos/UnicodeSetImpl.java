/*
 * Holds a set of characters as sorted, non-overlapping inclusive ranges in two parallel arrays.
 * add inserts each range at its sorted place, and contains looks a character up by binary search
 * over the ranges.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

import java.util.Arrays;
import java.util.logging.Logger;

public class UnicodeSetImpl extends MtAttributeObjectBase implements UnicodeSet {
	
	private static final Logger log = Logger.getLogger(UnicodeSetImpl.class.getName());
	
	private static final int BLOCK_SIZE = 16;
	
	/**
	 * Only the first count entries of starts and ends are valid, sorted by start, each pair an
	 * inclusive range.
	 */
	private int[] starts;
	private int[] ends;
	private int count = 0;
	
	public UnicodeSetImpl add(int value) {
		return add(value, value);
	}
	
	public UnicodeSetImpl add(int from, int to) {
		if (starts == null) {
			starts = new int[BLOCK_SIZE];
			ends = new int[BLOCK_SIZE];
		} else if (count == starts.length) {
			starts = Arrays.copyOf(starts, count + BLOCK_SIZE);
			ends = Arrays.copyOf(ends, count + BLOCK_SIZE);
		}
		
		// Walks back to the last range starting at or below from, or -1; with (10,20),(30,40),
		// adding (25,28) stops at i=0 and inserts at index 1.
		int i = count - 1;
		while (i >= 0 && from < starts[i]) {
			i--;
		}
		// Overlap is checked before any entry is shifted, so returning here leaves the set intact.
		if ((i >= 0 && from <= ends[i]) || (i < count - 1 && to >= starts[i + 1])) {
			log.warning("Overlapping Unicode ranges. Skipping (" + from + "," + to + ")");
			return this;
		}
		// Shifts the tail right by one to free slot i+1.
		System.arraycopy(starts, i + 1, starts, i + 2, count - i - 1);
		System.arraycopy(ends, i + 1, ends, i + 2, count - i - 1);
		starts[i + 1] = from;
		ends[i + 1] = to;
		count++;
		return this;
	}
	
	public void clear() {
		// The arrays are kept for reuse.
		count = 0;
	}
	
	@Override
	public boolean contains(char c) {
		return count > 0 ? contains(c, 0, count) : false;
	}
	
	/**
	 * Narrows [low, high) to the last range starting at or below c and tests only that one; with
	 * (65,90),(97,122), 'b' (98) moves to [1,2) and matches 97..122.
	 */
	private boolean contains(char c, int low, int high) {
		int mid = (low + high) >> 1;
		int midVal = starts[mid];
		if (mid == low) {
			return starts[low] <= c && c <= ends[low];
		}
		return c >= midVal ? contains(c, mid, high) : contains(c, low, mid);
	}
}
