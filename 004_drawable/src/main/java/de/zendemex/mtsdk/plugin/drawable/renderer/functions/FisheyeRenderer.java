/*
 * Magnifies a circular region at the center of one input by scaling sample coordinates toward that
 * center in the fragment shader. The constructor and setZoomLevel turn zoomLevel into a factor of
 * 2 raised to zoomLevel. onInit uploads the center, both radii, the aspect ratio and the inverse
 * zoom as uniforms. The coordinate code then blends from full zoom inside the inner radius to no
 * change beyond the outer radius.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class FisheyeRenderer extends MultiInputRenderer {

    private final Renderer2D renderer;

    private double radiusOuter;
    private double radiusInner;
    private double zoom;
    private double zoomLevel;

    public FisheyeRenderer(Renderer2D renderer, double radiusOuter, double radiusInner, double zoomLevel, boolean antialiasing) {
        super(renderer);
        this.renderer = renderer;
        this.radiusOuter = radiusOuter;
        this.radiusInner = radiusInner;
        this.zoomLevel = zoomLevel;
        updateZoom();
    }

    protected boolean allowsCustomPartitions() {
        return false;
    }

    @Override
    protected void onInit(IRendererContext context, int layoutWidth, int layoutHeight) {
        super.onInit(context, layoutWidth, layoutHeight);
        context.glUniform2f("center", 0.5f, 0.5f);
        // Both radii are divided by the layout width, and the shader multiplies y by aspect, so
        // distances are measured in width units and the region stays circular on non-square
        // layouts.
        context.glUniform2f("radius", (float) radiusInner / layoutWidth, (float) radiusOuter / layoutWidth);
        context.glUniform1f("aspect", (float) layoutWidth / layoutHeight);
        // The inverse is uploaded so coordinates are pulled toward the center: zoomLevel 1 gives
        // zoom 2 and a shader factor of 0.5, which shows the inner area at twice its size.
        context.glUniform1f("zoom", 1.0f / (float) zoom);
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "uniform vec2 center;" +
                "uniform vec2 radius;" +
                "uniform float aspect;" +
                "uniform float zoom;";
    }

    protected String getFragmentShaderMultiInputCoordCode() {
        StringBuilder sb = new StringBuilder();
        // radiusOuter must be greater than radiusInner, since their difference is the divisor; a
        // distance halfway between the radii eases to 0.5, giving a factor halfway between zoom
        // and 1.
        sb
                .append("vec2 c = coords0.xy - center;")
                .append("float r = length(vec2(c.x, c.y * aspect));")
                .append("r = (clamp(r, radius.x, radius.y) - radius.x) / (radius.y - radius.x);") // normalize r to fit 0, 1 range
                .append("r = (1. - cos(r * 3.14159265359)) / 2.;") // convert to sine wave shape
                .append("float z = zoom * (1. - r) + 1. * r;") // interpolate between zoom factor and 1 by r
                .append("coords0 = center + c * z;");
        return sb.toString();
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        return "vec4 color = color0;";
    }


    public double getRadiusOuter() {
        return radiusOuter;
    }

    public void setRadiusOuter(double radiusOuter) {
        this.radiusOuter = radiusOuter;
    }

    public double getRadiusInner() {
        return radiusInner;
    }

    public void setRadiusInner(double radiusInner) {
        this.radiusInner = radiusInner;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
        updateZoom();
    }

    private void updateZoom() {
        this.zoom = Math.pow(2, zoomLevel);
    }

}
