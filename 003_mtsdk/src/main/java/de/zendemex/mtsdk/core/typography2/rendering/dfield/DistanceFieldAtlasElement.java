/*
 * Describes one character's distance field in the atlas: the pixel size kept by AtlasElement plus
 * the glyph's measured bounds, advance and inset, which DistanceBackend uses to turn atlas pixels
 * into layout units. The constructor records only the character and its font factory; metrics
 * other than the inset stay zero until init supplies them, and createRenderer hands this element
 * to that factory's renderer.
 */
package de.zendemex.mtsdk.core.typography2.rendering.dfield;

import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography2.rendering.atlas.AtlasElement;
import de.zendemex.mtsdk.core.typography2.rendering.atlas.AtlasElementRenderer;

/**
 * Distance field element
 *
 */
public class DistanceFieldAtlasElement extends AtlasElement<DistanceFieldAtlasElement>
{
    private FontFactory fontFactory;

    private double advancex;
    private double advancey;
    private double glyphTop;
    private double glyphLeft;
    private double glyphWidth;
    private double glyphHeight;
    /**
     * Starts at the atlas inset constant and is overwritten by init.
     */
    private int inset = DistanceFieldAtlas.DISTANCE_FIELD_INSET;

    public DistanceFieldAtlasElement(char character, FontFactory fontFactory)
    {
        super(character);
        this.fontFactory = fontFactory;
    }

    /**
     * Must run before the image corrections are read, since they divide by glyphWidth and
     * glyphHeight; one inset serves both axes.
     */
    public void init(int atlasWidth, int atlasHeight, double glyphLeft, double glyphTop, double glyphWidth, double glyphHeight, double advanceX, double advanceY, int inset)
    {
        super.init(atlasWidth, atlasHeight);

        this.glyphLeft   = glyphLeft;
        this.glyphTop    = glyphTop;
        this.glyphWidth  = glyphWidth;
        this.glyphHeight = glyphHeight;
        this.advancex    = advanceX;
        this.advancey    = advanceY;
        this.inset       = inset;
    }

    @Override
    public AtlasElementRenderer<DistanceFieldAtlasElement> createRenderer()
    {
        return this.fontFactory.createAtlasElementRenderer(this);
    }

    /**
     * Ratio of atlas pixels to glyph units: an atlas width of 64 for a glyph width of 128 gives
     * 0.5. A zero glyph width yields an infinite or NaN result under double division.
     */
    public final double getImageCorrectionX()
    {
        return getAtlasWidth() / this.glyphWidth;
    }

    public final double getImageCorrectionY()
    {
        return getAtlasHeight() / this.glyphHeight;
    }

    public final double getAdvanceX()
    {
        return this.advancex;
    }

    public final double getAdvanceY()
    {
        return this.advancey;
    }

    public final double getGlyphWidth()
    {
        return this.glyphWidth;
    }

    public final double getGlyphHeight()
    {
        return this.glyphHeight;
    }

    public final double getGlyphOffX()
    {
        return this.glyphLeft;
    }

    public final double getGlyphOffY()
    {
        return this.glyphTop;
    }

    public final double getGlyphInsetX()
    {
        return this.inset;
    }

    public final double getGlyphInsetY()
    {
        return this.inset;
    }
}
