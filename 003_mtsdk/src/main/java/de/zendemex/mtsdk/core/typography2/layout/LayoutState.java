package de.zendemex.mtsdk.core.typography2.layout;

import de.zendemex.mtsdk.core.typography2.fonts.FontDesc;

/**
 * Contains the status of the layout process while laying out a text.
 */
public class LayoutState {
    /**
     * Selected font description (may contain a path to a font file and which font to load from this file).
     */
    public FontDesc curFontDesc = FontDesc.DEFAULT;

    /**
     * Selected font size.
     */
    public double curFontSize = 22;

    /**
     * The y-shift of the cursor corresponding to the main baseline.
     */
    public double yshift;

    /**
     * The current top margin.
     */
    public double curMarginTop;

    /**
     * The current bottom margin.
     */
    public double curMarginBottom;

    /**
     * The current left margin.
     */
    public double curMarginLeft = 0.0;

    /**
     * The current right margin.
     */
    public double curMarginRight = 0.0;

    /**
     * The current line height.
     */
    public double curLineHeight = 0.0;

    /**
     * The current letter spacing.
     */
    public double curLetterSpacing = 0.0;

    /**
     * The current position (x-coordinate) of the character cursor.
     */
    public double cursor_x;

    /**
     * The current position (y-coordinate) of the character cursor.
     */
    public double cursor_y;

    /**
     * The current multiplier for all leading values.
     */
    public double leadMul;
}
