/*
 * Renders one character into a distance-field atlas element using FreeType. init borrows a font
 * instance from the factory, renders the glyph scaled to a normalized size, and releases the
 * instance. It then wraps the glyph bitmap in a padded sample reader and sizes a short sample
 * buffer whose longer side is 64. loadBuffer runs a Euclidean distance transform from that reader
 * into the buffer, which getBuffer and its size getters expose, so init must run before
 * loadBuffer. dispose frees the buffer.
 */
package de.zendemex.mtsdk.core.typography2.fonts.freetype;

import de.zendemex.mtsdk.core.graphics.SampleReader;
import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.graphics.distance_field.edt.Edtaa4;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.freetype.Freetype;
import de.zendemex.mtsdk.core.typography.fonts.freetype.Glyph;
import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography2.rendering.atlas.AtlasElementRenderer;
import de.zendemex.mtsdk.core.typography2.rendering.dfield.DistanceFieldAtlas;
import de.zendemex.mtsdk.core.typography2.rendering.dfield.DistanceFieldAtlasElement;

import java.nio.Buffer;

public class FreetypeAtlasElementRenderer extends AtlasElementRenderer<DistanceFieldAtlasElement> {
    private Glyph glyph;
    private GlyphBitReader bitReader;

    private ShortSampleBuffer distanceFieldBuffer;

    FreetypeAtlasElementRenderer(
            DistanceFieldAtlasElement atlasElement,
            FreetypeFactory fontFactory
    ) {
        super(atlasElement, fontFactory);
    }

    @Override
    protected void init(char character, FontFactory fontFactory) {
        // Acquire distance field generation font
        // This is NOT the same instance used for rendering
        // The size of this instance does not depend on the font size
        Freetype ft = (Freetype) fontFactory.acquire();

        // Set font size to something reasonable to increase edt quality
        ft.setPixelSizes(22, 22);

        double psize = ft.getSize();

        // Scale typeface up for distance field generation
        double scale = DistanceFieldAtlas.FONT_SIZE_NORMALIZATION / psize;

        try {
            // Transform entries are FreeType 16.16 fixed point, so scale * 65536 scales both axes
            // uniformly; the finally block returns the instance to the factory even when rendering
            // fails.
            ft.setTransform((long) (scale * 65536), 0, 0, (long) (scale * 65536), 0, 0);
            glyph = ft.renderGlyph(character);
        } catch (FontException e) {
            e.printStackTrace();
            return;
        } finally {
            // Release font instance again. It's no longer needed
            fontFactory.release(ft);
        }

        int inset = DistanceFieldAtlas.DISTANCE_FIELD_INSET;
        bitReader = new GlyphBitReader(glyph, inset);

        int width = bitReader.getWidth();
        int height = bitReader.getHeight();
        double aspect = (double) width / height;

        // The longer side becomes 64 pixels and the other follows the aspect ratio, rounded: a
        // 40x20 padded glyph gives aspect 2, so 64x32, while 20x40 gives 32x64.
        if (aspect >= 1) {
            width = 64;
            height = (int) (64 / aspect + 0.5);
        } else {
            width = (int) (64 * aspect + 0.5);
            height = 64;
        }

        distanceFieldBuffer = new ShortSampleBuffer(width, height);

        // The atlas size is the downsampled buffer, while glyph width and height are the padded
        // source size; advances are divided by 64 to turn FreeType 26.6 values into pixels.
        initAtlasElement(
                distanceFieldBuffer.getWidth(),
                distanceFieldBuffer.getHeight(),
                glyph.left,
                glyph.top,
                bitReader.getWidth(),
                bitReader.getHeight(),
                glyph.advancex / 64d,
                glyph.advancey / 64d,
                inset
        );
    }

    protected final void initAtlasElement(
            int atlasWidth, int atlasHeight,
            double glyphLeft, double glyphTop,
            double glyphWidth, double glyphHeight,
            double advanceX, double advanceY, int inset
    ) {
        getAtlasElement().init(
                atlasWidth,
                atlasHeight,
                glyphLeft,
                glyphTop,
                glyphWidth,
                glyphHeight,
                advanceX,
                advanceY,
                inset
        );
    }

    @Override
    public Buffer getBuffer() {
        return distanceFieldBuffer.getShortBuffer();
    }

    @Override
    public int getBufferWidth() {
        return distanceFieldBuffer.getWidth();
    }

    @Override
    public int getBufferHeight() {
        return distanceFieldBuffer.getHeight();
    }

    @Override
    protected void loadBuffer() {
        // Reads coverage from bitReader and writes distances into the buffer, so both must already
        // be set by init.
        Edtaa4.performEdtDouble(bitReader, distanceFieldBuffer.getWriter());
    }

    @Override
    public synchronized void dispose() {
        super.dispose();

        // Nulling the buffer makes a second dispose do nothing.
        if (distanceFieldBuffer != null) {
            distanceFieldBuffer.dispose();
            distanceFieldBuffer = null;
        }
    }

    /**
     * Exposes the glyph bitmap as samples from 0 to 1, padded by inset empty pixels on each side
     * so the distance transform has room outside the outline.
     */
    private static class GlyphBitReader extends SampleReader {
        private final Glyph glyph;
        private final int inset;

        private GlyphBitReader(Glyph glyph, int inset) {
            this.glyph = glyph;
            this.inset = inset;
        }

        @Override
        public int getWidth() {
            return glyph.width + inset * 2;
        }

        @Override
        public int getHeight() {
            return glyph.rows + inset * 2;
        }

        @Override
        public double fetchUnchecked(int x, int y) {
            x -= inset;
            y -= inset;

            // Coordinates in the inset border or beyond the glyph read as empty.
            if (x < 0 || y < 0) return 0;
            if (x >= glyph.width || y >= glyph.rows) return 0;

            // Bitmap rows are potx bytes apart; masking with 0xff reads the signed byte as 0..255,
            // so -1 becomes 255 and yields 1.0.
            short unsignedVal = (short) (((short) glyph.bit.get((y * glyph.potx + x))) & 0xff);

            return unsignedVal / 255d;
        }
    }
}
