/*
 * Scales a single input by rewriting its texture coordinates before sampling and wrapping them
 * into [0,1), so the input repeats when shrunk. The colour code passes color0 through unchanged,
 * so the whole effect comes from the coordinate rewrite. scale reaches the shader as a uniform set
 * in onInit, so setScale takes effect when onInit next runs.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class ScaleRenderer extends MultiInputRenderer {
    private final Renderer2D renderer;
    private double scale;

    public ScaleRenderer(Renderer2D renderer, double scale) {
        super(renderer);
        this.renderer = renderer;
        this.scale = scale;
    }

    protected boolean allowsCustomPartitions() {
        return false;
    }

    @Override
    protected void onInit(IRendererContext context, int width, int height) {
        super.onInit(context, width, height);
        context.glUniform1f("scale", (float)scale);
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "uniform float scale;";
    }

    protected String getFragmentShaderMultiInputCoordCode() {
        final StringBuilder sb = new StringBuilder();
        // Example: with scale 0.5, coordinate 0.8 becomes 1.6 and wraps to 0.6, so the input tiles
        // twice per axis. With scale 2 it becomes 0.4, which enlarges the input.
        sb.append("vec2 c = coords0.xy;")
                .append("c = c / scale;")
                .append("c = mod(c, 1.f);")
                .append("coords0 = c;");
        return sb.toString();
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        return "vec4 color = color0;";
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }
}
