/*
 * Streams a resource over HTTP with Apache HttpClient, opening a GET lazily on the first read or
 * size query and reopening it with a Range header to seek. The inherited read calls the
 * no-argument openInputStream, which connects only the first time, while seek and the read-retry
 * path use the two-argument form, which aborts the current request and starts a new one at the
 * wanted byte. The first response decides whether byte ranges are supported, size is fixed once as
 * start offset plus content length, and pos advances with every successful read.
 */
package de.zendemex.jvideo.input;

import de.zendemex.jvideo.SeekableMediaDataInputProvider;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPDataInputProvider extends AbstractSeekableDataInputProvider
		implements SeekableMediaDataInputProvider {

	private static final int RETRY_LIMIT = 3;

    private static final Logger log = Logger.getLogger(HTTPDataInputProvider.class.getName());

    private final URI uri;

	private final HttpClient httpclient;

	private HttpGet httpget;

	private long size;

	private HttpResponse response;

	private HttpEntity entity;

	private boolean acceptsRanges;

	public HTTPDataInputProvider(URI uri) {

		this.httpclient = new DefaultHttpClient();

		this.httpget = null;

		this.size = -1;

		this.acceptsRanges = false;

		this.uri = uri;

		String scheme = this.uri.getScheme();
		if ((scheme == null) || (!scheme.startsWith("http"))) {
			throw new IllegalArgumentException("only http protocols are supported");
		}
	}

    @Override
	protected void openInputStream() throws IOException{
        openInputStream(false, 0);
	}

    /**
     * Reconnects only when no stream exists yet or a seek targets a different offset. Without
     * range support a later seek to 0 is still allowed, since it needs no Range header: from pos
     * 500 a seek to 0 starts a fresh full GET, while a seek to 100 only logs and leaves pos
     * unchanged.
     */
    protected void openInputStream(boolean seek, long requestedPos) throws IOException {
        boolean firstTime = getInputStream() == null;

        if (firstTime || (seek && (pos != requestedPos))) {
            if (seek && log.isLoggable(Level.FINE)) log.fine("seeking needed from "+pos+" to " + requestedPos + " (" + uri + ")");
            if (!firstTime && (requestedPos != 0) && !acceptsRanges) {
                log.warning("could not seek in http media because of server does not support it (" + uri + ")");
                return;
            }

            // The old request is aborted and its stream closed before the new request, so one
            // connection per provider is open at a time.
            if (httpget != null) httpget.abort();
            if (getInputStream() != null) getInputStream().close();

            httpget = new HttpGet(uri);
            if (requestedPos != 0) {
                httpget.setHeader("Range", "bytes=" + requestedPos + "-");
            }

            response = httpclient.execute(httpget);

            int statusCode = response.getStatusLine().getStatusCode();

            // Any status of 300 or above is turned into an IOException.
            if (statusCode >= 300) {
                throw new IOException("could not load URI '" + uri + "' : " + response.getStatusLine().getReasonPhrase());
            }

            entity = response.getEntity();

            // Range support is taken only from the first response, and every later seek decision
            // relies on it.
            if (firstTime) {
                Header acceptsRangesHeader = response.getFirstHeader("Accept-Ranges");
                acceptsRanges = (acceptsRangesHeader != null) && acceptsRangesHeader.getValue().contains("bytes");

                if (!acceptsRanges) {
                    log.info("server does not support bytes ranges - seeking will not work (" + uri + ")");
                }
            }

            setInputStream(entity.getContent());
            pos = requestedPos;

            // Set once; e.g. a first request at 0 with a content length of 5000 gives 5000, and
            // later ranged responses leave it unchanged.
            if (size == -1) {
                size = requestedPos + entity.getContentLength();
            }
        } else {
            if (seek && log.isLoggable(Level.FINEST))
                log.finest("no seeking needed from at "+requestedPos+" ("+uri+")");
        }
    }

    @Override
    protected int readFromInputStream(byte[] dataarray, int size) throws IOException {
        int retryNumber = 0;
        // RETRY_LIMIT - 1 attempts may fail and reconnect, then one final attempt lets its
        // exception propagate, so three reads in all with RETRY_LIMIT 3.
        while (retryNumber < RETRY_LIMIT - 1) {
            try {
                return super.readFromInputStream(dataarray, size);
            } catch (IOException e) {
                log.fine("had to re initiate HTTP connection : " + uri + " to position "+ pos);
                long lastPos = pos;
                // Zeroing pos makes openInputStream see a mismatch and reconnect at lastPos
                // whenever lastPos is non-zero.
                pos = 0;
                openInputStream(true, lastPos);
                if (pos != lastPos) {
                    // The reopen was skipped (no range support); the position is kept and the read fails.
                    pos = lastPos;
                    throw e;
                }
                retryNumber++;
            }
        }
        return super.readFromInputStream(dataarray, size);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The client is created per provider, so its connection manager is shut down along with
        // the stream.
        httpclient.getConnectionManager().shutdown();
    }

    @Override
	public boolean seek(long pos) {
		if (pos < 0) {
            return false;
        } else if (this.pos != pos) {
            try {
                openInputStream(true, pos);
                // True only when the reconnect really happened; without range support
                // openInputStream returns early and this.pos keeps its old value.
                return pos == this.pos;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

		return true;
	}

	@Override
	public long getSize() {
		// A negative size means no request has been made yet; the first request sets it.
		if (size < 0) {
		    try {
		        openInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
		return size;
	}

    @Override
    public int read(ByteBuffer buf, int offset, int size) {
        int read = super.read(buf, offset, size);
        // pos counts the bytes handed to the caller, and reconnects resume from it.
        if (read > 0) {
            pos += read;
        }
        return read;
    }
}
