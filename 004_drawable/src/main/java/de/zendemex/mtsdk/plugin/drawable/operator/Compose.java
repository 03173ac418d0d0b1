/*
 * Composites the source and all child renderers with ComposeRenderer using a Porter-Duff mode. The
 * mode starts as null, so setMode must be called before the renderer is created, and later calls
 * do not alter it.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.function.ComposeRenderer;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;

public class Compose extends AbstractDrawable2DOperation {

    private ComposeRenderer.PorterDuffMode mode;

    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        assert mode != null;
        // Source first, then children in order, e.g. one child gives an array of two.
        Renderer2D[] r = new Renderer2D[children.length + 1];
        r[0] = source;
        for (int i = 0; i < children.length; i++) {
            r[1 + i] = children[i];
        }
        return new ComposeRenderer(mode, r);
    }

    public ComposeRenderer.PorterDuffMode getMode() {
        return mode;
    }

    public void setMode(ComposeRenderer.PorterDuffMode mode) {
        this.mode = mode;
    }

    @Override
    public String getXsdFileName() {
        return "operator";
    }
}
