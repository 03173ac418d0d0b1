/*
 * Carries a single URI through the pipeline and uses its string form as the debug name; the
 * constructor calls toString, so a null URI throws there.
 */
package de.zendemex.mtsdk.drawable.pipeline.data;

import de.zendemex.mtsdk.core.pipeline.Data;

import java.net.URI;

/**
 * Data containing an URI
 */
public class URIData extends Data {
	private final URI mURI;

	public URIData(URI uri) {
		super(uri.toString());
		this.mURI = uri;
	}

	public URI getURI() {
		return mURI;
	}

	@Override
	public boolean hasData() {
		return mURI != null;
	}

	@Override
	public String toString() {
		return "URIData [mURI=" + mURI + "]";
	}
}
