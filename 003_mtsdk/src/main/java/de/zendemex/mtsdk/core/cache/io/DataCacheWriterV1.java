package de.zendemex.mtsdk.core.cache.io;

import de.zendemex.mtsdk.core.cache.DataCache;
import de.zendemex.mtsdk.core.cache.DataCacheEntry;
import de.zendemex.mtsdk.core.cache.DataCacheWriter;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes the cache index in the version 1 layout that DataCacheReaderV1 reads back.
 */
public class DataCacheWriterV1 extends DataCacheWriter {

	private static final String XML_BOILERPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Completely saves the persistant cache index to the repective file. Uses PrintWriter to create file to be sure to
	 * write UTF-8 and to properly flush and close the file after write.
	 */
	@Override
	public void write(DataCache dataCache, File cacheIndex) {
		PrintWriter out = null;
		try {
			// open output stream
			out = new PrintWriter(cacheIndex, "UTF-8");
			out.println(XML_BOILERPLATE);
			out.println("<cache version=\"1\">");

			// write all entries
			for (Iterator<DataCacheEntry> iterator = dataCache.iterator(); iterator.hasNext();) {
				DataCacheEntry entry = iterator.next();
				out.println("  <entry>");
				// Text values are XML-escaped, so characters such as < or & in names survive the
				// round trip.
				out.println("    <source>" + StringEscapeUtils.escapeXml(entry.getSourceName()) + "</source>");
				out.println("    <key>" + StringEscapeUtils.escapeXml(entry.getKey()) + "</key>");
				out.println("    <cache>" + StringEscapeUtils.escapeXml(entry.getCachename()) + "</cache>");
				// The timestamp is a long, written as plain digits with no escaping needed.
				out.println("    <timestamp>" + entry.getTimestamp() + "</timestamp>");

				// Null properties produce no property elements, and the reader then restores null.
				if (entry.getProperties() != null) {
					for (Map.Entry<String, String> e : entry.getProperties().entrySet()) {
						out.println("      <property>");
						out.println("        <key>" + StringEscapeUtils.escapeXml(e.getKey()) + "</key>");
						out.println("        <value>" + StringEscapeUtils.escapeXml(e.getValue()) + "</value>");
						out.println("      </property>");
					}
				}
				out.println("  </entry>");
			}

			// close tag and stream
			out.println("</cache>");
			out.flush();
		} catch (Exception e) {
			// Failures are only printed, so the caller gets no signal.
			e.printStackTrace();
		} finally {
			if (null != out)
				out.close();
		}
	}

}
