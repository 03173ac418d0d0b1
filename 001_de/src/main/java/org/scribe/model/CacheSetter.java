/*
 * Opens a connection to the request's complete URL, sets whether cached responses may be used, and
 * attaches that connection to the request.
 */
package org.scribe.model;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CacheSetter {

	public static void setConnectionOfRequestWithCache(Request request,
			boolean useCache) throws MalformedURLException, IOException {

		// openConnection does not connect yet, so the cache setting below still takes effect; a
		// URL that is not http or https makes this cast throw ClassCastException.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				request.getCompleteUrl()).openConnection();
		connection.setUseCaches(useCache);	// controls whether a cached
		// response may be used
		request.setConnection(connection);
	}

}
