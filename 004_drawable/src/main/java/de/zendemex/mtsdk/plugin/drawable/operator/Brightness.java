/*
 * Passes one brightness value as the bias of a LinearTransformRenderer over its single source. The
 * renderer is kept so setBrightness updates the bias without rebuilding; before creation the value
 * is only stored.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.LinearTransformRenderer;

public class Brightness extends AbstractDrawable2DOperation {

    private float brightness = 0.0f;

    private LinearTransformRenderer renderer;

    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        assert children.length == 0;
        renderer = new LinearTransformRenderer(source);
        renderer.setBias(brightness);
        return renderer;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        if (renderer != null) {
            renderer.setBias(brightness);
        }
    }

    @Override
    public String getXsdFileName() {
        return "operator";
    }
}
