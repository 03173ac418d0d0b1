/*
 * Hands out DistanceFieldFont instances for one font file and keeps returned ones for reuse.
 * acquire and release are synchronized and share one stack. The font released most recently is
 * handed out next, and a new font is opened only when the stack is empty.
 */
package de.zendemex.mtsdk.core.typography2.fonts.dff;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography2.rendering.atlas.AtlasElement;
import de.zendemex.mtsdk.core.typography2.rendering.dfield.DistanceFieldAtlasElement;

import java.util.LinkedList;

public class DistanceFieldFontFactory extends FontFactory {
    private final String path;
    private final int index;

    /**
     * Fonts released and waiting for reuse; nothing here disposes them.
     */
    private final LinkedList<DistanceFieldFont> open = new LinkedList<>();

    public DistanceFieldFontFactory(String path, int index) {
        this.path = path;
        this.index = index;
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
    public DistanceFieldAtlasElementRenderer createAtlasElementRenderer(AtlasElement atlasElement) {
        // The element must be a DistanceFieldAtlasElement, or the cast throws ClassCastException.
        return new DistanceFieldAtlasElementRenderer((DistanceFieldAtlasElement) atlasElement, this);
    }

    @Override
    public synchronized DistanceFieldFont acquire() {
        if (open.peek() == null) {
            return new DistanceFieldFont(path);
        } else {
            return open.pop();
        }
    }

    @Override
    public synchronized void release(Font font) {
        open.push((DistanceFieldFont) font);
    }

}
