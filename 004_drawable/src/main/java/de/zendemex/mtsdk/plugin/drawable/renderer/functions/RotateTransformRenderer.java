/*
 * Rotates one input about an anchor point. setRotation precomputes the cosine and sine of the
 * angle, setAnchor stores the anchor in shader coordinate units, and onInit uploads both as
 * uniforms for the coordinate code. The defaults (anchor at 0.5, 0.5, cosine 1 and sine 0) leave
 * the input unchanged.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class RotateTransformRenderer extends MultiInputRenderer {

    private final Renderer2D renderer;

    private float anchorX = 0.5f;
    private float anchorY = 0.5f;

    private float rotationSin = 0;
    private float rotationCos = 1;

    public RotateTransformRenderer(Renderer2D renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    protected boolean allowsCustomPartitions() {
        return false;
    }

    @Override
    public void onInit(IRendererContext context, int layoutWidth, int layoutHeight) {
        context.glUniform2f("uAnchor", anchorX, anchorY);
        context.glUniform2f("uRotation", rotationCos, rotationSin);
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "uniform vec2 uAnchor; uniform vec2 uRotation;";
    }

    protected String getFragmentShaderMultiInputCoordCode() {
        StringBuilder sb = new StringBuilder();
        // The sine enters with the opposite sign to the formula in RotateRenderer, so the same
        // angle turns the sampling the other way; for 90 degrees with the default anchor, (1, 0.5)
        // maps to (0.5, 0).
        sb
                .append("coords0 -= uAnchor;")
                .append("float cx = coords0.x * uRotation.x + coords0.y * uRotation.y;")
                .append("float cy = -coords0.x * uRotation.y + coords0.y * uRotation.x;")
                .append("coords0 = uAnchor + vec2(cx, cy);");
        return sb.toString();
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        return "vec4 color = color0;";
    }

    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public void setRotation(float degree) {
        rotationCos = (float) Math.cos(Math.toRadians(degree));
        rotationSin = (float) Math.sin(Math.toRadians(degree));
    }

}
