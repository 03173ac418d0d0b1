/*
 * Abstract font handle through which callers read vertical, underline and per-character metrics,
 * render glyphs, look up kerning, set a transform and measure text, whatever backs the font.
 * Instances come from FontDesc-chosen files via FontFactory.acquire, and dispose is called once a
 * font is no longer used.
 */
package de.zendemex.mtsdk.core.typography.fonts;

/**
 * Abstract Class encapsulating implementation details of the different
 * implementations of fonts.
 * */
public abstract class Font {

    public abstract void setPixelSizes(double width, double height);

    public abstract double getSize();

    public abstract double getAscender();

    public abstract double getDescender();

    public abstract double getHeight();

    public abstract double getLineHeight();

    public abstract FontGlyph renderGlyph(char c) throws FontException;

    public abstract FontGlyphMetrics getMetrics(char c);

    public abstract void setTransform(long a, long b, long c, long d, long e,
            long f) throws FontException;

    public abstract double getUnderlinePosition();

    public abstract double getUnderlineThickness();

    public abstract boolean getKerning(long left, long right, int kerning[]);

    public abstract String getFamilyName();

    public abstract String getStyleName();

    public abstract double horizontalPitch(String text);

    public abstract void dispose();
}
