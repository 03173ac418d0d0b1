package de.zendemex.mtsdk.mtxml.util;

import java.util.List;
import java.util.ListIterator;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Joins string elements of a list with the given delimiter.
     * foo,bar and delimiter * gives foo*bar 
     * 
     * @param delemiter
     * @param list
     * @return the joined string.
     */
    public static String join(String delemiter, List<String> list) {
        // A null or empty list gives "". A one-element list returns that element with no
        // delimiter.
        if (list == null || list.isEmpty()) {
            return "";
        }

        StringBuilder b = new StringBuilder(list.get(0));

        // Starts at index 1 because the first element is already in the builder, e.g.
        // ["foo","bar"] with "*" gives "foo*bar".
        for (ListIterator<String> iterator = list.listIterator(1); iterator.hasNext();) {
            b.append(delemiter).append(iterator.next());
        }

        return b.toString();
    }

}
