package de.zendemex.mtsdk.core.typography2.parser.xml;

import de.zendemex.mtsdk.core.typography.markup.Tag;

/**
 * A node of the tree {@link XmlParser} builds: a tag with attributes and children, or a run of
 * character data.
 */
public class XmlElement {

	public enum Type {
		TAG, TEXT
	}

	private final Type type;
	private final String text;
	private final Tag.Attribute[] attributes;

	private XmlElement parent;
	private XmlElement firstChild;
	private XmlElement lastChild;
	private XmlElement previousSibling;
	private XmlElement nextSibling;

	/**
	 * @param text
	 *            the tag name for a TAG, the character data for a TEXT
	 * @param attributes
	 *            the attributes of a TAG, or null
	 */
	public XmlElement(Type type, String text, Tag.Attribute[] attributes) {
		this.type = type;
		this.text = text;
		this.attributes = attributes;
	}

	public Type getType() {
		return type;
	}

	/**
	 * @return the tag name for a TAG, the character data for a TEXT
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the value of the first attribute with this name, or null
	 */
	public String getAttribute(String name) {
		if (attributes != null) {
			for (Tag.Attribute attribute : attributes) {
				if (name.equals(attribute.key))
					return attribute.value;
			}
		}
		return null;
	}

	public XmlElement getParent() {
		return parent;
	}

	public XmlElement getFirstChild() {
		return firstChild;
	}

	public XmlElement getLastChild() {
		return lastChild;
	}

	public XmlElement getPreviousSibling() {
		return previousSibling;
	}

	public XmlElement getNextSibling() {
		return nextSibling;
	}

	/**
	 * Appends the element, which must not be in a tree yet, as the last child.
	 */
	public XmlElement addChild(XmlElement child) {
		if (firstChild == null) {
			firstChild = child;
		} else {
			lastChild.nextSibling = child;
			child.previousSibling = lastChild;
		}
		lastChild = child;
		child.parent = this;
		return child;
	}

	@Override
	public String toString() {
		return type + "(" + text + ")";
	}
}
