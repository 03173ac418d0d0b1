/*
 * Keeps a logical read position in pos and builds rewind, relative and end-relative seeks on the
 * subclass's absolute seek; seekEnd treats pos as a distance back from getSize().
 */
package de.zendemex.jvideo.input;

import de.zendemex.jvideo.SeekableMediaDataInputProvider;

import java.io.IOException;

public abstract class AbstractSeekableDataInputProvider extends AbstractInputStreamDataInputProvider implements SeekableMediaDataInputProvider {

    protected long pos = 0;

    @Override
    public void rewind() throws IOException {
       seek(0);
    }

    @Override
    public boolean seekRel(long pos) {
        return seek(this.pos + pos);
    }

    @Override
    public boolean seekEnd(long pos) {
       return seek(getSize() - pos);
    }

    @Override
    public long getPos() {
        return pos;
    }
}
