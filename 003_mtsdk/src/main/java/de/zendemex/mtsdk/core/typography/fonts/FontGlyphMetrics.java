/*
 * Holds a glyph's horizontal and vertical advance as integers.
 */
package de.zendemex.mtsdk.core.typography.fonts;

/**
 * Glyph Metrics Representation.
 *
 */
public class FontGlyphMetrics {

    public int advancex;

    public int advancey;

}
