/*
 * Reads media from streams handed out by an InputStreamProvider, asking for one lazily on the
 * first read and reusing it until dispose.
 */
package de.zendemex.jvideo.input;

import de.zendemex.jvideo.InputStreamProvider;
import de.zendemex.jvideo.MediaDataInputProvider;

import java.io.IOException;
import java.util.logging.Logger;

public class InputStreamDataInputProvider extends AbstractInputStreamDataInputProvider
		implements MediaDataInputProvider {

    static final Logger log = Logger.getLogger(InputStreamDataInputProvider.class.getName());

	final InputStreamProvider inputStreamProvider;

	public InputStreamDataInputProvider(InputStreamProvider inputStreamProvider) throws IOException {
		this.inputStreamProvider = inputStreamProvider;
	}

	@Override
	protected void openInputStream() throws IOException {
		if (getInputStream() == null) {
			setInputStream(inputStreamProvider.openInputStream());
		}
	}

    @Override
    public void rewind() throws IOException {
        // Closing and clearing the current stream makes the following openInputStream ask the
        // provider for a new one.
        dispose();
        openInputStream();
    }

}
