package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;

/**
 * A unicodeSet that contains the characters corresponding to the codes specified in the list
 */
public class UnicodeList extends UnicodeSetImpl implements MtAttributeObject {
    private int[] list;

    public int[] getList() {
        return list;
    }

    /**
     * Clears first so the set holds exactly the given codes, replacing earlier members.
     */
    public void setList(int[] list) {
        clear();
        for (int i:list) {
            add(i);
        }
        this.list = list;
    }
}
