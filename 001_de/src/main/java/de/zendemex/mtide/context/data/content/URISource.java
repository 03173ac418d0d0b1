/*
 * Fetches one XML document from a fixed URI through the download service. Each call to getDocument
 * downloads it again, and nothing is cached between calls.
 */
package de.zendemex.mtide.context.data.content;

import de.zendemex.mtide.MTIDEException;
import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.context.data.URLDownloadService;

import java.net.URI;
import java.net.URL;

import org.w3c.dom.Document;

public class URISource implements ContentSource {

    private URI sourceURI = null;
    private URLDownloadService authService = null;

    public URISource(URI sourceURI, URLDownloadService service) {
	this.sourceURI = sourceURI;
	this.authService = service;
    }

    public Document getDocument() throws MTIDEException {
	Document doc;
	try {
	    URL url = sourceURI.toURL();
	    doc = authService.loadBodyDocument(url);
	} catch (Throwable t) {
	    // Every failure is wrapped in MTIDEException, including a URI that cannot become a URL and
	    // any Error.
	    throw new MTIDEException(t);
	}
	return doc;
    }

    public URI getSourceURI() {
	return sourceURI;
    }
}
