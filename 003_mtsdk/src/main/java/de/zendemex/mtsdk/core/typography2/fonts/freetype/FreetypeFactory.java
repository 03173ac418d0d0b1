package de.zendemex.mtsdk.core.typography2.fonts.freetype;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.freetype.Freetype;
import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography2.rendering.atlas.AtlasElement;
import de.zendemex.mtsdk.core.typography2.rendering.dfield.DistanceFieldAtlasElement;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Pools Freetype instances for one font file and face index. Instances are created on demand and
 * reused after release.
 */
public class FreetypeFactory extends FontFactory {
    private final static Logger log = Logger.getLogger(FreetypeFactory.class.getName());

    public final String path;
    public final int idx;

    // Cache of all released font instances
    public LinkedList<Freetype> open = new LinkedList<Freetype>();

    public FreetypeFactory(String path, int idx) {
        this.path = path;
        this.idx = idx;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getFontIndex() {
        return idx;
    }

    @Override
    public FreetypeAtlasElementRenderer createAtlasElementRenderer(
            AtlasElement atlasElement
    ) {
        return new FreetypeAtlasElementRenderer((DistanceFieldAtlasElement) atlasElement, this);
    }

    // Keeps track of the number of freetype instances created
    // Only for debug purposes
    private int instanceCount = 0;

    /**
     * Return a Freetype instance
     * <p>
     * Released instances are cached for re-use but never deleted
     *
     * @return NULL if the font could not be loaded
     */
    @Override
    public synchronized Freetype acquire() {
        // Create a new instance if no cached one is available
        if (open.peek() == null) {
            try {
                Freetype ft = new Freetype();
                ft.loadFont(path, idx);

                // Warn about instances that are probably never released
                instanceCount++;
                // Only creation increments the count, and released instances are reused first. A
                // count above 10 therefore means more than 10 were out at the same time at some
                // point.
                if (instanceCount > 10) {
                    log.severe("More than 10 freetype instances of " + path + ". You possibly forgot to call FontFactory.release()");
                }

                return ft;
            } catch (FontException e) {
                // Only a failure on index 0 is severe. A failing nonzero collection index is
                // logged at fine level.
                if (idx == 0) {
                    log.severe("Failed to read font " + path);
                } else {
                    log.fine("Failed to read index " + idx + " of font collection: " + path);
                }
                // Font could not be loaded
                return null;
            }
        }

        // push and pop both work at the head, so the most recently released instance is handed out
        // first.
        return open.pop();
    }

    @Override
    public synchronized void release(Font ft) {
        // Each acquired instance must be released exactly once. A second release would let two
        // callers pop the same instance.
        open.push((Freetype) ft);
    }
}
