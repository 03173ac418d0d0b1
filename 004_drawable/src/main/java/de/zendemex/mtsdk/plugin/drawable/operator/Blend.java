/*
 * Blends the source and all child renderers with BlendRenderer under the chosen mode, defaulting
 * to NORMAL. The mode is read only when the renderer is created, so setMode does not change an
 * existing renderer.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.function.BlendRenderer;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;

public class Blend extends AbstractDrawable2DOperation {

    private BlendRenderer.BlendMode mode = BlendRenderer.BlendMode.NORMAL;

    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        assert mode != null;
        // Source goes first, followed by children in order; two children give an array of three.
        Renderer2D[] r = new Renderer2D[children.length + 1];
        r[0] = source;
        for (int i = 0; i < children.length; i++) {
            r[1+i] = children[i];
        }
        return new BlendRenderer(mode, r);
    }

    public BlendRenderer.BlendMode getMode() {
        return mode;
    }

    public void setMode(BlendRenderer.BlendMode mode) {
        this.mode = mode;
    }

    @Override
    public String getXsdFileName() {
        return "operator";
    }

}
