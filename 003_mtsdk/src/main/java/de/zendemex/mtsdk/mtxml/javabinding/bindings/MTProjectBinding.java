/*
 * Binds the MTProject type so the framework can look up its class and create new instances, while
 * inherited container behaviour stays with the base class. Both per-node operations are disabled:
 * parseXmlNode and generateXml throw Error rather than an Exception, so a call reaching them is
 * not swallowed by handlers that catch Exception or RuntimeException.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtos.MTProject;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Binding for the MTProject class. The root element can't be
 * generated!!
 */
public class MTProjectBinding extends AbstractContainerBinding<MTProject> {
	
	public MTProjectBinding(MtXmlSchemaElement containerSchemaElement) {
		super(containerSchemaElement);
	}
	
	@Override
	public void parseXmlNode(MtXmlParserSession parserSession,
			MtObject parentMtO, Node xmlNode) {
		throw new Error("BUG in the parser");
	}
	
	@Override
	public void generateXml(MtXmlGeneratorSession generatorSession,
			MtObject parentMto, Element parentXmlElement) {
		throw new Error("BUG in the generator");
	}

	@Override
	public Class<MTProject> getMtObjectClass() {
		return MTProject.class;
	}

	@Override
	public MTProject createMtObjectInstance() {
		return new MTProject();
	}

}
