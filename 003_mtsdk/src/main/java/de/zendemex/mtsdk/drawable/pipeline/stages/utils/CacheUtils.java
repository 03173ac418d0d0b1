/*
 * Builds cache keys and source URIs from a chain of pipeline stages, and stores CachableData
 * objects in a DataCache and reads them back. Each cache entry is one format-version byte, then a
 * two-byte big-endian class-name length, then the UTF-8 class name, then whatever the object's
 * writeToCache emits. Reading checks the version, re-creates the class through its public String
 * constructor and lets readFromCache consume the rest of the stream. A null source or key turns
 * both read and write into no-ops. Exceptions are printed, so the read returns null and the write
 * is skipped.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages.utils;

import de.zendemex.mtsdk.core.cache.DataCache;
import de.zendemex.mtsdk.core.cache.DataCacheEntry;
import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.drawable.pipeline.data.CachableData;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.Charset;

public class CacheUtils {

    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    /**
     * Written as the first byte of every entry; readCachableData ignores entries with any other
     * first byte, so a change to the entry layout needs a new value here.
     */
    private static final int CACHE_VERSION = 2;

    /**
     * Walks back through getPrevious, appending each stage's simple class name and then its
     * params, and returns the hex form of the string's hashCode. Example: stage A with params 1
     * and 2, preceded by stage B with no params, hashes the string "A12B".
     */
    public static String getKey(Stage<?, ?, ?> stage) {
        StringBuilder keyBuilder = new StringBuilder();
        for (; stage != null; stage = stage.getPrevious()) {
            keyBuilder.append(stage.getClass().getSimpleName());
            for (Object p : stage.getParams()) {
                keyBuilder.append(p);
            }
        }
        return Integer.toHexString(keyBuilder.toString().hashCode());
    }

    /**
     * Follows getPrevious to the first stage in the chain and returns its input's URI only when
     * that input is URIData; any other input gives null.
     */
    public static URI getSource(Stage<?, ?, ?> stage) {
        for (;stage != null && stage.getPrevious() != null;stage = stage.getPrevious()) {
            // do nothing: find oldest element in pipeline
        }
        Object pipelineInput = stage.getInput();
        if (pipelineInput != null && pipelineInput instanceof URIData) {
            return ((URIData)pipelineInput).getURI();
        }

        return null;
    }

    public static CachableData readCachableData(DataCache cache, URI source, String key) {
        if (source == null || key == null) {
            return null;
        }

        // Entries are addressed by the source URI's string together with the key.
        DataCacheEntry entry = cache.get(source.toString(), key);
        if (entry != null) {
            InputStream in = entry.getInputStream();
            try {
                // At end of stream read returns -1, which never matches the version, so an empty
                // or outdated entry falls through to null.
                int version = in.read();
                if (version == CACHE_VERSION) {
                    // Rebuilds the length from a high byte and a low byte, e.g. 0x01 then 0x2C
                    // gives 300.
                    int classNameLength = ((in.read() & 0x0ff) << 8) | in.read() & 0x0ff;
                    byte[] className = new byte[classNameLength];

                    int read = 0;
                    // A single read may deliver fewer bytes than requested, so the offset
                    // accumulates until the whole name has arrived.
                    while ((read += in.read(className, read, classNameLength - read)) < classNameLength) {
                        // read className bytes from stream
                    }

                    // The named class must be loadable, must implement CachableData and must have
                    // a public constructor taking one String.
                    Class<?> cls = Class.forName(new String(className, DEFAULT_CHARSET));
                    Constructor<?> constructor = cls.getConstructor(String.class);
                    CachableData cachableData = (CachableData) constructor.newInstance("from cache: " + source.toString());
                    // Everything after the class name belongs to the object's own format.
                    cachableData.readFromCache(in);
                    return cachableData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // can't do anything about an IOException during close
                    }
                }
            }
        }

        return null;
    }

    /**
     * Writes the header in exactly the order readCachableData parses it, then the object's
     * payload, into memory before handing it to the cache.
     */
    public static void writeCachableData(DataCache cache, URI source, String key, CachableData cachableData) {
        if (source == null || key == null) {
            return;
        }

        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            out = new ByteArrayOutputStream();
            out.write(CACHE_VERSION);
            byte[] className = cachableData.getClass().getName().getBytes(DEFAULT_CHARSET);
            // Splits the name length into high and low byte, e.g. 300 becomes 0x01, 0x2C.
            out.write((className.length >> 8) & 0xff);
            out.write(className.length & 0xff);
            out.write(className);
            cachableData.writeToCache(out);
            out.flush();

            in = new ByteArrayInputStream(out.toByteArray());

            // The cache receives the bytes as a stream; it is closed in the finally block after
            // put returns.
            cache.put(source.toString(), key, in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // can't do anything about an exception during close
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // can't do anything about an exception during close
            }
        }
    }
}
