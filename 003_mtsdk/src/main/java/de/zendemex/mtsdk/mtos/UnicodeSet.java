package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;

/**
 * This interface should represent a set of unicode-symbols for limiting certain things to a specific subset.
 */
public interface UnicodeSet extends MtAttributeObject {
    /**
     * Decide if a given character should be considered a member of the set.
     * @param c the character
     * @return <code>true</code> if this input character is in the set, false otherwise.
     */
    public boolean contains(char c);
}
