/*
 * Holds one distance-field glyph: integer width and height, float glyph size, offset and advance,
 * plus a package-visible sample buffer.
 */
package de.zendemex.mtsdk.core.typography2.fonts.dff;

import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.typography.fonts.FontGlyph;

public class DistanceFieldGlyph extends FontGlyph {
	public int width;
	public int height;
	public float glyphWidth;
	public float glyphHeight;
	public float glyphOffX;
	public float glyphOffY;
	public float advanceX;
	public float advanceY;
	ShortSampleBuffer distanceField;
}
