package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * Draws a disc or ring clipped to an angular range. The shader measures the angle with atan, which
 * only yields -180 to 180 degrees. An arc is therefore drawn only where it overlaps that range.
 * Each side of the arc fades over 0.017 radians, roughly one degree.
 */
public class ArcRenderer extends Renderer2D {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // SHADER CODE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String FRAGMENT_SHADER_FUNCTION = "" +
            "uniform float uSmoothDist;" +
            "uniform vec2 uInnerRadius;" +
            "uniform vec4 uColor;" +
            "uniform vec2 uArc;" +

            "vec4 computeColor(vec2 texCoords) {" +

            // Compute the distance from the center
            "vec2 t = (texCoords - vec2(0.5)) * 2.;" +

            "float l = length(t);" +
            "float l2 = length(t / uInnerRadius);" +

            // Transparency of the circle
            "float r = 1. - smoothstep(1. - uSmoothDist, 1., l);" +
            "float r2 = smoothstep(1. - uSmoothDist, 1., l2);" +
            "float alpha = r * r2;" +

            // Arc computation
            "if (alpha > 0.) {" +
            "float angle = atan(t.y, t.x);" +

            // Smooth the sides of the arc
            "alpha *= " +
            "smoothstep(uArc.x - 0.017, uArc.x, angle) * " +
            "smoothstep(uArc.y + 0.017, uArc.y, angle);" +
            "}" +

            "return uColor * alpha;" +
            "}";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private float border = -1.f;
    /**
     * Stored premultiplied by alpha (see setColor); the default is opaque white.
     */
    private final float[] color = { 1f, 1f, 1f, 1f };
    /**
     * With the defaults of -180 and 180 degrees, the arc covers the full circle.
     */
    private double arcStart = -180; // Start angle in degrees
    private double arcEnd = 180; // End angle in degrees

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // MUTATORS AND ACCESSORS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get circle border.
     * @return the border
     */
    public float getBorder() {
        return border;
    }

    /**
     * Set circle border.
     * @param border the border to set
     */
    public void setBorder(float border) {
        // A border of -1 draws the full disc. Any other value is the ring thickness in pixels,
        // measured inward from the edge.
        this.border = border;
    }

    public double getArcStart() {
        return arcStart;
    }

    public double getArcEnd() {
        return arcEnd;
    }

    /**
     * Angles are converted and uploaded only in init, so a change shows after the next init.
     */
    public void setArcStart(double arcStart) {
        this.arcStart = arcStart;
    }

    public void setArcEnd(double arcEnd) {
        this.arcEnd = arcEnd;
    }

    /**
     * Create a new arc renderer without input texture.
     */
    public ArcRenderer() {
        super(0, 0);
    }

    @Override
    public boolean isReady(GL2 gl) {
        return true;
    }

    /**
     * uSmoothDist fades the edges over one pixel of the shorter side. The radius spans half the
     * size, so 2 / min(width, height) is one pixel. The inner radius is computed per axis. Width
     * 200 with border 20 gives (100 - 20) / 100 = 0.8.
     */
    @Override
    public void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);

        // Enable blending since we support transparency
        context.enableBlending();

        // Set smooth dist uniform
        context.glUniform1f("uSmoothDist", ((float)2) / Math.min(width, height));

        // Set inner radius uniform
        if (border != -1)
            context.glUniform2f("uInnerRadius",
                    (width / 2f - border) / (width / 2f),
                    (height / 2f - border) / (height / 2f));
        else
            context.glUniform2f("uInnerRadius", 0, 0);

        // Set the color uniform
        context.glUniform4f("uColor", color[0], color[1], color[2], color[3]);

        // Set the arc uniform
        context.glUniform2f("uArc", (float) Math.toRadians(arcStart), (float) Math.toRadians(arcEnd));
    }

    /**
     * Set the arc color.
     * @param r red component
     * @param g green component
     * @param b blue component
     * @param a alpha component
     */
    public void setColor(float r, float g, float b, float a) {
        // Color components are premultiplied by the alpha channel
        color[0] = r * a;
        color[1] = g * a;
        color[2] = b * a;
        color[3] = a;
    }

    @Override
    public String getFragmentShaderFunction() {
        return FRAGMENT_SHADER_FUNCTION;
    }
}
