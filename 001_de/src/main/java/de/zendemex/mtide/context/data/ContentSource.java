/*
 * Declares a source that yields its data as a parsed DOM document.
 */
package de.zendemex.mtide.context.data;

import de.zendemex.mtide.MTIDEException;

import org.w3c.dom.Document;

public interface ContentSource {
	public Document getDocument() throws MTIDEException;
}
