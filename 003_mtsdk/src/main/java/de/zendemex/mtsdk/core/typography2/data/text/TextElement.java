/*
 * Node of the text tree, tagged with a structural Type and a fixed data object, carrying layout
 * box fields x, y, width and height and a string-keyed property map created on first use.
 */
package de.zendemex.mtsdk.core.typography2.data.text;

import de.zendemex.mtsdk.core.typography2.utils.Element;

import java.util.HashMap;

/**
 * 
 * TextElement - Tree element, RenderingElement - Rendering list element
 * 
 *
 */
public class TextElement extends Element<TextElement> {

	public enum Type {
		DOCUMENT,
		PARAGRAPH,
		STYLE,

		WORD,
		GROUP,
		ATOM,
		LINEBREAK,
		LINEBREAKABLE,
		HYPHENATION_POINT,
		WHITESPACE
	};

	public final Type type;
	public final Object data;

	/**
	 * Might not be initialized
	 */
	private HashMap<String, Object> properties;

	/**************************************
	 * Text structure / layout / text layouting
	 */

	public double x;
	public double y;
	public double width;
	public double height;

	public TextElement(final Type type) {
		this(type, null);
	}

	/**
	 * The one-argument constructor delegates here with null data.
	 */
	public TextElement(final Type type, final Object data) {
		this.type = type;
		this.data = data;
	}

	public Type getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	/**
	 * Creates the map on first use so that elements without properties allocate none; a repeated
	 * key overwrites the old value, and returning this lets calls chain.
	 */
	public TextElement addProperty(String key, Object property) {
		if (properties == null)
			properties = new HashMap<String, Object>();

		properties.put(key, property);
		return this;
	}

	/**
	 * Returns null both when no property was ever set and when the key is absent.
	 */
	public Object getProperty(String key) {
		return properties != null ? properties.get(key) : null;
	}

	@Override
	public String toString() {
		return "TextElement [type=" + type + ", data=" + data + "]";
	}
}
