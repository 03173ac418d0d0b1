package de.zendemex.mtsdk.mtxml;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for parsing one MtObject type from MTXML. Subclasses decide how class and property
 * child elements map onto the object.
 */
public abstract class AbstractParserExtension<MTOBJECT extends MtObject> {

	/**
	 * Parses a specific {@link MtObject} instance out of the given DOM Node object and initializes the given {@link MtObject} instance accordingly.
	 * <p>
	 * This implementation does first set all the attributes as properties of the {@link MtObject} instance.
	 * <p>
	 * Next it does iterate over all the DOM child nodes and parses them accordingly.
	 * 
	 * @param parserSession
	 *        The {@link MtXmlParserSession} that is currently running on this thread
	 * @param mtObject
	 *        The newly found {@link MtObject} instance.
	 * @param schemaElement
	 *        The schema information for this {@link MtObject} instance.
	 * @param parent
	 *        The parent {@link Node}.
	 */
	public void parse(final MtXmlParserSession parserSession, final MTOBJECT mtObject, final MtXmlSchemaElement schemaElement, final Node parent) {

		// Setting the attributes as properties of the new MtObject instance.
		parserSession.setParametersByAttributes(mtObject, schemaElement, parent.getAttributes());

		// Parsing all the elements.
		parseNodeChildren(parserSession, mtObject, parent, 0);
	}

	/**
	 * Iterates over all the DOM child nodes of the given parent and parses them accordingly.
	 * 
	 * @param parserSession
	 *        The {@link MtXmlParserSession} that is currently running on this thread
	 * @param mtObject
	 *        The {@link MtObject} instance corresponding to the parent {@link Node}.
	 * @param parent
	 *        The parent {@link Node}.
	 * @param depth
	 *        The current depth of recursion.
	 */
	protected void parseNodeChildren(final MtXmlParserSession parserSession, final MTOBJECT mtObject, final Node parent, final int depth) {
		// Parsing all the elements.
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); ++i) {
			Node child = children.item(i);
			// Depth is passed on unchanged. Any increase is left to the parseClass and
			// parseProperty implementations.
			parseNode(parserSession, mtObject, child, depth);
		}
	}

	/**
	 * Parses the given {@link Node} instance by passing it either to {@link #parseProperty} or to {@link #parseClass}.
	 * Nodes that are neither a property nor an attribute object are ignored.
	 * 
	 * @param parserSession
	 *        The {@link MtXmlParserSession} that is currently running on this thread.
	 * @param mtObject
	 *        This is the parent {@link MtObject} instance that corresponds to the given parent {@link Node}.
	 * @param child
	 *        The child {@link Node} to parse.
	 * @param depth
	 *        The current depth of recursion.
	 */
	protected void parseNode(final MtXmlParserSession parserSession, final MTOBJECT mtObject, final Node child, final int depth) {
		// The property test comes first, so a node that passes both tests goes to parseProperty.
		// Nodes that pass neither are dropped silently. The casts rely on both tests accepting
		// only Element nodes.
		if (MtXmlParser.isProperty(child)) {
			parseProperty(parserSession, mtObject, (Element) child, depth);
		} else if (MtXmlParser.isAttributeObject(child)) {
			parseClass(parserSession, mtObject, (Element) child, depth);
		}
	}

	/**
	 * Parses the given {@link Element} instance that is representing a class.
	 * 
	 * @param parserSession
	 *        The {@link MtXmlParserSession} that is currently running on this thread.
	 * @param mtObject
	 *        This is the parent {@link MtObject} instance that corresponds to the given parent {@link Node}.
	 * @param child
	 *        This is the {@link Element} which is representing a class.
	 * @param depth
	 *        The current depth of recursion.
	 */
	protected abstract void parseClass(final MtXmlParserSession parserSession, final MTOBJECT mtObject, final Element child, final int depth);

	/**
	 * Parses the given {@link Element} instance that is representing a property.
	 * 
	 * @param parserSession
	 *        The {@link MtXmlParserSession} that is currently running on this thread.
	 * @param mtObject
	 *        This is the parent {@link MtObject} instance that corresponds to the given parent {@link Node}.
	 * @param property
	 *        This is the {@link Element} which is representing a property.
	 * @param depth
	 *        The current depth of recursion.
	 */
	protected abstract void parseProperty(final MtXmlParserSession parserSession, final MTOBJECT mtObject, final Element property, final int depth);

}
