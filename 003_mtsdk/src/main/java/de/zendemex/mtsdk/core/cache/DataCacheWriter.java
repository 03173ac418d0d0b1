/*
 * Writes a cache index with the writer for CACHE_VERSION, creating the index's parent folder
 * first. Version 1 maps to DataCacheWriterV1; any other version writes nothing.
 */
package de.zendemex.mtsdk.core.cache;

import de.zendemex.mtsdk.core.cache.io.DataCacheWriterV1;

import java.io.File;

public abstract class DataCacheWriter {
  public static void writeCache(DataCache dataCache, File cacheIndex) {
    cacheIndex.getParentFile().mkdirs();
    
    DataCacheWriter writer = null;
    switch (DataCache.CACHE_VERSION) {
      case 1:
        writer = new DataCacheWriterV1();
    }
    if (writer != null) {
      writer.write(dataCache, cacheIndex);
    }
  }
  
  public abstract void write(DataCache dataCache, File index);
}
