/*
 * Holds one character's precomputed quad: atlas entry, offset, size, optional rotated corners and
 * the scale value passed to the shader.
 */
package de.zendemex.mtsdk.core.typography2.rendering.dfield;

public class DistanceBackendGlyph
{
    final DistanceFieldAtlasElement atlasElement;

    double xoff;
    double yoff;
    double[] vertices;

    double w;
    double h;
    double ascale;

    double underlineThickness;
    double underlinePos;

    public DistanceBackendGlyph(DistanceFieldAtlasElement elem)
    {
        this.atlasElement = elem;
    }
}
