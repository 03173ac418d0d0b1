/*
 * Binds a script element beneath an Action: parsing reads the element's optional href attribute
 * and registers it on the parent Action through addScript, and generation writes nothing back. The
 * binding is its own object factory, creating empty Action.Script instances and reporting
 * Action.Script as their class.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtos.Action;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ContainerActionScriptBinding implements MtXmlJavaBinding,
		MtObjectFactory<Action.Script> {

	@Override
	public void parseXmlNode(MtXmlParserSession parserSession,
			MtObject parentMtO, Node xmlNode) {
		NamedNodeMap attributes = xmlNode.getAttributes();

		String href = null;
		try{
			// If the href attribute is absent, getNamedItem yields null and getTextContent throws;
			// the catch then leaves href null, so addScript still runs, with null.
			href = attributes.getNamedItem("href").getTextContent();
		} catch (RuntimeException exception) {
			// Ok, no href attribute given that's cool...
		}
		((Action) parentMtO).addScript(href);
	}

	@Override
	public void generateXml(MtXmlGeneratorSession generatorSession,
			MtObject parentMTO, Element parentXmlElement) {
	}

	@Override
	public Class<? extends Action.Script> getMtObjectClass() {
		return Action.Script.class;
	}

	@Override
	public Action.Script createMtObjectInstance() {
		return new Action.Script();
	}

	@Override
	public MtObjectFactory<Action.Script> getMtObjectFactory() {
		return this;
	}
}
