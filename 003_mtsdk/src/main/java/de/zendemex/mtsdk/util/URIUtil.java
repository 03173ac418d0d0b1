package de.zendemex.mtsdk.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Utility methods to work around problems with URIs.
 */
public class URIUtil
{
	/**
	 * Returns the base of the given uri, i.e. everything up to and including the last '/'
	 * of the raw scheme specific part. E.g., for file:/foo/bar/test.xml it returns file:/foo/bar/
	 *
	 * @param uri
	 * Input URI.
	 * @return
	 * Base of the given uri.
	 */
	public static URI getBaseURI(URI uri)
	{
		final String schemeSpecificPart = uri.getRawSchemeSpecificPart();
		try
		{
			int lastIndexOf = schemeSpecificPart.lastIndexOf('/');
			// A URI without '/', e.g. mailto:x, has no base.
			if (lastIndexOf == -1)
			{
				throw new IllegalArgumentException("no '/' in " + uri);
			}
			// The part is cut after the last '/', so the base keeps its trailing slash.
			return new URI((uri.getScheme() == null ? "" : uri.getScheme() + ":") + schemeSpecificPart.substring(0, lastIndexOf + 1));
		} catch (URISyntaxException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Similar to {@link URI#resolve(URI)} but can resolve URIs within jars.
	 *
	 * @param baseURI
	 * Base to which given target URI should be resolved.
	 * @param uri
	 * Target URI.
	 * @return
	 * Resolved URI.
	 */
	public static URI resolveAlsoSomeOpaqueURIs(URI baseURI, URI uri) {
		if (uri.isAbsolute())
		{
			return uri;
		} else if (baseURI.isOpaque() && baseURI.getScheme().equals("jar"))
		{
			String[] parts = baseURI.getSchemeSpecificPart().split("!", 2);
			try
			{
				return new URI("jar", parts[0] + "!" + new URI("file", null, parts[1], null).resolve(uri).getPath(), null);
			} catch (URISyntaxException e) {
				// On a syntax error this falls through to plain resolve below.
				e.printStackTrace();
			}
		}
		return baseURI.resolve(uri);
	}
}
