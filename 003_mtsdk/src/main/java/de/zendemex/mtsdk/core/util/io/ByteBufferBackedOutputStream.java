package de.zendemex.mtsdk.core.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * A {@link OutputStream} that writes data directly into a {@link ByteBuffer}.
 */
public class ByteBufferBackedOutputStream extends OutputStream {
	
	/**
	 * Actual buffer that the data is written to.
	 */
	private ByteBuffer buffer = null;
	
	/**
	 * Creates a new instance and prepares the given ByteBuffer to take up all
	 * the data that is written to this output stream. In order to flip/reset
	 * the {@link ByteBuffer} when reading from it is up to the enclosing
	 * callee.
	 * 
	 * @param b
	 *            the ByteBuffer to write the data to.
	 */
	public ByteBufferBackedOutputStream(ByteBuffer b) {
		this.buffer = b;
	}

	@Override
	public void write(int value) throws IOException {
		// Only the low eight bits are stored. The buffer never grows: put throws
		// BufferOverflowException once it has no space left.
		buffer.put((byte) (value & 0xFF));
	}
}
