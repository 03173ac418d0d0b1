/*
 * Stores one glyph's atlas entry together with the layout values DistanceBackend computes for it:
 * quad origin and size, advance span, underline metrics, shader scale and the source character.
 */
package de.zendemex.mtsdk.core.typography.renderers.dfield;

import de.zendemex.mtsdk.core.typography.layout.Character;

import java.util.Arrays;

public class PositionedGlyph {
	final AtlasElement atlasElement;
	double xoff, yoff;
	/**
	 * Left null for unrotated glyphs; otherwise it holds four corner offsets as x,y pairs.
	 */
	double vertices[];
	double typox, typowidth;
	double w, h;
	double ascale;
	Character tc;
	double underlineThickness, underlinePos;
	
	public PositionedGlyph(AtlasElement elem) {
		atlasElement = elem;
	}
	
	@Override
	public String toString() {
		return "PositionedGlyph [atlasElement=" + atlasElement + ", xoff=" + xoff + ", yoff=" + yoff
				+ ", vertices=" + Arrays.toString(vertices) + ", typox=" + typox + ", typowidth=" + typowidth + ", w="
				+ w + ", h=" + h + ", ascale=" + ascale + ", tc=" + tc + ", underlineThickness=" + underlineThickness
				+ ", underlinePos=" + underlinePos + "]";
	}
}
