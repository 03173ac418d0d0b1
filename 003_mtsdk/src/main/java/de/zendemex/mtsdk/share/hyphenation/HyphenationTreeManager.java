/*
 * Hands out one pattern instance per key, keyed case-insensitively, and loads "key.xml" from this
 * class's package on first request. A key with no such resource is cached as null, so later calls
 * return null without looking up the resource again.
 */
package de.zendemex.mtsdk.share.hyphenation;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class HyphenationTreeManager {
    private static HashMap<String, HyphenationTreeInstance> treeCache = new HashMap<String, HyphenationTreeInstance>();

    public static synchronized HyphenationTreeInstance getHyphenation(String key) {
        // Locale.ENGLISH gives the same lower-casing whatever the default locale is.
        key = key.toLowerCase(Locale.ENGLISH);
        if (treeCache.containsKey(key)) {
            return treeCache.get(key);
        } else {
            HyphenationTreeInstance hyphenationTree = null;
            InputStream patterns = HyphenationTreeManager.class.getResourceAsStream(key + ".xml");
            if (patterns != null) {
                hyphenationTree = new HyphenationTreeInstance(patterns);
            }
            // A null entry is stored as well, so containsKey is true for keys whose resource is
            // missing.
            treeCache.put(key, hyphenationTree);
            return hyphenationTree;
        }
    }
}
