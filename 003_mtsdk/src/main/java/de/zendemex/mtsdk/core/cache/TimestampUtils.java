package de.zendemex.mtsdk.core.cache;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Reads and compares modification times of cache sources, in milliseconds since the epoch; 0
 * stands for "unknown".
 */
public class TimestampUtils {

	private static final Logger log = Logger.getLogger(TimestampUtils.class.getName());

	/**
	 * Pattern follows the HTTP-date form of Last-Modified headers. Locale.US keeps day and month
	 * names in English whatever the default locale is.
	 */
	private static SimpleDateFormat lastModifiedDateFormat = new SimpleDateFormat(
		    "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

	static {
		lastModifiedDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Returns the timestamp of a remote resource addressed by the given URI. If the timestamp cannot be determined, 0
	 * is returned.
	 */
	public static long getUriTimestamp(URI source) {

		// On filesystem: use timestamp from File object
		if (!("file".equals(source.getScheme())) && source.isAbsolute()) {
			// From network: open connection and use last-modifed header
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) source.toURL().openConnection();
				connection.connect();
				String lastModified = connection.getHeaderField("Last-Modified");
				// A missing header gives 0, the same as a failure, so callers cannot tell "no
				// header" from "error".
				return (lastModified != null) ? parseTimestamp(lastModified) : 0L;
			} catch (Exception e) {
				log.severe("Could determine timestamp of: " + source);
				e.printStackTrace();
				return 0L;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} else {
			// For file: URIs the scheme-specific part is used directly as a path.
			// File.lastModified() returns 0 when the file does not exist.
			File file = ("file".equals(source.getScheme())) ? new File(source.getSchemeSpecificPart()) : new File(source.getPath());
			return file.lastModified();

		}
	}

	/**
	 * Throws ParseException when the text does not match the pattern. The result is in
	 * milliseconds since the epoch.
	 */
	public static long parseTimestamp(String lastModified) throws ParseException {
		return lastModifiedDateFormat.parse(lastModified).getTime();
	}

	/**
	 * Returns true if the timestamp of the source at the given URI has changed compared to the given timestamp. This
	 * only works if the host supports sending Last-Modified headers.
	 */
	public static boolean hasUriTimestampChanged(URI source, long timestamp) {

		// On filesystem: just query timestamp from File object
		if (!("file".equals(source.getScheme())) && source.isAbsolute()) {

			// From network: open connection and use if-is-modfied-since header
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) source.toURL().openConnection();
				// The stored timestamp is formatted with the same pattern, so any sub-second part
				// is dropped before the server compares it.
				connection.addRequestProperty("If-Modified-Since", lastModifiedDateFormat.format(new Date(timestamp)));
				connection.connect();
				// Any status other than 304 counts as changed, including a plain 200 from hosts
				// that ignore the header.
				return !(HttpURLConnection.HTTP_NOT_MODIFIED == connection.getResponseCode());
			} catch (Exception e) {
				log.warning("Unable to retrieve remote file modified timestamp for cached file: " + source);
				// On failure the source is reported as unchanged, so the cached copy stays in use.
				return false;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} else {
			File file = ("file".equals(source.getScheme())) ? new File(source.getSchemeSpecificPart()) : new File(source.getPath());
			// Local files compare by exact millisecond equality.
			return file.lastModified() != timestamp;

		}
	}

}
