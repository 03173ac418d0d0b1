package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * A renderer which draws a transparent rectangle with a color border.
 */
public class RectangleBorderRenderer extends Renderer2D {

    /**
     * uBorder holds the inner border edges as left, top, right, bottom in 0..1 coordinates.
     * dFdx/dFdy measure one pixel's extent, so each edge fades over about one pixel. The max of
     * the four edge masks covers the border band, and the interior evaluates to 0, which is
     * transparent.
     */
    private static final String FRAGMENT_SHADER_FUNCTION = "uniform vec4 uBorder;" + "uniform vec4 uColor;"
            + "vec4 computeColor(vec2 texCoords) {" + "float smoothDistX = length(dFdx(texCoords));"
            + "float smoothDistY = length(dFdy(texCoords));"
            + "float rl = 1. - smoothstep(uBorder.x, uBorder.x + smoothDistX, texCoords.x);"
            + "float rt = 1. - smoothstep(uBorder.y, uBorder.y + smoothDistY, texCoords.y);"
            + "float rr = smoothstep(uBorder.z - smoothDistX, uBorder.z, texCoords.x);"
            + "float rb = smoothstep(uBorder.w - smoothDistY, uBorder.w, texCoords.y);"
            + "return uColor * (max(max(rl, rr), max(rt, rb)));" + "}";

    private float borderLeft;
    private float borderRight;
    private float borderTop;
    private float borderBottom;

    private final float[] color;

    private float smoothness;

    /**
     * Creates a new rectangle renderer. The border color is white by default.
     */
    public RectangleBorderRenderer() {
        super(0, 0);
        this.color = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        this.smoothness = 1.0f;
    }

    @Override
    public boolean isReady(GL2 gl) {
        return true;
    }

    @Override
    public void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);

        // Blending is always on because the interior is transparent.
        context.enableBlending();

        // Pixel thicknesses become fractions, with right and bottom measured from the far edge.
        // For a width of 200 and borderRight 10, r is 190 / 200 = 0.95. A zero thickness places
        // the edge exactly on the rectangle's side, at 0 or 1.
        float l = (borderLeft != 0.0f) ? borderLeft / width : 0.0f;
        float t = (borderTop != 0.0f) ? borderTop / height : 0.0f;
        float r = (borderRight != 0.0f) ? (width - borderRight) / width : 1.0f;
        float b = (borderBottom != 0.0f) ? (height - borderBottom) / height : 1.0f;
        context.glUniform4f("uBorder", l, t, r, b);

        context.glUniform4f("uColor", color[0], color[1], color[2], color[3]);
    }

    @Override
    public String getFragmentShaderFunction() {
        return FRAGMENT_SHADER_FUNCTION;
    }

    /**
     * Set the border color.
     *
     * @param red   the red component
     * @param green the green component
     * @param blue  the blue component
     * @param alpha the alpha component
     */
    public void setColor(float red, float green, float blue, float alpha) {
        // Stored premultiplied, matching a shader that returns uColor scaled only by coverage. For
        // example, (1, 0, 0, 0.5) is stored as (0.5, 0, 0, 0.5).
        color[0] = red * alpha;
        color[1] = green * alpha;
        color[2] = blue * alpha;
        color[3] = alpha;
    }

    /**
     * Returns the thickness of the left border.
     *
     * @return the thickness of the left border
     */
    public float getBorderLeft() {
        return borderLeft;
    }

    /**
     * Set the thickness of the left border.
     *
     * @param borderLeft the thickness of the left border
     */
    public void setBorderLeft(float borderLeft) {
        this.borderLeft = borderLeft;
    }

    /**
     * Returns the thickness of the right border.
     *
     * @return the thickness of the right border
     */
    public float getBorderRight() {
        return borderRight;
    }

    /**
     * Set the thickness of the right border.
     *
     * @param borderRight the thickness of the right border
     */
    public void setBorderRight(float borderRight) {
        this.borderRight = borderRight;
    }

    /**
     * Returns the thickness of the top border.
     *
     * @return the thickness of the top border
     */
    public float getBorderTop() {
        return borderTop;
    }

    /**
     * Set the thickness of the top border.
     *
     * @param borderTop the thickness of the top border
     */
    public void setBorderTop(float borderTop) {
        this.borderTop = borderTop;
    }

    /**
     * Returns the thickness of the bottom border.
     *
     * @return the thickness of the bottom border
     */
    public float getBorderBottom() {
        return borderBottom;
    }

    /**
     * Set the thickness of the bottom border.
     *
     * @param borderBottom the thickness of the bottom border
     */
    public void setBorderBottom(float borderBottom) {
        this.borderBottom = borderBottom;
    }

    /**
     * Get the smoothness of the rectangle border.
     *
     * @return the smoothness.
     */
    public float getSmoothness() {
        return smoothness;
    }

    /**
     * Set the smoothness of the rectangle border.
     *
     * @param smoothness the smoothness.
     */
    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }

}
