/*
 * Keeps a pool of DistanceFieldFont instances for one font file and size. Callers borrow a font
 * with acquire and give it back with release, instead of opening the file on every use. Both
 * methods are synchronized, and a borrowed font is out of the pool until it is released.
 */
package de.zendemex.mtsdk.core.typography.fonts.dff;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElement;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElementRenderer;

import java.util.LinkedList;

public class DistanceFieldFontFactory extends FontFactory {
    private final String path;
    private final int index;
    private final double size;

    /**
     * Pitch of a single space, set each time acquire opens a new font; it stays 0 until the first
     * acquire.
     */
    private double whitespaceWidth = 0;

    /**
     * Fonts handed back by release and not yet reused. push and pop treat the list as a stack, so
     * the most recently released font is reused first.
     */
    private final LinkedList<DistanceFieldFont> open = new LinkedList<DistanceFieldFont>();

    public DistanceFieldFontFactory(String path, int index, double size) {
        this.path = path;
        // index is kept only for getFontIndex; the fonts open path without it.
        this.index = index;
        this.size = size;

    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getFontIndex() {
        return index;
    }

    @Override
    public double getSize() {
        return size;
    }

    @Override
    public double getWhitespaceWidth() {
        return whitespaceWidth;
    }

    @Override
    public AtlasElementRenderer createAtlasElementRenderer(AtlasElement atlasElement) {
        return new DistanceFieldAtlasElementRenderer(atlasElement, this);
    }

    @Override
    public synchronized DistanceFieldFont acquire() {
        // An empty pool opens a new font, which joins the pool only once its borrower releases it.
        if (this.open.peek() == null) {
            DistanceFieldFont font = new DistanceFieldFont(path, size);
            whitespaceWidth = font.horizontalPitch(" ");
            return font;
        }

        return this.open.pop();
    }

    @Override
    public synchronized void release(Font font) {
        this.open.push((DistanceFieldFont)font);
    }
}
