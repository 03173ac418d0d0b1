/*
 * Caches bytes from a seekable source in a temporary file at the same offsets they have in the
 * source, with a sorted map from region start to length recording which byte ranges the file
 * holds. read serves each stretch from the file when cached and from the source otherwise,
 * stopping source reads at the next cached region, and every byte taken from the source is written
 * to the file and merged into the map. seek only moves the cache's own pos; the source is moved
 * lazily, and short forward gaps are read through and cached instead of sought. dispose deletes
 * the file and also disposes the source.
 */
package de.zendemex.jvideo.input;

import de.zendemex.jvideo.SeekableMediaDataInputProvider;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class keeps a cached region map for another SeekableMediaDataInputProvider
 */
public class SeekableMediaDataInputRegionCache extends AbstractSeekableDataInputProvider implements SeekableMediaDataInputProvider {

    private static final Logger log = Logger.getLogger(SeekableMediaDataInputRegionCache.class.getName());

    /**
     * maximum size of the temporary buffer used when reading instead of seeking
     */
    private static final int MAX_TMP_BUFFER_SIZE = 4096;

    private final SeekableMediaDataInputProvider source;

    private final FileChannel fileChannel;

    private boolean disposed = false;
    
    /**
     * Start offset to length; after writeRegion regions neither overlap nor touch, since touching
     * ones are merged.
     */
    private final TreeMap<Long,Long> regionMap = new TreeMap<Long,Long>();

    /**
     * Forward gaps up to this many bytes are read through rather than sought; 0 or less disables
     * reading through.
     */
    private final int seekThreshold;

    /**
     * Created on the first read-through, with capacity min(seekThreshold, 4096).
     */
    private ByteBuffer tmpBuffer = null;

    private RandomAccessFile randomAccessFile;

    private File tempFile;

	/**
	 * 
	 * @param source
	 *          the source input provider
	 * @param seekThreshold
	 *          the seek threshold (if the read position is only seekThreshold bytes further than
	 *          source read position, we do not actively seek the source provider, but read along
	 *          the way
	 * @throws IOException if the file cache could not be initialized
	 */
	public SeekableMediaDataInputRegionCache(SeekableMediaDataInputProvider source, 
			int seekThreshold) throws IOException{
        this.source = source;
        // The file is removed on dispose, or at the latest when the JVM exits.
        File temp = File.createTempFile("mediacache", ".dat");
        temp.deleteOnExit();
        this.tempFile = temp;
		this.randomAccessFile = new RandomAccessFile(temp, "rw");
		this.fileChannel = randomAccessFile.getChannel();
        this.seekThreshold = seekThreshold;
    }

	@Override
	public int read(ByteBuffer buf, int bufOffset,int size) {
        // The file channel is closed once disposed, so reading afterwards is rejected.
        if (disposed) throw new IllegalStateException();

        int read = 0;
		long s;

		while (size > 0)  {
            // nextRegion is looked up before pos advances. Example with regions {0:100, 200:50},
            // pos 50 and size 300: 50 bytes come from the file, 100 from the source up to offset
            // 200, 50 from the file again and the last 100 from the source.
            Map.Entry<Long,Long> region = getContainingRegion(pos);
            Map.Entry<Long,Long> nextRegion = getFollowingRegion(pos);
            if (region != null) {
                // we are in the region of a already cached area
                long regionOffset = pos - region.getKey();
                s = Math.min(size, region.getValue() - regionOffset);
                buf.position(bufOffset);
                buf.limit(bufOffset+(int)s);
                try {
                    // File offsets equal source offsets, so pos addresses the cached byte
                    // directly.
                    fileChannel.position(pos);
                    int r = fileChannel.read(buf);
                    if (r <= 0) {
                    	log.fine("reached end of file in cache");
                        return -1;
                    } else {
                        read+=r;
                        size-=r;
                        bufOffset+=r;
                        pos+=r;
                    }
				} catch (IOException e) {
                    log.severe(e.toString());
                    return -1;
				}
            }

            // The end of the source can follow a cached stretch; bytes already copied are
            // returned, and -1 only when none were.
            if (pos >= source.getSize()) {
            	log.fine("reached end of stream");
            	return read > 0 ? read : -1;
            } else if (size > 0) {
            	// we are not in a block this data can be read directly from the underlying source
                s = nextRegion != null ? Math.min(size, nextRegion.getKey()-pos) : size;
                int r = readFromSource(buf, bufOffset, (int) s);
                if (r <= 0) return (read==0) ? -1 : read;
                read+=r;
                size-=r;
                bufOffset+=r;
                pos+=r;

                if (r < s) {
                    // we did not read as much as expected => we reached end of file
                    break;
                }
            }
        }
		return read;
	}

    public int readFromSource(ByteBuffer buf, int offset, int size) {
        // Positive seekDelta means the source lags behind pos.
        long seekDelta = pos - source.getPos();

        // With seekThreshold 8192, source at 1000 and pos 5000, the 4000 bytes in between are read
        // and cached instead of seeking; a gap of 9000, or any backward gap, seeks.
        if ((seekThreshold>0) && (seekDelta > 0) && (seekThreshold >= seekDelta)) {
            if (!seekRead(seekDelta)) {
                log.warning("seek reading failed! to "+pos+" by "+seekDelta);
                return -1;
            }
        } else {
            if (seekDelta != 0) {
                if (log.isLoggable(Level.FINEST)) log.finest("seeking : to "+pos+" by "+seekDelta);

                if (!source.seek(pos)) {
                    log.warning("seeking failed! to "+pos+" by "+seekDelta);
                    return -1;
                }
            }
        }
        // Taken after any seek so the bytes are filed at the offset they really came from.
        long startPos = source.getPos();
        int read = source.read(buf, offset, size);
        if (read > 0) {
            writeRegion(startPos, buf, offset, read);
        }

        return read;
    }

    /**
     * Reads in chunks of at most the temp buffer's capacity until the gap is closed, caching each
     * chunk; a zero or negative read returns false with the source left partway.
     */
    public boolean seekRead(long seekDelta) {
        if (log.isLoggable(Level.FINER)) log.finer("reading instead of seeking : to "+pos+" by " + seekDelta);

        ByteBuffer tmpBuffer = getTmpBuffer();
        while (seekDelta > 0) {
            long startPos = source.getPos();
            tmpBuffer.clear();
            int read = source.read(tmpBuffer, 0, Math.min(tmpBuffer.capacity(), (int) seekDelta));
            if (read <= 0) {
                log.warning("seek reading failed.");
                return false;
            }
            writeRegion(startPos, tmpBuffer, 0, read);
            seekDelta-=read;
        }

        return true;
    }

    private ByteBuffer getTmpBuffer() {
        if (tmpBuffer == null) tmpBuffer = ByteBuffer.allocateDirect(Math.min(seekThreshold, MAX_TMP_BUFFER_SIZE));
        return tmpBuffer;
    }

    /**
     * First region starting strictly after pos.
     */
    private Map.Entry<Long,Long> getFollowingRegion(long pos) {
    	return regionMap.ceilingEntry(pos+1L);
    }
    
    private Map.Entry<Long,Long> getContainingRegion(long pos) {
    	// A region covers start up to but excluding start + length, so a pos equal to its end is
    	// outside it.
    	Map.Entry<Long,Long> floorEntry = regionMap.floorEntry(pos);

    	return floorEntry != null && pos < floorEntry.getKey() + floorEntry.getValue() ? floorEntry : null;
	}
    
    private void writeRegion(long startPos, ByteBuffer buf, int offset, int size) {
        if (log.isLoggable(Level.FINEST)) log.finest("writing region from "+startPos+" of size "+size);

        // The bytes are written first and the map changes only if the write succeeds. Example: map
        // {0:100, 150:100} and 70 bytes at 90 (end 160): region 0 ends at 100, which reaches 90,
        // so the start becomes 0; region 150 starts inside and ends at 250, so it is removed and
        // the end grows to 250, leaving {0:250}.
        try {
            buf.position(offset);
            buf.limit(offset+size);
        	fileChannel.write(buf, startPos);

            long s = startPos;
            long leng = size;
            long end = s + size;

            Map.Entry<Long, Long> region = regionMap.floorEntry(startPos);
            
            if (region != null) {
            	long rEnd = region.getValue() + region.getKey();
            	// rEnd equal to startPos means the regions touch, and they are merged as well.
            	if (rEnd >= startPos) {
                    if (rEnd > end) {
                        // this region is already inside another one
                        return;
                    } else {
	            		leng = end - region.getKey();
	            		s = region.getKey();
                    }
                }
            }
            // Removes each region starting after s and no later than end, extending end when one
            // reaches past it; an entry already at s is overwritten by the put.
            while((region = regionMap.floorEntry(end)) != null && region.getKey() > s){
            	long rend = region.getValue() + region.getKey();
            	if (rend > end) {
            		leng = rend - s;
            		end = rend;
            	}
            	regionMap.remove(region.getKey());
            }
            regionMap.put(s, leng);      
        } catch (IOException e) {
            log.severe(e.toString());
        }
        if (log.isLoggable(Level.FINEST)) log.finest("current map : "+regionMap);
	}

	@Override
	public void dispose() {
        // The flag makes dispose run once, so finalize after an explicit dispose does nothing
        // more.
        if (!disposed) {
            disposed = true;
            try {
                fileChannel.close();
                randomAccessFile.close();
            } catch (IOException e) {
                log.severe(e.toString());
            }
            tmpBuffer = null;
            if (!tempFile.delete()) {
                log.fine("could not delete cache file " + tempFile);
            }
            // The cache owns the source and disposes it together with itself.
            source.dispose();
		}
	}
	
	@Override
	public boolean seek(long pos) {
		// No I/O and no bounds check; the source is moved only when a later read needs it.
		this.pos = pos;
		return true;
	}

	@Override
	public long getSize() {
		return source.getSize();
	}

    @Override
    protected void openInputStream() throws IOException {
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
    }

	@Override
	public long getPos() {
		return pos;
	}

	public Map<Long, Long> getRegionMap() {
		// A read-only view that reflects later changes to the map.
		return Collections.unmodifiableMap(regionMap);
	}
}
