/*
 * Serves media bytes from a FileInputStream by working directly on its FileChannel, so reads,
 * seeks, size and position all share the channel's single position. Failures are logged and
 * reported as false or -1 rather than thrown, and dispose closes the stream the caller handed in.
 */
package de.zendemex.jvideo.input;

import de.zendemex.jvideo.SeekableMediaDataInputProvider;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Logger;

public class FileDataInputProvider implements SeekableMediaDataInputProvider{

    private static final Logger log = Logger.getLogger(FileDataInputProvider.class.getName());

	final FileInputStream fis;

	byte[] dataarray = null;

    public FileDataInputProvider(final FileInputStream is) {
		this.fis = is;
	}

	@Override
	public boolean seek(long pos) {
        try {
			// Positioning past the end of the file is accepted; a later read then returns -1.
			fis.getChannel().position(pos);
            return true;
		} catch (IOException e) {
            log.severe(e.getMessage());
			e.printStackTrace();
            return false;
		}
	}

	@Override
	public boolean seekRel(final long pos) {
        final FileChannel channel = fis.getChannel();
        try {
            // The move is relative to the current channel position, so a negative pos moves
            // backwards.
            channel.position(channel.position() + pos);
            return true;
        } catch (IOException e) {
            log.severe(e.getMessage());
            return false;
        }
    }

	@Override
	public boolean seekEnd(final long pos) {
        final FileChannel channel = fis.getChannel();
        try {
            // Adds pos to the channel size, so a spot before the end needs a negative pos, e.g.
            // size 1000 and pos -200 gives 800.
            channel.position(channel.size() + pos);
            return true;
        } catch (IOException e) {
            log.severe(e.getMessage());
            return false;
        }
    }

	@Override
	public long getSize() {
        final FileChannel channel = fis.getChannel();
        try {
            return channel.size();
        } catch (IOException e) {
            log.severe(e.getMessage());
            return -1;
        }
	}

	@Override
	public int read(final ByteBuffer buf, final int offset, final int size) {
        final FileChannel channel = fis.getChannel();
        try {
            // The limit caps the channel read at size bytes from offset; the call returns how many
            // arrived, or -1 at end of file, and leaves the buffer position after the last byte.
            buf.limit(size + offset);
            buf.position(offset);
            return channel.read(buf);
        } catch (IOException e) {
            log.severe(e.getMessage());
            return -1;
        }
    }

	@Override
	public void rewind() {
        seek(0);
	}

	@Override
	public void dispose() {
        try {
            fis.close();
        } catch (IOException e) {
            log.warning("could not close the file input stream " + fis + ": " + e);
        }
    }

	@Override
	public long getPos() {
        try {
            return fis.getChannel().position();
        } catch (IOException e) {
            log.severe(e.getMessage());
            return -1;
        }
    }

}
