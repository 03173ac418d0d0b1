/*
 * Serves font metrics, kerning and ready-made distance-field glyphs from a font file read through
 * DistanceFieldFontReader, instead of rasterizing outlines. The constructor opens the reader and
 * derives one scale factor from the requested size and the file's stored font size. Every metric,
 * advance and kerning value read afterwards is multiplied by that factor, while glyph images are
 * returned at the file's own size. dispose releases the reader, and the font cannot be read from
 * after that.
 */
package de.zendemex.mtsdk.core.typography.fonts.dff;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontGlyphMetrics;

import java.sql.SQLException;

public class DistanceFieldFont extends Font {

    // --------------------------------------
    // ---- members
    // --------------------------------------

    private double scale;
    private DistanceFieldFontReader fontReader;

    private String fontFamilyName, fontStyleName;

    private double ascender;
    private double descender;
    private double height;
    private double lineheight;
    private double underlinePosition;
    private double underlineThickness;


    // --------------------------------------
    // ---- methods
    // --------------------------------------

    DistanceFieldFont(String path, double size) {
        // Any failure, including a missing metadata key reaching parseDouble, ends setup at that
        // point; the reader is released and the failure is rethrown.
        try {
            fontReader = new DistanceFieldFontReader(path);
            fontReader.init();

            // The scale is the requested size over the file's stored size: a size of 32 with a
            // stored fontsize of 64 gives 0.5, so a stored ascender of 50 becomes 25.
            scale = size / Double.parseDouble(fontReader.readMetadata("fontsize"));
            fontFamilyName = fontReader.readMetadata("font-family");
            fontStyleName = fontReader.readMetadata("font-style");

            ascender = scale * Double.parseDouble(fontReader.readMetadata("ascender"));
            descender = scale * Double.parseDouble(fontReader.readMetadata("descender"));
            height = scale * Double.parseDouble(fontReader.readMetadata("height"));
            lineheight = scale * Double.parseDouble(fontReader.readMetadata("lineheight"));
            underlinePosition = scale * Double.parseDouble(fontReader.readMetadata("underline-position"));
            underlineThickness = scale * Double.parseDouble(fontReader.readMetadata("underline-thickness"));
        } catch (Exception e) {
            // Closes the reader if its connection was opened before the failure, so a failed
            // construction leaves no connection open.
            dispose();
            throw new RuntimeException(e);
        }
    }

    /**
     * Return info about the glyph for the given character
     * @param character Character to return glpyh info for
     * @return FontGlyphMetrics
     */
    @Override
    public FontGlyphMetrics getMetrics(char character) {
        try {
            // Callers read 1/64 units at the font's size: the stored width, scaled as in
            // horizontalPitch. The data table's advance is at the atlas size of 512 px.
            FontGlyphMetrics metrics = new FontGlyphMetrics();
            // Worked number: scale 0.5 and a stored advance of 13 give 6.5 * 64 + 0.5 = 416.5,
            // which the cast truncates to 416. Only advancex is filled in.
            metrics.advancex = (int) ((scale * fontReader.readCharacter(String.valueOf(character))) * 64 + 0.5);
            return metrics;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Render a character
     * @param character Character to render
     * @return DistanceFieldGlyph
     * @throws FontException
     */
    @Override
    public DistanceFieldGlyph renderGlyph(char character) throws FontException {
        try {
            DistanceFieldGlyph result = fontReader.readCharacterData(String.valueOf(character));

            // A null field means either no data row for the character or a decoding error. In that
            // case the space character's data is used instead, and if the space is also missing
            // the field stays null.
            if(result.distanceField == null) {
                result = fontReader.readCharacterData(String.valueOf(' '));
            }

            return result;
        } catch (SQLException e) {
            throw new FontException(e);
        }
    }

    /**
     * Get pitch of the given string
     * @param data String to get the pitch for
     * @return pitch of the string
     */
    @Override
    public double horizontalPitch(String data) {
        // Sums the scaled advance of each character and, from the second character on, the scaled
        // horizontal kerning against the previous one. With scale 0.5, "AV" with advances 40 and
        // 38 and kerning -4 gives 20 + 19 - 2 = 37. Characters without a row add 0.
        float pitch = 0.0f;
        char pc = 0;
        double[] kern = new double[2];

        try {
            for (int i = 0, n = data.length(); i < n; i++) {
                char c = data.charAt(i);
                pitch += (float) (this.scale * fontReader.readCharacter(String.valueOf(c)));

                if(i > 0 && fontReader.readKerning(String.valueOf(pc), String.valueOf(c), kern))
                {
                    pitch += (float) (this.scale * kern[0]);
                }
                pc = c;
            }
        } catch (SQLException e) {
            // A query failure stops the loop, and the pitch summed so far is returned.
            e.printStackTrace();
        }

        return pitch;
    }

    @Override
    public void setPixelSizes(double widthPx, double heightPx) {
    }

    @Override
    public void setTransform(long xx, long xy, long yx, long yy, long offx, long offy) throws FontException {
    }


    // --------------------------------------
    // ---- getter
    // --------------------------------------


    @Override
    public double getSize() {
        return 0;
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
    public boolean getKerning(long left, long right, int[] result) {
        double[] kern = new double[2];
        try {
            // The longs are cast to char, so only their low 16 bits select the pair.
            boolean hasKerning = fontReader.readKerning(String.valueOf((char)left), String.valueOf((char)right), kern);

            if(!hasKerning) {
                return false;
            }

            // Both kerning components are scaled and rounded into 1/64 units as in getMetrics, so
            // result needs at least two entries.
            result[0] = (int) ((scale * kern[0]) * 64 + 0.5);
            result[1] = (int) ((scale * kern[1]) * 64 + 0.5);

            return true;

        } catch (SQLException e) {
            // A query failure is reported the same way as a pair with no kerning.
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
        // The null check makes repeated calls do nothing, and it also covers the constructor's
        // failure path.
        if(fontReader != null) {
            fontReader.dispose();
            fontReader = null;
        }
    }
}
