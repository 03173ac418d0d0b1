/*
 * Resolves XSLT hrefs to stream sources, first against the base the transformer passes and then
 * against the base URI fixed at construction.
 */
package de.zendemex.mtide.template.resolver;

import java.io.InputStream;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class AdapterURIResolver implements URIResolver {
	private final URI base;

	public AdapterURIResolver(URI base) {
		this.base = base;
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		StreamSource source;

		// A failed try returns null rather than throwing, so the fallback base gets its turn.
		if (null != (source = tryResolve(href, base))) {
			return source;
		} else if (null != (source = tryResolve(href, this.base.toString()))) {
			return source;
		}

		throw new TransformerException("Cannot resolve href: " + href);
	}

	protected StreamSource tryResolve(String href, String base) {
		try {
			URI uri = new URI(base);
			uri = uri.resolve(href);
			InputStream stream;
			stream = uri.toURL().openStream();
			StreamSource streamSource = new StreamSource(stream);
			// The system id lets relative references inside the loaded source resolve against its
			// own location.
			streamSource.setSystemId(uri.toString());
			return streamSource;
		} catch (Exception e) {
		}

		return null;
	}

}
