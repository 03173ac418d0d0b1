package de.zendemex.mtsdk.core.typography.fonts;

/**
 * Common interface / marker class for glyph implementations.
 *
 */
public class FontGlyph {
}
