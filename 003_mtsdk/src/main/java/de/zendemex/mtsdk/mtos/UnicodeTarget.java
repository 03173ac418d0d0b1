/*
 * Treats several character sets as one target: a character matches if any added set contains it,
 * and each set is also registered as an attribute object.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

import java.util.Arrays;

public class UnicodeTarget extends MtAttributeObjectBase {
	
	/**
	 * Null until the first add, then grows by exactly one element per add.
	 */
	private UnicodeSet[] unicodeSets;
	
	public boolean contains(char c) {
		if (unicodeSets != null) {
			for (UnicodeSet set : unicodeSets) {
				if (set.contains(c)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The same set may be added twice; a remove then drops only the first copy.
	 */
	public UnicodeTarget addUnicodeSet(UnicodeSet unicodeSet) {
		if (unicodeSets == null) {
			unicodeSets = new UnicodeSet[1];
		} else {
			unicodeSets = Arrays.copyOf(unicodeSets, unicodeSets.length + 1);
		}
		unicodeSets[unicodeSets.length - 1] = unicodeSet;
		addAttributeObject(unicodeSet);
		return this;
	}
	
	public void removeUnicodeSet(UnicodeSet unicodeSet) {
		if (unicodeSets == null) {
			return;
		}
		
		int idx = -1;
		for (int i = 0; i < unicodeSets.length; i++) {
			if (unicodeSets[i] == unicodeSet) {
				idx = i;
				break;
			}
		}
		
		// Remove by swapping with last index and discarding last element.
		if (idx != -1) {
			// The remaining sets change order.
			unicodeSets[idx] = unicodeSets[unicodeSets.length - 1];
			unicodeSets = Arrays.copyOf(unicodeSets, unicodeSets.length - 1);
		}
		
		
		// Runs even when the set was not in the array.
		removeAttributeObject(unicodeSet);
	}
	/**
	 * Returns the internal array itself, or null before any add.
	 */
	public UnicodeSet[] getUnicodeSets() {
		return unicodeSets;
	}
}
