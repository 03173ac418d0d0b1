/*
 * Hands out a DOM document built elsewhere: getDocument returns the constructor's instance as is,
 * with no parsing or fetching.
 */
package de.zendemex.mtide.context.data.content;

import de.zendemex.mtide.MTIDEException;
import de.zendemex.mtide.context.data.ContentSource;

import org.w3c.dom.Document;

public class DocumentSource implements ContentSource {

    private Document doc = null;

    public DocumentSource(Document doc) {
	this.doc = doc;
    }

    public Document getDocument() throws MTIDEException {
	return doc;
    }
}
