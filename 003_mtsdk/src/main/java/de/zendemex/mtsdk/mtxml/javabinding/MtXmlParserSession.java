package de.zendemex.mtsdk.mtxml.javabinding;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Services available to bindings while a document is parsed: project, fonts, plugin classes, and
 * helpers for parsing nested content.
 */
public interface MtXmlParserSession {

	public abstract MtProject getProject();
	
	public abstract ClassLoader getPluginClassLoader();

	public abstract MtFontProvider getFontProvider();

	/**
	 * Registers a parsed container under storeIdString and links it to its parent.
	 */
	public abstract void registerContainerAndSetParent(
			MtContainer projectElement, String storeIdString);

	/**
	 * Fill in the fields of mtosObject using the DOM information in xmlNode.
	 * 
	 * @param mtosObject
	 *            the object to set up
	 * @param schemaElement
	 *            the declaration of the object's type
	 * @param xmlNode
	 *            the source of the object's attributes and content parts.
	 */
	public abstract void setupMtObjectFromNode(MtObject mtosObject,
			MtXmlSchemaElement schemaElement, Node xmlNode);

	/**
	 * Parses the child nodes of xmlNode into parsedChild as declared by parsedElement.
	 */
	public abstract void parseChildren(MtObject parsedChild,
			MtXmlSchemaElement parsedElement, Node xmlNode);

	/**
	 * Applies the XML attributes to parsedChild as the properties that parsedElement declares.
	 */
	public abstract void setParametersByAttributes(MtObject parsedChild,
			MtXmlSchemaElement parsedElement, NamedNodeMap attributes);

	/**
	 * Parses the single node child into object.
	 */
	public abstract void parseChildElement(MtObject object,
			MtXmlSchemaElement mtXmlSchemaElement, Node child);

}
