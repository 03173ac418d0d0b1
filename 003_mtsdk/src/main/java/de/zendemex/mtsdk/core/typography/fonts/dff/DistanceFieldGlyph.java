package de.zendemex.mtsdk.core.typography.fonts.dff;

import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.typography.fonts.FontGlyph;

/**
 * Per-glyph record whose fields mirror the columns of the data table.
 */
public class DistanceFieldGlyph extends FontGlyph {

    public int width;
    public int height;

    public float glyphWidth;
    public float glyphHeight;

    public float glyphOffX;
    public float glyphOffY;

    /**
     * The distance in x to advance
     */
    public float advanceX;

    /**
     * The distance in y to advance
     */
    public float advanceY;

    ShortSampleBuffer distanceField;
}
