/*
 * Source of raw media bytes read into a ByteBuffer, restartable by rewind, then disposed.
 */
package de.zendemex.jvideo;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface MediaDataInputProvider {

	void rewind() throws IOException;

	int read(ByteBuffer buf, int offset, int len);

	void dispose();

}
