/*
 * Serves metrics, kerning and distance-field glyphs from a font file through
 * DistanceFieldFontReader. The constructor reads base values stored for the file's own font size.
 * setPixelSizes derives a scale from the requested height and multiplies every base metric by it.
 * The same scale is applied on demand to advances and kerning, while glyph data is returned
 * unscaled. Until setPixelSizes is called the scale is zero, so widths, kerning and scaled metrics
 * come out as zero.
 */
package de.zendemex.mtsdk.core.typography2.fonts.dff;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontGlyphMetrics;

import java.sql.SQLException;

public class DistanceFieldFont extends Font {
    /**
     * Requested size divided by the stored base size; 0 until setPixelSizes runs.
     */
    private double scale;

    private DistanceFieldFontReader fontReader;
    private String fontFamilyName;
    private String fontStyleName;
    private double fontSize;
    private double ascender;
    private double descender;
    private double height;
    private double lineheight;
    private double underlinePosition;
    private double underlineThickness;
    private double baseFontSize;
    private double baseAscender;
    private double baseDescender;
    private double baseHeight;
    private double baseLineheight;
    private double baseUnderlinePosition;
    private double baseUnderlineThickness;

    DistanceFieldFont(String path) {
        try {
            fontReader = new DistanceFieldFontReader(path);
            fontReader.init();

            // readMetadata returns null for a missing key, and Double.parseDouble then throws;
            // like any other failure in this block it surfaces as a RuntimeException.
            baseFontSize = Double.parseDouble(fontReader.readMetadata("fontsize"));
            fontFamilyName = fontReader.readMetadata("font-family");
            fontStyleName = fontReader.readMetadata("font-style");

            baseAscender = Double.parseDouble(fontReader.readMetadata("ascender"));
            baseDescender = Double.parseDouble(fontReader.readMetadata("descender"));
            baseHeight = Double.parseDouble(fontReader.readMetadata("height"));
            baseLineheight = Double.parseDouble(fontReader.readMetadata("lineheight"));

            baseUnderlinePosition = Double.parseDouble(fontReader.readMetadata("underline-position"));
            baseUnderlineThickness = Double.parseDouble(fontReader.readMetadata("underline-thickness"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setPixelSizes(double width, double height) {
        // Only the height sets the size; the width argument is not used.
        this.fontSize = height;
        // Example: a base size of 64 and a height of 32 give a scale of 0.5, so a base ascender of
        // 50 becomes 25.
        scale = fontSize / baseFontSize;

        ascender = scale * baseAscender;
        descender = scale * baseDescender;
        this.height = scale * baseHeight;
        lineheight = scale * baseLineheight;
        underlinePosition = scale * baseUnderlinePosition;
        underlineThickness = scale * baseUnderlineThickness;
    }

    @Override
    public double getSize() {
        return fontSize;
    }

    @Override
    public void setTransform(long xx, long xy, long yx, long yy, long offx, long offy) throws FontException {
        /* not supported */
    }

    @Override
    public FontGlyphMetrics getMetrics(char character) {
        try {
            // Callers read 1/64 units at the font's size: the stored width, scaled as in
            // horizontalPitch. The data table's advance is at the atlas size of 512 px.
            FontGlyphMetrics metrics = new FontGlyphMetrics();
            // Adding 0.5 before the int cast rounds a positive value to the nearest unit: a stored
            // width of 20 at scale 0.5 gives 10 * 64 + 0.5, stored as 640.
            metrics.advancex = (int) ((scale * fontReader.readCharacter(String.valueOf(character))) * 64 + 0.5);
            return metrics;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public DistanceFieldGlyph renderGlyph(char character) throws FontException {
        try {
            DistanceFieldGlyph glyph = fontReader.readCharacterData(String.valueOf(character));

            // A character with no data row, or whose samples failed to load, gets the space
            // character's glyph instead.
            if (glyph.distanceField == null) {
                glyph = fontReader.readCharacterData(String.valueOf(' '));
            }

            return glyph;
        } catch (SQLException e) {
            throw new FontException(e);
        }
    }

    @Override
    public double horizontalPitch(String text) {
        float width = 0.0f;
        char pc = '\0';
        double[] kern = new double[2];

        try {
            int sl = text.length();
            for (int i = 0; i < sl; i++) {
                /* add distance taken by each character */
                char c = text.charAt(i);
                // readCharacter yields 0 for a character missing from the table, so such a
                // character adds no width.
                width += scale * fontReader.readCharacter(String.valueOf(c));

                /* check kerning */
                if (i > 0) {
                    // Kerning applies between each character and the one before it, so the first
                    // has none; for "AV" the pitch is scale times (width of A + width of V +
                    // kerning of A then V).
                    if (fontReader.readKerning(String.valueOf(pc), String.valueOf(c), kern)) {
                        width += scale * kern[0];
                    }
                }

                /* set previous character */
                pc = c;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        return width;
    }

    @Override
    public double getAscender() {
        return ascender;
    }

    @Override
    public double getDescender() {
        return descender;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public double getLineHeight() {
        return lineheight;
    }

    @Override
    public double getUnderlinePosition() {
        return underlinePosition;
    }

    @Override
    public double getUnderlineThickness() {
        return underlineThickness;
    }

    @Override
    public boolean getKerning(long left, long right, int[] kern) {
        double[] kernDbl = new double[2];

        try {
            // The long codes are narrowed to char, so only values within the 16-bit range map to
            // their own character.
            boolean hasKerning = fontReader.readKerning(String.valueOf((char) left), String.valueOf((char) right), kernDbl);

            if (!hasKerning) {
                return false;
            }

            // Converts to 1/64 units at this size: a stored offset of 3 at scale 0.5 gives 1.5 *
            // 64 + 0.5 = 96.5, truncated to 96.
            kern[0] = (int) (scale * kernDbl[0] * 64 + 0.5);
            kern[1] = (int) (scale * kernDbl[1] * 64 + 0.5);

            return true;
        } catch (SQLException e) {
            // A query failure is printed and reported as no kerning.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String getFamilyName() {
        return fontFamilyName;
    }

    @Override
    public String getStyleName() {
        return fontStyleName;
    }

    @Override
    public void dispose() {
        // Setting the reader to null makes a second dispose do nothing.
        if (fontReader != null) {
            fontReader.dispose();
            fontReader = null;
        }
    }

}
