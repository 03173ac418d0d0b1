/*
 * Loads a cache index XML file into a DataCache, choosing a versioned reader from the root version
 * attribute. Only version CACHE_VERSION gets a DataCacheReaderV1; a missing attribute or any other
 * version loads nothing. Subclasses hand each parsed entry to insertCacheEntry, which keeps it
 * only while its source is unchanged.
 */
package de.zendemex.mtsdk.core.cache;

import de.zendemex.mtsdk.core.cache.io.DataCacheReaderV1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public abstract class DataCacheReader {
  /**
   * Set by readCache just before read is called, so insertCacheEntry works only inside read.
   */
  private DataCache dataCache;
  
  public static void readCache(DataCache cache, File cacheIndex, File cacheFolder) {
    FileInputStream in = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// external entities are never resolved from the cache index
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			in = new FileInputStream(cacheIndex);
			Document doc = docBuilder.parse(new InputSource(in));			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			String versionString = (String)xpath.evaluate("/cache/@version", doc, XPathConstants.STRING);
			if (versionString != null && !versionString.isEmpty()) {
			  DataCacheReader reader = null;
			  int version = Integer.valueOf(versionString);
			  switch (version) {
			    case DataCache.CACHE_VERSION:
			      reader = new DataCacheReaderV1();
			  }
			  if (reader != null) {
			    reader.dataCache = cache;
			    reader.read(doc, xpath, cacheFolder);
			  }
			}
			
    } catch (Exception e) {
      // Any parse or number-format failure is printed and swallowed. Entries inserted before the
      // failure stay, and the cache is otherwise left empty.
      e.printStackTrace();
    } finally {
      if (null != in) {
        try {
          in.close();
        } catch (IOException ex) {
          // ignore
        }
      }
    }
  }
  
  public abstract void read(Document doc, XPath xpath, File cacheFolder) throws XPathExpressionException;

  protected final void insertCacheEntry(DataCacheEntry entry) {
    // Stale entries, whose source timestamp changed or whose file is gone, are dropped and their
    // file is deleted.
    if (!TimestampUtils.hasUriTimestampChanged(entry.source, entry.timestamp) && entry.cache.exists()) {
      dataCache.insertCacheEntry(entry);
    } else {
      if (entry.cache.exists()) {
        entry.cache.delete();
      }
    }
  }
}
