/*
 * Builds one glyph's entry in the distance-field atlas. init borrows a pooled font from the
 * factory, renders the character at a normalized scale, and sizes a sample buffer whose longer
 * side is 64 to the glyph's aspect ratio. computeDistanceField then runs the Edtaa4 transform from
 * the padded glyph coverage into that buffer. The glyph, its reader and the buffer are kept as
 * fields between the two calls, so init must have completed first; dispose frees the buffer.
 */
package de.zendemex.mtsdk.core.typography.fonts.freetype;

import de.zendemex.mtsdk.core.graphics.SampleReader;
import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.graphics.distance_field.edt.Edtaa4;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography.renderers.dfield.Atlas;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElement;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElementRenderer;

/**
 * This class renders a single element of
 * the distance field atlas.
 *
 */
public class FreetypeAtlasElementRenderer extends AtlasElementRenderer {

    private Glyph glyph;
    private GlyphBitReader bitReader;
    private ShortSampleBuffer distanceFieldBuffer;


    FreetypeAtlasElementRenderer(AtlasElement atlasElement, FreetypeFactory fontFactory) {
        super(atlasElement, fontFactory);
    }

    @Override
    protected void init(char character, FontFactory fontFactory){
        // The constructor takes a FreetypeFactory, whose acquire returns Freetype instances or
        // null.
        Freetype ft = (Freetype)fontFactory.acquire();
        // A font that cannot be read gives no instance; the atlas element then stays uninitialized.
        if (ft == null) {
            return;
        }
        // Scaling by the normalization size divided by the factory's size renders every glyph as
        // if at the normalization size, whatever size the font was opened at.
        double scale = Atlas.FONT_SIZE_NORMALIZATION/fontFactory.getSize();
        try {
            // The 2x2 matrix is in 16.16 fixed point, where 65536 means 1.0, so a scale of 0.5 is
            // passed as 32768; no offset is applied.
            ft.setTransform(
                    (long)(65536.d * scale),
                    0,
                    0,
                    (long)(65536.d * scale),
                    0,
                    0);
            glyph = ft.renderGlyph(character);
        } catch (FontException e) {
            e.printStackTrace();
            return;
        } finally {
            // Returns the font to the pool on every path, including when rendering throws.
            fontFactory.release(ft);
        }

        // GlyphBitReader pads the glyph by this inset on every side and returns 0 in that margin.
        int inset = INSET;
        bitReader = new GlyphBitReader(glyph, inset);
        int glyphWidth = bitReader.getWidth();
        int glyphHeight = bitReader.getHeight();
        int bufferSize = 64;
        double glyphAspectRatio = (double)glyphWidth/glyphHeight;

        // The longer side becomes 64 and the other keeps the ratio: a 30x50 padded glyph has a
        // ratio of 0.6, and 64*0.6+0.5 = 38.9 truncates to a 38x64 buffer.
        if(glyphAspectRatio>=1) {
            glyphWidth = bufferSize;
            glyphHeight = (int) ((double) bufferSize / glyphAspectRatio + 0.5d);
        }else{
            glyphWidth = (int) ((double) bufferSize * glyphAspectRatio + 0.5d);
            glyphHeight = bufferSize;
        }

        distanceFieldBuffer = new ShortSampleBuffer(glyphWidth, glyphHeight);
        // Passes both the buffer size and the padded glyph size, with the advance converted from
        // 1/64 units, so an advance of 640 becomes 10.0.
        initAtlasElement(
                distanceFieldBuffer.getWidth(),
                distanceFieldBuffer.getHeight(),
                glyph.left,
                glyph.top,
                bitReader.getWidth(),
                bitReader.getHeight(),
                glyph.advancex / 64.0d,
                glyph.advancey / 64.0d,
                inset
        );
    }

    @Override
    protected ShortSampleBuffer computeDistanceField() {
        // Fills the buffer allocated in init from the padded coverage; if init returned early,
        // bitReader and the buffer are still null.
        Edtaa4.performEdtDouble(bitReader, distanceFieldBuffer.getWriter());
        return distanceFieldBuffer;
    }

    @Override
    public synchronized void dispose(){
        super.dispose();
        if(distanceFieldBuffer!=null){
            distanceFieldBuffer.dispose();
            distanceFieldBuffer = null;
        }
    }

    private static class GlyphBitReader extends SampleReader{
        private final Glyph glyph;
        private final int inset;

        private GlyphBitReader(Glyph glyph, int inset) {
            this.glyph = glyph;
            this.inset = inset;
        }

        @Override
        public int getWidth(){
            // Gives the padded width, so a 20-pixel glyph with an inset of 4 reads as 28.
            return glyph.width+inset*2;
        }

        @Override
        public int getHeight(){
            return glyph.rows+inset*2;
        }

        @Override
        public double fetchUnchecked(int x, int y) {
            // Shifts into glyph coordinates; the inset margin and anything beyond the bitmap read
            // as 0.
            x-=inset;
            y-=inset;
            if(x < 0 || y <0 || x >= glyph.width || y >= glyph.rows){
                return 0;
            }else {
                // Rows in the bitmap are potx bytes apart; masking with 0xff reads the byte as
                // unsigned, so a stored -1 becomes 255 and returns 1.0.
                short unsignedVal = (short) (glyph.bit.get(y * glyph.potx + x) & 0x00ff);
                return (double)unsignedVal / 255.0d;
            }
        }
    }
}
