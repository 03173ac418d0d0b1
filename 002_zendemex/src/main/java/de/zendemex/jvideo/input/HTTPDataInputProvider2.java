/*
 * Streams a resource over HTTP with HttpURLConnection through a nested reconnecting stream that
 * the base class reads from. openInputStream creates that stream once, which connects at offset 0
 * at once, and registers it with the base class so the inherited read and dispose use it, while
 * seek, getPos and getSize delegate to it. The nested stream owns the real position: it reopens
 * with a Range header to seek, retries failed reads by reconnecting at the current offset, and a
 * timer drops connections that sit idle, with the next read reconnecting. The provider's methods
 * lock the provider, while the nested stream locks itself, as its timer task does.
 */
package de.zendemex.jvideo.input;

import de.zendemex.jvideo.SeekableMediaDataInputProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * http input data provider which loads a http URL including seeking support
 */
@SuppressWarnings("unused")
public class HTTPDataInputProvider2 extends AbstractSeekableDataInputProvider
		implements SeekableMediaDataInputProvider {

    private static final Logger LOGGER = Logger.getLogger(HTTPDataInputProvider2.class.getName());

    private URI uri;

    /**
     * Separate from the base class's private stream field; both refer to the same HTTPInputStream
     * once opened, and this one gives access to seek, getPos and getSize.
     */
    private HTTPInputStream inputStream;

	public HTTPDataInputProvider2(URI uri) {
        this.uri = uri;

        String scheme = this.uri.getScheme();
        if ((scheme == null) || (!scheme.startsWith("http"))) {
            throw new IllegalArgumentException("only http protocols are supported");
        }
    }

    @Override
    protected synchronized void openInputStream() throws IOException {
        if (inputStream == null) {
            inputStream = new HTTPInputStream(uri);
            setInputStream(inputStream);
        }
    }

    @Override
    public synchronized boolean seek(long pos) {
        try {
            openInputStream();
            return inputStream.seek(pos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public long getPos() {
        // Before the first open the position is reported as 0.
        return inputStream !=null ? inputStream.getPos() : 0;
    }

    @Override
    public synchronized long getSize() {
        try {
            openInputStream();
            return inputStream.getSize();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public synchronized void dispose() {
        // The base class closes the same stream first; closing it again does no harm because
        // disconnect checks each handle for null. Clearing the field lets a later openInputStream
        // build a fresh stream.
        super.dispose();
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            inputStream = null;
        }
    }

    /**
     * Input stream over a http connection which reconnects on read errors, seeks via range requests
     * and drops the connection after being idle.
     */
    private static class HTTPInputStream extends InputStream {

        private URL url;
        private HttpURLConnection urlConnection;
        /**
         * Offset in the resource of the next byte the caller receives; -1 until the first open
         * sets it.
         */
        private long pos = -1;
        private long size =-1;
        private InputStream inputStream;
        /**
         * Each read sets this and each timer tick clears it; a tick that finds it already clear
         * closes the connection, so a connection goes after 5 to 10 seconds without reads.
         */
        private boolean connectionIsAlive = false;
        private Timer idleTimer;
        private TimerTask idleTask;

        public HTTPInputStream(URI uri) throws MalformedURLException, IOException {
            this.url = uri.toURL();
            open(0);
        }

        private synchronized void open(long pos) throws IOException {
            // Already connected at the wanted offset means nothing to do; pos survives a
            // disconnect, so open(pos) resumes exactly where reading stopped.
            if ((inputStream != null) && (this.pos == pos)) return;
            if ((inputStream != null) || (urlConnection != null)) disconnect();

            urlConnection = (HttpURLConnection) url.openConnection();
            if (pos!=0) {
                urlConnection.addRequestProperty("Range", "bytes="+pos+"-");
            }
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            // HTTP_PARTIAL (206) means the range was honoured; only a non-zero offset with another
            // code triggers the skip below.
            if ((pos != 0) && (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)) {
                // The server sent the whole body; skip forward to the wanted offset.
                long toSkip = pos;
                while (toSkip > 0) {
                    long n = inputStream.skip(toSkip);
                    // skip may return 0 before the end, so one byte is read to tell end of stream
                    // (stop) from progress (count one byte).
                    if (n <= 0) {
                        if (inputStream.read() == -1) break;
                        n = 1;
                    }
                    toSkip -= n;
                }
            }

            if (size == -1) {
            	// Only the first connection sets size, as its offset plus the reported content
            	// length, which is 0 plus the full length when opened from the constructor.
            	size = pos + urlConnection.getContentLength();
            }
            this.pos = pos;

            if (idleTimer == null) idleTimer = new Timer();
            // Cancelling the previous task keeps a single idle checker per connection.
            if (idleTask != null) {
                idleTask.cancel();
                idleTask = null;
            }
            // Starting cleared means a connection that gets no read before the first tick, 5
            // seconds after opening, is closed at that tick.
            connectionIsAlive = false;
            idleTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (HTTPInputStream.this) {
                        // A replaced task can still be waiting for the lock when it fires; the
                        // identity check keeps it from touching the newer connection.
                        if (idleTask != this) return;
                        if (connectionIsAlive) {
                            connectionIsAlive = false;
                        } else {
                            // Only the connection is dropped; pos and size stay, so the next
                            // initRead reconnects at the same offset.
                            disconnect();
                            cancel();
                            idleTask = null;
                        }
                    }
                }
            };
            idleTimer.scheduleAtFixedRate(idleTask, 5000, 5000);
        }

        @Override
        public synchronized int read() throws IOException {
            initRead();

            // -2 marks that no attempt succeeded, as distinct from -1 for end of stream.
            int value = -2;
            int i=0;
            // Up to three attempts, each failure reconnecting at the unchanged pos; an exception
            // from the reconnect itself is not caught here.
            while (i < 3) {
                try {
                    value = inputStream.read();
                    break;
                } catch (IOException e) {
                    disconnect();
                    open(pos);
                    i++;
                }
            }
            if (value == -2) throw new IOException();
            if (value != -1) pos++;

            return value;
        }

        @Override
        public synchronized int read(byte[] b) throws IOException {
            initRead();

            int read = -2;
            int i=0;
            while (i < 3) {
                try {
                    read = inputStream.read(b);
                    break;
                } catch (IOException e) {
                    disconnect();
                    open(pos);
                    i++;
                }
            }

            if (read == -2) throw new IOException();
            if (read != -1) pos+=read;

            return read;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            initRead();

            int read=-2;
            int i=0;
            while (i < 3) {
                try {
                    read = inputStream.read(b, off, len);
                    break;
                } catch (IOException e) {
                    disconnect();
                    open(pos);
                    i++;
                }
            }

            if (read == -2) throw new IOException();
            // The base provider reads through this overload, so the pos advanced here is what the
            // provider's getPos reports.
            if (read != -1) pos+=read;

            return read;
        }

        private synchronized void initRead() throws IOException {
            // Reconnects at pos when the idle timer or a failed attempt left no stream, and marks
            // the connection as in use for the idle check.
            if (inputStream == null) open(pos);
            connectionIsAlive = true;
        }

        public synchronized boolean seek(long pos) throws IOException {
        	// Seeking to the current offset does nothing; otherwise the reconnect happens now and
        	// a failure propagates rather than returning false.
        	if (this.pos != pos) {
        		open(pos);
        	}
            return true;
        }

        public synchronized long getPos() {
            return pos;
        }

        public synchronized long getSize() {
            return size;
        }

        private synchronized void disconnect() {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                inputStream = null;
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }

        @Override
        public synchronized void close() throws IOException {
            super.close();
            disconnect();
            // Cancelling the timer ends its background thread; a read after close would reconnect
            // and create a new timer.
            if (idleTimer != null) {
                idleTimer.cancel();
                idleTimer = null;
            }
            idleTask = null;
        }
    }
}
