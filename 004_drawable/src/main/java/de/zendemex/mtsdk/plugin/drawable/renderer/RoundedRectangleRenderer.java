package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.drawable.renderer.partition.Partition;

import java.util.Arrays;

/**
 * A renderer that draws a rounded rectangle. The inner and the outer color
 * can be set individually as well as all four corner radii.
 */
public class RoundedRectangleRenderer extends Renderer2D {

    /**
     * computeColor uses the interpolated per-vertex corner values from getCustomPartition. A
     * length below 1 lies inside the outline, and uColorOuter takes over between 1 and 1 +
     * uSmoothDist.
     */
    private static final String FRAGMENT_SHADER_FUNCTION = "uniform float uSmoothDist;"
            + "uniform vec4 uColorInner;" + "uniform vec4 uColorOuter;" + "vec4 computeColor(vec2 texCoords) {"
            + "float r = 1. - smoothstep(1., 1. + uSmoothDist, length(texCoords));"
            + "return uColorInner * r + uColorOuter * (1. - r);" + "}";

    private int radiusTopLeft;
    private int radiusTopRight;
    private int radiusBottomLeft;
    private int radiusBottomRight;

    private final float[] colorInner;
    private final float[] colorOuter;

    /**
     * Set by the radius setters so that the corner partition is rebuilt. The color setters leave
     * it untouched because colors travel as uniforms in init.
     */
    private boolean isDirty;

    /**
     * Creates a new rounded rectangle renderer. The inner color is white and the
     * outer color is transparent by default and the corner radii are 0.
     */
    public RoundedRectangleRenderer() {
        super(0, 0);

        this.radiusTopLeft = 0;
        this.radiusTopRight = 0;
        this.radiusBottomLeft = 0;
        this.radiusBottomRight = 0;

        this.colorInner = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        this.colorOuter = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

        this.isDirty = false;
    }

    @Override
    public void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);

        context.enableBlending();

        // For a 200x100 area this is 2 / 100 = 0.02.
        context.glUniform1f("uSmoothDist", 2.0f / Math.min(width, height));
        context.glUniform4f("uColorInner", colorInner[0], colorInner[1], colorInner[2], colorInner[3]);
        context.glUniform4f("uColorOuter", colorOuter[0], colorOuter[1], colorOuter[2], colorOuter[3]);
    }

    @Override
    protected boolean isPartitionValid(Partition partition, int width, int height) {
        // Forces getCustomPartition to run again after a radius change, even if the size is
        // unchanged.
        return super.isPartitionValid(partition, width, height) && !isDirty;
    }

    /**
     * Returns true since custom data is used.
     *
     * @return true
     */
    protected boolean isCustomPartitionUsed() {
        return true;
    }

    /**
     * Returns the number of four dimensional data to pass to the Shader. This is
     * always 1.
     *
     * @return 1
     */
    protected int getCustomPartitionDimension() {
        return 1;
    }

    /**
     * Returns a partition containing the data to pass to the Shader.
     *
     * @param width  the width
     * @param height the height
     * @param in     the incoming partition
     * @return the partition with the corner data
     */
    protected Partition getCustomPartition(int width, int height, Partition in) {
        // Cleared first so that the partition built below counts as current.
        isDirty = false;
        float scale = 1.0f;
        // If two radii along one side together exceed that side, all four radii shrink by the same
        // factor. For width 100 with top-left 80 and top-right 40, scale is 100 / 120 ≈ 0.833. The
        // result is 66.7 and 33.3, which meet exactly.
        if (radiusTopLeft + radiusTopRight > width) {
            scale = Math.min((float) width / (radiusTopLeft + radiusTopRight), scale);
        }
        if (radiusBottomLeft + radiusBottomRight > width) {
            scale = Math.min((float) width / (radiusBottomLeft + radiusBottomRight), scale);
        }
        if (radiusTopLeft + radiusBottomLeft > height) {
            scale = Math.min((float) height / (radiusTopLeft + radiusBottomLeft), scale);
        }
        if (radiusTopRight + radiusBottomRight > height) {
            scale = Math.min((float) height / (radiusTopRight + radiusBottomRight), scale);
        }
        float radiusTopLeft = this.radiusTopLeft * scale;
        float radiusTopRight = this.radiusTopRight * scale;
        float radiusBottomLeft = this.radiusBottomLeft * scale;
        float radiusBottomRight = this.radiusBottomRight * scale;

        // Grid lines are the rectangle's sides plus the inner end of each corner arc in both
        // directions.
        float[] x = {0f, width, radiusTopLeft, radiusBottomLeft,
                width - radiusTopRight, width - radiusBottomRight,};
        float[] y = {0f, height, radiusTopLeft, radiusTopRight,
                height - radiusBottomLeft, height - radiusBottomRight,};

        // Sorting and dropping repeated coordinates leaves each grid line once. Repeats are
        // common: a zero radius repeats 0 or the full size, and equal radii coincide.
        Arrays.sort(x);
        Arrays.sort(y);

        int countX = 1;
        int countY = 1;
        for (int i = 1; i < x.length; i++) {
            if (x[i - 1] != x[i]) countX++;
        }
        for (int i = 1; i < y.length; i++) {
            if (y[i - 1] != y[i]) countY++;
        }

        float[] newX = new float[countX];
        float[] newY = new float[countY];
        int idx = 1;
        newX[0] = x[0];
        for (int i = 1; i < x.length; i++) {
            if (x[i - 1] != x[i]) {
                newX[idx++] = x[i];
            }
        }
        idx = 1;
        newY[0] = y[0];
        for (int i = 1; i < y.length; i++) {
            if (y[i - 1] != y[i]) {
                newY[idx++] = y[i];
            }
        }
        x = newX;
        y = newY;

        Partition.Values[][] values = new Partition.Values[countX][countY];
        for (int ix = 0; ix < countX; ix++) {
            for (int iy = 0; iy < countY; iy++) {
                float dx = x[ix];
                float dy = y[iy];
                // A vertex on an outer side gets 1 on that axis and an interior vertex gets 0.
                // Along the straight sides, length therefore reaches 1 exactly at the edge.
                float vx = (dx == 0 || dx == width) ? 1 : 0f;
                float vy = (dy == 0 || dy == height) ? 1 : 0f;

                // Inside a corner square, each axis is 1 - distance / radius. This gives 0 at the
                // arc center and 1 at the rectangle's side. With radius 20, the vertex dx = 0, dy
                // = 20 gets (1, 0). When squares touch on a shared line, the later check wins.
                if (dx <= radiusTopLeft && dy <= radiusTopLeft) {
                    if (radiusTopLeft > 0f) {
                        vx = 1f - dx / radiusTopLeft;
                        vy = 1f - dy / radiusTopLeft;
                    } else {
                        vx = 0f;
                        vy = 0f;
                    }
                }
                if (width - dx <= radiusTopRight && dy <= radiusTopRight) {
                    if (radiusTopRight > 0f) {
                        vx = 1f - (width - dx) / radiusTopRight;
                        vy = 1f - dy / radiusTopRight;
                    } else {
                        vx = 0f;
                        vy = 0f;
                    }
                }
                if (dx <= radiusBottomLeft && height - dy <= radiusBottomLeft) {
                    if (radiusBottomLeft > 0f) {
                        vx = 1f - dx / radiusBottomLeft;
                        vy = 1f - (height - dy) / radiusBottomLeft;
                    } else {
                        vx = 0f;
                        vy = 0f;
                    }
                }
                if (width - dx <= radiusBottomRight && height - dy <= radiusBottomRight) {
                    if (radiusBottomRight > 0f) {
                        vx = 1f - (width - dx) / radiusBottomRight;
                        vy = 1f - (height - dy) / radiusBottomRight;
                    } else {
                        vx = 0f;
                        vy = 0f;
                    }
                }
                // One Value4f per vertex, matching getCustomPartitionDimension.
                values[ix][iy] = new Partition.Values(new Partition.Value4f[]{new Partition.Value4f(vx, vy)});
            }
        }

        return new Partition(x, y, values);
    }

    @Override
    public boolean isReady(GL2 gl) {
        return true;
    }

    @Override
    public String getFragmentShaderFunction() {
        return FRAGMENT_SHADER_FUNCTION;
    }

    /**
     * Returns the top left border radius in pixel.
     *
     * @return the top left border radius
     */
    public int getRadiusTopLeft() {
        return radiusTopLeft;
    }

    /**
     * Set the top left border radius in pixel.
     *
     * @param radiusTopLeft the top left border radius
     */
    public void setRadiusTopLeft(int radiusTopLeft) {
        this.radiusTopLeft = radiusTopLeft;
        this.isDirty = true;
    }

    /**
     * Returns the top right border radius in pixel.
     *
     * @return the top right border radius
     */
    public int getRadiusTopRight() {
        return radiusTopRight;
    }

    /**
     * Set the top right border radius in pixel.
     *
     * @param radiusTopRight the top right border radius
     */
    public void setRadiusTopRight(int radiusTopRight) {
        this.radiusTopRight = radiusTopRight;
        this.isDirty = true;
    }

    /**
     * Returns the bottom left border radius in pixel.
     *
     * @return the bottom left border radius
     */
    public int getRadiusBottomLeft() {
        return radiusBottomLeft;
    }

    /**
     * Set the bottom left border radius in pixel.
     *
     * @param radiusBottomLeft the bottom left border radius
     */
    public void setRadiusBottomLeft(int radiusBottomLeft) {
        this.radiusBottomLeft = radiusBottomLeft;
        this.isDirty = true;
    }

    /**
     * Returns the bottom right border radius in pixel.
     *
     * @return the bottom right border radius
     */
    public int getRadiusBottomRight() {
        return radiusBottomRight;
    }

    /**
     * Set the bottom right border radius in pixel.
     *
     * @param radiusBottomRight the bottom right border radius
     */
    public void setRadiusBottomRight(int radiusBottomRight) {
        this.radiusBottomRight = radiusBottomRight;
        this.isDirty = true;
    }

    /**
     * Set the inner color of the rounded rectangle. Inner color is the color where
     * the alpha value equals to 1. The rectangle will be invisible if it is the
     * same as the outer color.
     *
     * @param red   the red component
     * @param green the green component
     * @param blue  the blue component
     * @param alpha the alpha component
     */
    public void setColorInner(float red, float green, float blue, float alpha) {
        // Stored premultiplied. For example, (1, 1, 1, 0.5) becomes (0.5, 0.5, 0.5, 0.5). The
        // shader mixes inner and outer colors linearly, so premultiplying keeps edges between
        // colors of different alpha free of dark fringes.
        colorInner[0] = red * alpha;
        colorInner[1] = green * alpha;
        colorInner[2] = blue * alpha;
        colorInner[3] = alpha;
    }

    /**
     * Set the outer color of the rounded rectangle. Outer color is the color where
     * the alpha value equals to 0. The rectangle will be invisible if it is the
     * same as the inner color.
     *
     * @param red   the red component
     * @param green the green component
     * @param blue  the blue component
     * @param alpha the alpha component
     */
    public void setColorOuter(float red, float green, float blue, float alpha) {
        colorOuter[0] = red * alpha;
        colorOuter[1] = green * alpha;
        colorOuter[2] = blue * alpha;
        colorOuter[3] = alpha;
    }

    /**
     * Returns the inner color of the rounded rectangle. Inner color is the color
     * where the alpha value equals to 1. The rectangle will be invisible if it is
     * the same as the outer color.
     *
     * @return the inner color
     */
    public float[] getColorInner() {
        // Returns the stored premultiplied components rather than the values passed to the setter.
        // They take effect on the next init.
        return colorInner;
    }

    /**
     * Returns the outer color of the rounded rectangle. Outer color is the color
     * where the alpha value equals to 0. The rectangle will be invisible if it is
     * the same as the inner color.
     *
     * @return the outer color
     */
    public float[] getColorOuter() {
        return colorOuter;
    }

}
