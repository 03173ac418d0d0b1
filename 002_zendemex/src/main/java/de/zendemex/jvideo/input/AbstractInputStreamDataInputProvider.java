/*
 * Adapts a plain InputStream to the media read interface, copying each read into a caller's
 * ByteBuffer at a given offset. Subclasses supply the stream through openInputStream, which read
 * calls before every read, so it must be cheap when a stream is already open; setInputStream
 * registers the stream, and readFromInputStream is the hook for reading from it. dispose closes
 * and forgets the stream, so a later openInputStream can open a new one.
 */
package de.zendemex.jvideo.input;

import de.zendemex.jvideo.MediaDataInputProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public abstract class AbstractInputStreamDataInputProvider implements
		MediaDataInputProvider {

    private static final Logger log = Logger.getLogger(AbstractInputStreamDataInputProvider.class.getName());

	private InputStream inputStream;

	/**
	 * Scratch array reused across reads; it only grows, to the largest buffer capacity seen.
	 */
	private byte[] dataarray = null;

	protected abstract void openInputStream() throws IOException;

	@Override
	public int read(ByteBuffer buf, int offset, int size) {
		final int capacity = buf.capacity();
		if (offset + size > capacity) {
			throw new IllegalArgumentException(String.format(
					"buffer too small : (offset = %d) + (size = %d) > (buf.capacity = %d)!", 
					offset, size, capacity));    
		}
		// The array is sized to the buffer's capacity, not to size, which is enough because offset
		// + size was checked against capacity.
		if ((dataarray == null) || (dataarray.length < capacity)) {
			dataarray = new byte[capacity];
		}
		try {
            openInputStream();
            final int ret = readFromInputStream(dataarray, size);
            // A read of 0 still clears the buffer and moves its position to offset; after a
            // positive read the position is offset + ret and the limit is the capacity.
            if (ret >= 0) {
                buf.clear();
                buf.position(offset);
                buf.put(dataarray, 0, ret);
            }
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
		}
	}

    protected int readFromInputStream(byte[] dataarray, int size) throws IOException {
        return inputStream.read(dataarray, 0, size);
    }

    protected InputStream getInputStream() {
		return inputStream;
	}

	protected void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	@Override
	public void dispose() {
		if (inputStream != null) {
			try {
                inputStream.close();
            } catch (IOException e) {
                log.warning("could not close the file input stream " + inputStream + ": " + e);
            }
			inputStream = null;
		}
	}

}
