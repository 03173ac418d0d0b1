/*
 * Rotates one input about the center of its layout. onInit converts the angle from degrees to
 * radians and uploads it as a uniform, and the coordinate code rotates each sample point around
 * (0.5, 0.5). An angle set by setAngle reaches the shader at the next onInit.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class RotateRenderer extends MultiInputRenderer {

    private final Renderer2D renderer;

    /**
     * Angle in degree
     */
    private double angle;

    public RotateRenderer(Renderer2D renderer, double angle) {
        super(renderer);
        this.renderer = renderer;
        this.angle = angle;
    }

    protected boolean allowsCustomPartitions() {
        return false;
    }

    @Override
    protected void onInit(IRendererContext context, int layoutWidth, int layoutHeight) {
        super.onInit(context, layoutWidth, layoutHeight);
        context.glUniform1f("angle", (float) Math.toRadians(angle));
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "uniform float angle;";
    }

    protected String getFragmentShaderMultiInputCoordCode() {
        StringBuilder sb = new StringBuilder();
        // Coordinates are shifted so the center becomes the origin, rotated by angle, then shifted
        // back; for 90 degrees the point (1, 0.5) maps to (0.5, 1).
        sb
                .append("vec2 c;")
                .append("coords0.x -= 0.5; coords0.y -= 0.5;")
                .append("c.x = coords0.x * cos(angle) - coords0.y * sin(angle);")
                .append("c.y = coords0.y * cos(angle) + coords0.x * sin(angle);")
                .append("coords0 = c;")
                .append("coords0.x += 0.5; coords0.y += 0.5;");
        return sb.toString();
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        return "vec4 color = color0;";
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

}
