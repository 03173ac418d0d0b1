package de.zendemex.mtsdk.core.util.io;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An {@link InputStream} that reads the remaining bytes of a {@link ByteBuffer}; the counterpart
 * of {@link ByteBufferBackedOutputStream}. Reading moves the buffer's position.
 */
public class ByteBufferBackedInputStream extends InputStream {

	private final ByteBuffer buffer;

	public ByteBufferBackedInputStream(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public int read() {
		if (!buffer.hasRemaining())
			return -1;
		return buffer.get() & 0xFF;
	}

	@Override
	public int read(byte[] bytes, int off, int len) {
		if (len == 0)
			return 0;
		if (!buffer.hasRemaining())
			return -1;
		len = Math.min(len, buffer.remaining());
		buffer.get(bytes, off, len);
		return len;
	}

	@Override
	public int available() {
		return buffer.remaining();
	}
}
