/*
 * Maps a project's scripts to and from XML elements described by one schema element. Generation
 * emits one element per script of the MtProject parent, with the script text as a CDATA section.
 * Parsing builds a Script from one element's attributes and text and appends it to the project.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.MtScript;
import de.zendemex.mtsdk.mtos.Script;
import de.zendemex.mtsdk.mtxml.IMtXmlGenerator;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.ReflectiveGenerator;
import de.zendemex.mtsdk.mtxml.javabinding.MtObjectFactory;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlJavaBinding;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ScriptBinding implements MtXmlJavaBinding, MtObjectFactory<Script> {

	private final MtXmlSchemaElement schemaElement;

	/**
	 * Constructor
	 *
	 * @param schemaElement The schema element the project's scripts are bound to
	 */
	public ScriptBinding(MtXmlSchemaElement schemaElement) {
		this.schemaElement = schemaElement;
	}

	/**
	 * A ReflectiveGenerator whose child step is replaced, so the element body is the script text
	 * instead of nested elements; a fresh one is built on each call.
	 */
	private IMtXmlGenerator<? super MtAttributeObject> getGenerator() {
		return new ReflectiveGenerator() {
			@Override
			protected void addChildrenToElement(MtXmlGeneratorSession generatorSession, MtObject mto, Element xmlElement, MtXmlSchemaElement schemaElement) {
				// the script
				xmlElement.appendChild(xmlElement.getOwnerDocument().createCDATASection(MtXmlGenerator.normalizeLineEndings(((Script) mto).getScriptText())));
			}
		};
	}

	@Override
	public void generateXml(MtXmlGeneratorSession generatorSession, MtObject parentMtO, Element parentXmlElement) {
		Document ownerDocument = parentXmlElement.getOwnerDocument();
		// The parent must be an MtProject, otherwise the cast throws ClassCastException.
		for (MtScript mto : ((MtProject) parentMtO).getScripts()) {
			parentXmlElement.appendChild(getGenerator().generate(generatorSession, mto, schemaElement, ownerDocument));
		}
	}

	@Override
	public void parseXmlNode(MtXmlParserSession parserSession, MtObject parentMtO, Node xmlNode) {
		// Each parsed element yields a new Script, so repeated elements add separate scripts to
		// the project.
		MtScript script = createMtObjectInstance();
		// Attributes are applied first, then the whole text content, including any CDATA, becomes
		// the script text.
		parserSession.setParametersByAttributes(script, schemaElement, xmlNode.getAttributes());
		script.setScriptText(xmlNode.getTextContent());
		((MtProject) parentMtO).addScript(script);
	}

	@Override
	public MtObjectFactory<Script> getMtObjectFactory() {
		return this;
	}

	@Override
	public Class<Script> getMtObjectClass() {
		return Script.class;
	}

	@Override
	public Script createMtObjectInstance() {
		return new Script();
	}

}
