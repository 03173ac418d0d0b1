/*
 * Rendering-list entry for one character, whose public fields (position, advance, angle, letter
 * spacing, font size, data, line, font factory and bidi level) are filled in after construction;
 * only the character itself is fixed.
 */
package de.zendemex.mtsdk.core.typography2.data.rendering;

import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography2.layout.TextLayouter;

public class CharacterElement extends RenderingElement {

	public final char c;

	public double x;
	public double y;
	public double advanceX;
	public double advanceY;
	public double angle;
	public double letterspacing;

	public double fontSize;

	public Object data;

	public TextLayouter.Line line;

	public FontFactory fontFactory;

	public int bidiLevel;

	/**
	 * Tags the entry as Type.CHARACTER so that a caller checking type can use asCharacterElement
	 * on it.
	 */
	public CharacterElement(TextElement textElement, char c) {
		super(textElement, Type.CHARACTER);
		this.c = c;
	}

	@Override
	public String toString() {
		return "CharacterElement [c=" + c + ", x=" + x + ", y=" + y + ", advanceX=" + advanceX + ", advanceY=" + advanceY + ", angle=" + angle + ", letterspacing=" + letterspacing + ", fontFactory=" + fontFactory + ", bidiLevel=" + bidiLevel + "]";
	}
}
