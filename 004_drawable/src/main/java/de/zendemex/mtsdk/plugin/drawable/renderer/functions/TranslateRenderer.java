/*
 * Shifts a single input by a pixel offset, and content leaving one edge wraps back in at the
 * opposite edge. onInit converts the offset to normalized units and uploads it as the translate
 * uniform. The coordinate code subtracts it from coords0, and the colour code passes color0
 * through.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class TranslateRenderer extends MultiInputRenderer {
    private final Renderer2D renderer;
    private double x;
    private double y;

    public TranslateRenderer(Renderer2D renderer, double x, double y) {
        super(renderer);
        this.renderer = renderer;
        this.x = x;
        this.y = y;
    }

    protected boolean allowsCustomPartitions() {
        return false;
    }

    @Override
    protected void onInit(IRendererContext context, int width, int height) {
        super.onInit(context, width, height);
        // Pixel offsets become fractions of the target size: x 100 on a 400-wide target gives
        // 0.25.
        context.glUniform2f("translate", (float)x / width, (float)y / height);
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "uniform vec2 translate;";
    }

    protected String getFragmentShaderMultiInputCoordCode() {
        final StringBuilder sb = new StringBuilder();
        // GLSL mod keeps the result in [0,1): coordinate 0.1 minus 0.25 is -0.15, which wraps to
        // 0.85.
        sb.append("vec2 c = coords0.xy;")
                .append("c = c - translate;")
                .append("c = mod(c, 1.f);")
                .append("coords0 = c;");
        return sb.toString();
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        return "vec4 color = color0;";
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
