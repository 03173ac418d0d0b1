/*
 * Builds the distance-field glyph image for one atlas element. init borrows a font from the
 * factory, reads the character's glyph and returns the font. It then gives the atlas element the
 * glyph's size, offsets, advances and the shared atlas inset. The buffer getters then serve the
 * glyph's stored samples.
 */
package de.zendemex.mtsdk.core.typography2.fonts.dff;

import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography2.rendering.atlas.AtlasElementRenderer;
import de.zendemex.mtsdk.core.typography2.rendering.dfield.DistanceFieldAtlas;
import de.zendemex.mtsdk.core.typography2.rendering.dfield.DistanceFieldAtlasElement;

import java.nio.Buffer;

public class DistanceFieldAtlasElementRenderer extends AtlasElementRenderer<DistanceFieldAtlasElement> {
    /**
     * Set by init; the three buffer getters read its distance field.
     */
    private DistanceFieldGlyph glyph;

    protected DistanceFieldAtlasElementRenderer(DistanceFieldAtlasElement atlasElement, FontFactory fontFactory) {
        super(atlasElement, fontFactory);
    }

    @Override
    protected void init(char character, FontFactory fontFactory) {
        // The cast needs a factory that hands out distance-field fonts, as
        // DistanceFieldFontFactory does.
        DistanceFieldFont font = (DistanceFieldFont) fontFactory.acquire();

        try {
            glyph = font.renderGlyph(character);
        } catch (FontException e) {
            e.printStackTrace();
            // The atlas element stays uninitialized, so the renderer is cancelled and nothing is drawn.
            return;
        } finally {
            // Runs on success and on failure, so the borrowed font goes back to the factory before
            // the atlas element is set up.
            fontFactory.release(font);
        }

        initAtlasElement(glyph.width, glyph.height, glyph.glyphOffX, glyph.glyphOffY, glyph.glyphWidth, glyph.glyphHeight, glyph.advanceX, glyph.advanceY, DistanceFieldAtlas.DISTANCE_FIELD_INSET);
    }

    protected final void initAtlasElement(int atlasWidth, int atlasHeight, double glyphLeft, double glyphTop, double glyphWidth, double glyphHeight, double advanceX, double advanceY, int inset) {
        getAtlasElement().init(atlasWidth, atlasHeight, glyphLeft, glyphTop, glyphWidth, glyphHeight, advanceX, advanceY, inset);
    }

    @Override
    public Buffer getBuffer() {
        return glyph.distanceField.getShortBuffer();
    }

    @Override
    public int getBufferWidth() {
        return glyph.distanceField.getWidth();
    }

    @Override
    public int getBufferHeight() {
        return glyph.distanceField.getHeight();
    }

    /**
     * The samples were already read from the font file in init, so nothing is left to load here.
     */
    @Override
    protected void loadBuffer() {
        // do nothing
    }

}
