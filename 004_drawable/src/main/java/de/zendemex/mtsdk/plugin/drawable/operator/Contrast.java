/*
 * Maps one contrast value to the gain and bias of a LinearTransformRenderer over a single source.
 * setContrast recomputes both through updateRenderer, which does nothing before the renderer
 * exists.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.LinearTransformRenderer;

public class Contrast extends AbstractDrawable2DOperation {

    private float contrast = 0.0f;

    private LinearTransformRenderer renderer;

    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        assert children.length == 0;
        renderer = new LinearTransformRenderer(source);
        updateRenderer();
        return renderer;
    }

    private void updateRenderer() {
        if (renderer != null) {
            // Contrast 0 gives gain 1 and bias 0; contrast 0.5 gives gain 1.5 and bias -0.25.
            renderer.setGain(1 + contrast);
            renderer.setBias(-.5f * contrast);
        }

    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        updateRenderer();
    }

    @Override
    public String getXsdFileName() {
        return "operator";
    }

}
