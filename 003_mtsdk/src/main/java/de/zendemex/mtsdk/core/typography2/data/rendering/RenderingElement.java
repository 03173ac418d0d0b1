/*
 * Base entry of the flat rendering list, linked through Element and pointing back to the
 * TextElement of the tree it came from; the type tag tells which subclass an entry is.
 */
package de.zendemex.mtsdk.core.typography2.data.rendering;

import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.utils.Element;

/**
 * 
 * TextElement - Tree element, RenderingElement - Rendering list element
 * 
 *
 */
public class RenderingElement extends Element<RenderingElement> {

	public enum Type {STYLE, CHARACTER, NOP};

	public final Type type;
	public final TextElement textElement;

	public RenderingElement(TextElement textElement, final Type type) {
		this.textElement = textElement;
		this.type = type;
	}

	/**
	 * Neither this nor asStyleElement checks type, so a mismatched call throws ClassCastException;
	 * test type first.
	 */
	public CharacterElement asCharacterElement() {
		return (CharacterElement) this;
	}

	public StyleElement asStyleElement() {
		return (StyleElement) this;
	}

	@Override
	public String toString() {
		return "RenderingElement [textElement=" + textElement + ", type=" + type + "]";
	}
}
