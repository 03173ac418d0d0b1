/*
 * Builds one atlas element from a glyph whose distance field is already stored in the font file.
 * init borrows a font from the factory's pool, reads the glyph for the character, returns the font
 * to the pool, and then hands the glyph's sizes, offsets and advances to the base class.
 * computeDistanceField later returns the glyph's stored buffer as it is.
 */
package de.zendemex.mtsdk.core.typography.fonts.dff;

import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElement;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElementRenderer;

public class DistanceFieldAtlasElementRenderer extends AtlasElementRenderer {

    private DistanceFieldGlyph glyph;

    protected DistanceFieldAtlasElementRenderer(final AtlasElement atlasElement, final FontFactory fontFactory) {
        super(atlasElement, fontFactory);
    }

    @Override
    protected void init(final char character, final FontFactory fontFactory) {
        // The cast holds only for factories that produce DistanceFieldFont, as
        // DistanceFieldFontFactory does.
        DistanceFieldFont font = (DistanceFieldFont)fontFactory.acquire();
        try {
            this.glyph = font.renderGlyph(character);
        } catch (FontException e) {
            e.printStackTrace();
            // The atlas element stays uninitialized, so the renderer is cancelled and nothing is drawn.
            return;
        } finally {
            // Runs on both success and failure, so the borrowed font always goes back to the pool.
            fontFactory.release(font);
        }

        this.initAtlasElement(
                glyph.width,
                glyph.height,
                glyph.glyphOffX,
                glyph.glyphOffY,
                glyph.glyphWidth,
                glyph.glyphHeight,
                glyph.advanceX,
                glyph.advanceY,
                INSET
        );
    }

    @Override
    protected ShortSampleBuffer computeDistanceField() {
        // Nothing is computed here, since the field was decoded from the font file in init; until
        // init has read a glyph this is null.
        return glyph.distanceField;
    }
}
