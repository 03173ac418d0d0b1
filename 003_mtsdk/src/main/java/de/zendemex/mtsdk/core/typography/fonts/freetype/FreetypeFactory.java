/*
 * Hands out loaded and sized Freetype instances for one font path, face index and pixel size,
 * recycling them through a stack. acquire pops a released instance or builds a new one, and
 * release pushes an instance back. Callers pair each acquire with a release, or further instances
 * get built. Each newly built instance measures the width of a space and caches it for
 * getWhitespaceWidth.
 */
package de.zendemex.mtsdk.core.typography.fonts.freetype;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElement;

import java.util.LinkedList;
import java.util.logging.Logger;

public class FreetypeFactory extends FontFactory {

    private static final Logger log = Logger.getLogger(FreetypeFactory.class.getName());

    public final String path;

    public final int idx;

    public final double px;

    /**
     * Width of a space in pixels; it stays 0 until an acquire successfully builds an instance.
     */
    public double wsWidth;

    public LinkedList<Freetype> open = new LinkedList<Freetype>();

    /**
     * Counts instances built, not instances in use, and never decreases.
     */
    private int instanceCount = 0;

    public FreetypeFactory(String withPath, int withIdx, double withPx) {
        this.path = withPath;
        this.idx = withIdx;
        this.px = withPx;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public int getFontIndex() {
        return this.idx;
    }

    @Override
    public double getSize() {
        return this.px;
    }

    @Override
    public double getWhitespaceWidth() {
        return this.wsWidth;
    }

    @Override
    public FreetypeAtlasElementRenderer createAtlasElementRenderer(AtlasElement atlasElement) {
        return new FreetypeAtlasElementRenderer(atlasElement, this);
    }

    @Override
    public synchronized Freetype acquire() {
        if (this.open.peek() == null) {
            try {
                // Each instance is built through the overridable hook, then loaded and sized with
                // the same px for width and height before it is counted.
                Freetype ft = createFreetype();
                ft.loadFont(this.path, this.idx);
                ft.setPixelSizes(this.px, this.px);
                this.instanceCount++;
                if (this.instanceCount > 10) {
                    log.severe("More than 10 freetype instances of " + this.path + ". You possibly forgot to call FontFactory.release()");
                }
                double[] b = new double[4];
                // Measured on each new instance, so the cached width comes from the latest build.
                ft.calcBBox(" ", b);
                this.wsWidth = b[2];
                return ft;
            } catch (FontException e) {
                // Failure is logged as severe at face index 0; at other indices it is logged at
                // fine level as a face missing from a collection.
                if (this.idx == 0) {
                    log.severe("Failed to read font " + this.path);
                } else {
                    log.fine("Failed to read index " + this.idx + " of font collection: " + this.path);
                }
                // Callers must handle null, as the atlas renderer does.
                return null;
            }
        } else {
            return this.open.pop();
        }
    }

    protected Freetype createFreetype() throws FontException {
        return new Freetype();
    }

    @Override
    public synchronized void release(Font ft) {
        if (ft == null) {
            return;
        }
        // Pushed onto the front, so the next acquire gets the most recently released instance.
        this.open.push((Freetype) ft);
    }

}
