/*
 * Multiplies all four color channels of its single source by one alpha factor through a
 * ColorTransformRenderer. The renderer is kept so setAlpha can update gain live; e.g. alpha 0.5
 * sets each gain to 0.5.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.ColorTransformRenderer;

public class Alpha extends AbstractDrawable2DOperation {

    private float alpha = 1.0f;
    private ColorTransformRenderer renderer;

    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        // Takes no children; only the source is transformed.
        assert children.length == 0;
        renderer = new ColorTransformRenderer(source);
        renderer.setGain(alpha, alpha, alpha, alpha);
        return renderer;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (renderer != null) {
            renderer.setGain(alpha, alpha, alpha, alpha);
        }
    }

    @Override
    public String getXsdFileName() {
        return "operator";
    }
}
