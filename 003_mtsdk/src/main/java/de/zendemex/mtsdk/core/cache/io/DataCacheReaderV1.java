/*
 * Rebuilds cache entries from a parsed version-1 index document, the layout DataCacheWriterV1
 * writes: each /cache/entry element supplies source URI text, key, cache file name, timestamp and
 * optional key/value property elements. Each entry becomes a DataCacheEntry passed to
 * insertCacheEntry, with its cache file resolved inside cacheFolder.
 */
package de.zendemex.mtsdk.core.cache.io;

import de.zendemex.mtsdk.core.cache.DataCacheEntry;
import de.zendemex.mtsdk.core.cache.DataCacheReader;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataCacheReaderV1 extends DataCacheReader {

    private static final Logger log = Logger.getLogger(DataCacheReaderV1.class.getName());

    @Override
    public void read(Document doc, XPath xPath, File cacheFolder) throws XPathExpressionException {

        // The later XPath paths are relative to the current entry node, so each pass reads only
        // that entry's own child elements.
        NodeList entries = (NodeList) xPath.evaluate("/cache/entry", doc, XPathConstants.NODESET);
        for (int i = 0; i < entries.getLength(); i++) {
            Node node = entries.item(i);
            String sourceName = (String) xPath.evaluate("source", node, XPathConstants.STRING);
            if (null == sourceName) {
                continue;
            }
            String key = (String) xPath.evaluate("key", node, XPathConstants.STRING);
            if (null == key) {
                continue;
            }
            String cachename = (String) xPath.evaluate("cache", node, XPathConstants.STRING);
            if (null == cachename) {
                continue;
            }
            String ts = (String) xPath.evaluate("timestamp", node, XPathConstants.STRING);
            if (null == ts) {
                continue;
            }

            // The try covers a single entry, so a bad URI or a non-numeric timestamp such as "12a"
            // (Long.parseLong throws) drops only that entry after logging, and the loop goes on
            // with the next one.
            try {
                URI source = URI.create(sourceName);
                File cache = new File(cacheFolder, cachename);
                long timestamp = Long.parseLong(ts);
                // Stays null when the entry has no usable property, so the entry is built with
                // null properties rather than an empty map; the writer prints no property elements
                // for null.
                HashMap<String, String> entryProperties = null;
                NodeList properties = (NodeList) xPath.evaluate("property", node, XPathConstants.NODESET);
                for (int j = 0; j < properties.getLength(); j++) {
                    Node property = properties.item(j);
                    String propertyKey = (String) xPath.evaluate("key", property, XPathConstants.STRING);
                    if (null == propertyKey) {
                        continue;
                    }
                    String propertyValue = (String) xPath.evaluate("value", property, XPathConstants.STRING);
                    if (null == propertyValue) {
                        continue;
                    }
                    if (entryProperties == null) {
                        entryProperties = new HashMap<String, String>();
                    }
                    // A repeated property key keeps the value of its last occurrence, since
                    // HashMap.put overwrites.
                    entryProperties.put(propertyKey, propertyValue);
                }
                insertCacheEntry(new DataCacheEntry(sourceName, source, cachename, cache, key, timestamp, entryProperties));
            } catch (Exception e) {
                // catch all exceptions and go on - don't break on cache-engine-failure
                log.severe("Parsing cache index failed with " + e);
            }
        }
    }
}
