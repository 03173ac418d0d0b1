/*
 * Resolves a relative URI against a base, handling bases inside ZIP, JAR or MTA archives, which
 * java.net.URI cannot resolve against because jar: URIs are opaque.
 */
package de.zendemex.mtide.template.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Utility class for resolving relative URIs, including URIs
 * referencing files in a ZIP/JAR archive.
 * 
 */
public class URIUtility {
	
	public static URI resolve(URI baseURI, URI relativeURI) throws URISyntaxException {
		String basePath = baseURI.getRawSchemeSpecificPart();
		String baseScheme = baseURI.getScheme();
		
		if(basePath == null || baseScheme == null) {
			// sanity checking
			throw new IllegalArgumentException("base URI has no path or scheme");
		}
		
		// Resolves inside the archive path: "jar:file:/t/a.zip!/d/x.xml" with "img.png" gives
		// "jar:file:/t/a.zip!/d/img.png".
		if(baseScheme.equals("jar")) {
		    URI basePathURI = new URI(basePath);
		    relativeURI = basePathURI.resolve(relativeURI);
		    return new URI("jar:"+ relativeURI);
		}
		
		if(basePath.endsWith(".zip") || basePath.endsWith(".jar") || basePath.endsWith(".mta")) {

			// An archive file as base becomes the root of that archive, so resolving continues
			// through the jar branch.
			URI zipURI = new URI("jar:" + baseURI+"!/");
			return resolve(zipURI, relativeURI);
		} else {
			return baseURI.resolve(relativeURI);
		}
	}
}
