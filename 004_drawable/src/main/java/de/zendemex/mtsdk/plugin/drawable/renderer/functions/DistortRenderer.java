/*
 * Maps one input onto a four-cornered shape by rewriting the sample coordinates in the fragment
 * shader. setPoints stores four corners in an eight-float array. onInit turns them into an origin
 * and three edge vectors and uploads these as uniforms, which the coordinate code interpolates.
 * Until setPoints has been called, onInit uploads nothing.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

import java.awt.geom.Point2D;

public class DistortRenderer extends MultiInputRenderer {

    private final Renderer2D renderer;

    // [top-left, top-right, bottom-right, bottom-left]
    private float[] points;

    public DistortRenderer(Renderer2D renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    protected boolean allowsCustomPartitions() {
        return false;
    }

    @Override
    public void onInit(IRendererContext context, int layoutWidth, int layoutHeight) {
        if (points != null) {
            // Origin point
            context.glUniform2f("uOrigin", points[0], points[1]);
            // Vector left to right
            context.glUniform2f("uVecX", points[2] - points[0], points[3] - points[1]);
            // Vector top to bottom (left and right)
            context.glUniform2f("uVecY1", points[6] - points[0], points[7] - points[1]);
            context.glUniform2f("uVecY2", points[4] - points[2], points[5] - points[3]);
        }
    }

    protected String getFragmentShaderMultiInputUniforms() {
        return "uniform vec2 uOrigin; " +
                "uniform vec2 uVecX; " +
                "uniform vec2 uVecY1; " +
                "uniform vec2 uVecY2;";
    }

    protected String getFragmentShaderMultiInputCoordCode() {
        // The left and right edge vectors are blended by x, so x=0 follows uVecY1 and x=1 follows
        // uVecY2; at (1, 1) the result is uOrigin + uVecX + uVecY2, which is the bottom-right
        // point.
        return "coords0 = uOrigin + uVecX * coords0.x + (uVecY1 * (1. - coords0.x) + uVecY2 * coords0.x) * coords0.y;";
    }

    protected String getFragmentShaderMultiInputCode(int inputCount) {
        return "vec4 color = color0;";
    }

    /**
     * The parameters arrive in bottom-left, bottom-right, top-right, top-left order, but the array
     * stores them starting at top-left; the array is created once and overwritten on later calls.
     */
    public void setPoints(Point2D bottomLeft, Point2D bottomRight, Point2D topRight, Point2D topLeft) {
        if (points == null) {
            points = new float[8];
        }
        points[0] = (float) topLeft.getX();
        points[1] = (float) topLeft.getY();

        points[2] = (float) topRight.getX();
        points[3] = (float) topRight.getY();

        points[4] = (float) bottomRight.getX();
        points[5] = (float) bottomRight.getY();

        points[6] = (float) bottomLeft.getX();
        points[7] = (float) bottomLeft.getY();
    }

}
