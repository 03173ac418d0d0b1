/*
 * Provides the binding that maps an MtObject property to a child element holding the property's
 * value as text. Generation asks the session for a new element carrying the value, lets
 * MtXmlGenerator add the element's attributes from the parent object, then appends it; parsing
 * locates exactly one direct child with the schema element's name in the MtXml namespace.
 */
package de.zendemex.mtsdk.mtxml.javabinding.bindings;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.javabinding.AmbiguousElementsException;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlGeneratorSession;
import de.zendemex.mtsdk.mtxml.javabinding.MtXmlParserSession;
import de.zendemex.mtsdk.mtxml.javabinding.NoSuchNodeException;
import de.zendemex.mtsdk.mtxml.javabinding.PropertyAccessor;
import de.zendemex.mtsdk.mtxml.schema.MtXmlSchemaElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MtXmlElementPropertyBindingFactory {
	public static class MtXmlElementPropertyBinding extends
			MtXmlNodePropertyBindingFactory.Binding<MtXmlSchemaElement> {
		protected MtXmlElementPropertyBinding(PropertyAccessor accessor, MtXmlSchemaElement node, Class<? extends MtObject> mtOClass) {
			super(node, mtOClass, accessor);
		}

		@Override
		protected void addXmlNode(MtXmlGeneratorSession generatorSession,
				MtObject parentMtO, Element parentXmlElement,
				MtXmlSchemaElement schemaElement, String valueString) {
			Element newElementNode = generatorSession.createMtXmlElementWithValue(
					parentXmlElement.getOwnerDocument(), schemaElement,
					valueString);
			MtXmlGenerator.addAttributesToElement(generatorSession, parentMtO,
					newElementNode, schemaElement);
			MtXmlGenerator.appendXmlElementToNode(parentXmlElement,
					newElementNode, true);
		}

		@Override
		public void parseXmlNode(MtXmlParserSession parserSession,
				MtObject parentMto, Node node) {
			// Passes true as the extra flag, whereas the element-with-attributes binding calls the
			// same method with false.
			parseXmlNode(parserSession, parentMto, node, true);
		}

		@Override
		protected Node findNode(Element parentXmlElement,
				MtXmlSchemaElement schemaElement) throws NoSuchNodeException,
				AmbiguousElementsException {
			// getElementsByTagNameNS searches all descendants, not just direct children, so only
			// matches whose parent is parentXmlElement are counted.
			NodeList elementsByTagNameNS = parentXmlElement
					.getElementsByTagNameNS(MtXml.NAMESPACE_URI, schemaElement
							.getName());
			Node found = null;
			int count = 0;
			for (int i = 0; i < elementsByTagNameNS.getLength(); i++) {
				if (elementsByTagNameNS.item(i).getParentNode() == parentXmlElement) {
					found = elementsByTagNameNS.item(i);
					count++;
				}
			}
			// Zero direct matches and more than one are both errors; e.g. two direct children of
			// that name give count 2 and AmbiguousElementsException, while a same-named grandchild
			// is not counted at all.
			if (count == 0) {
				throw new NoSuchNodeException();
			}
			if (count > 1) {
				throw new AmbiguousElementsException();
			}
			return found;
		}
	}
	public static MtXmlElementPropertyBinding newBinding(
			MtXmlSchemaElement node, Class<? extends MtObject> mtOClass, PropertyAccessor accessor) {
		return new MtXmlElementPropertyBinding(accessor, node, mtOClass);
	}
}
