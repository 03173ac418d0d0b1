/*
 * Root of the text tree, holding the first element of its content and a list of font slots that
 * are referred to by index.
 */
package de.zendemex.mtsdk.core.typography2.data.text;

import de.zendemex.mtsdk.core.typography.fonts.FontDesc;

import java.util.ArrayList;

/**
 * 
 * TextElement - Tree element, RenderingElement - Rendering list element
 * 
 *
 */
public class Document extends TextElement {

	private TextElement elements;
	private ArrayList<FontDesc> fontSlots = new ArrayList<FontDesc>();

	public Document() {
		super(TextElement.Type.DOCUMENT);
	}

	public TextElement getElements() {
		return elements;
	}

	public void setElements(TextElement elements) {
		this.elements = elements;
	}

	public FontDesc getFont(int slot) {
		return fontSlots.get(slot);
	}

	/**
	 * Returns the index of a stored font that equals the given one, or else appends it; slots are
	 * never removed, so indices stay valid, and adding A, B, A yields 0, 1, 0.
	 */
	public int addFont(FontDesc font) {
		for (int i=0; i<fontSlots.size(); i++)
			if (fontSlots.get(i).equals(font))
				return i;

		fontSlots.add(font);
		return fontSlots.size()-1;
	}
}
