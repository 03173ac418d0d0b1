package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * Renderer that renders a ring with specified border width. The actual size should be passed in width and height.
 */
public class CircleBorderRenderer extends Renderer2D {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // SHADER CODE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String FRAGMENT_SHADER_FUNCTION = "" +
            "uniform vec2 uInnerRadius;" +
            "uniform vec4 uColor;" +

            "vec4 computeColor(vec2 texCoords) {" +

            // Compute the distance from the center
            "vec2 t = (texCoords - vec2(0.5)) * 2.;" +

            "float l = length(t);" +
            "float l2 = length(t / uInnerRadius);" +

            // Compute the optimal number of smoothing pixels
            "float aa = fwidth(l);" +

            // Transparency of the circle
            "float r = 1. - smoothstep(1. - aa, 1., l);" +
            "float r2 = smoothstep(1. - aa, 1., l2);" +
            "return uColor * (r * r2);" +
            "}";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private float border = -1.f;
    /**
     * Stored premultiplied by alpha (see setColor); the default is opaque white.
     */
    private final float[] color = { 1f, 1f, 1f, 1f };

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
        // A border of -1 draws the full disc. Any other value is the ring thickness in pixels from
        // the outer edge. It is taken per axis, so a non-square size gives an elliptical hole of
        // equal thickness.
        this.border = border;
    }

    /**
     * Create a new circle border renderer without input texture.
     */
    public CircleBorderRenderer() {
        super(0, 0);
    }

    @Override
    public boolean isReady(GL2 gl) {
        return true;
    }

    /**
     * Unlike ArcRenderer, edge smoothing comes from fwidth in the shader, so no smoothing uniform
     * is needed. Uniforms are uploaded only here. Width 100, height 50 and border 10 give an inner
     * radius of (40 / 50, 15 / 25) = (0.8, 0.6).
     */
    @Override
    public void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);

        // Enable blending since we support transparency
        context.enableBlending();

        // Set inner radius uniform
        if (border != -1)
            context.glUniform2f("uInnerRadius",
                    (width / 2f - border) / (width / 2f),
                    (height / 2f - border) / (height / 2f));
        else
            context.glUniform2f("uInnerRadius", 0, 0);

        // Set the color uniform
        context.glUniform4f("uColor", color[0], color[1], color[2], color[3]);
    }

    /**
     * Set the circle color.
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
