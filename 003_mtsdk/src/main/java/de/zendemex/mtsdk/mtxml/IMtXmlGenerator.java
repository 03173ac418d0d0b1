/*
 * Declares a single operation that turns an MtObject into a DOM Element of the given Document,
 * guided by its schema element and the running generator session.
 */
package de.zendemex.mtsdk.mtxml;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IMtXmlGenerator<MTOBJECT extends MtObject> {
	Element generate(MtXmlGeneratorSession generatorSession, MTOBJECT object, MtXmlSchemaElement element, Document doc);
}
