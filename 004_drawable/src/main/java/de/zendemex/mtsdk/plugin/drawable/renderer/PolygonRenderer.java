/*
 * Draws a filled polygon by generating a fragment shader that decides, for each pixel, whether it
 * is inside with an even-odd ray crossing count, and fades the edge by the distance to the nearest
 * side. The shader text is built once in the constructor for the fixed point count and declares
 * one uniform p0, p1, and so on per vertex. init then uploads the stored points and smoothness
 * into uniforms with matching names, scaling them from the size passed to init into texture
 * coordinates.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * A renderer which draws a polygon.
 */
public class PolygonRenderer extends Renderer2D {

    /**
     * Generated once from pointCount; its uniform names and unrolled edge steps must match the
     * uniforms set in init.
     */
    private String fragmentShader;
    private int pointCount;

    private float[] pointsX;
    private float[] pointsY;

    private float smoothness;

    /**
     * Creates a new polygon renderer.
     *
     * @param pointCount number of points in the polygon.
     */
    public PolygonRenderer(int pointCount) {
        super(0, 0);
        this.pointCount = pointCount;
        this.pointsX = new float[pointCount];
        this.pointsY = new float[pointCount];
        buildFragmentShader();
    }

    private void buildFragmentShader() {
        StringBuilder builder = new StringBuilder();
        builder.append("uniform float smoothness;");
        builder.append("uniform vec2 containerSize;");
        for (int i = 0; i < pointCount; i++) {
            builder.append("uniform vec2 p" + i + ";\n");
        }
        builder.append("vec4 computeColor(vec2 texCoords) {\n");
        builder.append("int crossCount = 0;\n");
        builder.append("int heightTest;");
        builder.append("float segmentHeight;");
        builder.append("float ratio;");
        builder.append("float segmentWidth;");
        builder.append("float crossPointX;");
        builder.append("int sideTest;");
        builder.append("float squaredSegmentLength; \n");
        builder.append("float t; \n");
        builder.append("float dist; \n");
        // Starts at infinity so the first edge's distance always replaces it.
        builder.append("float minDist = 1.0 / 0.0; \n");
        builder.append("vec2 projection; \n");
        for (int i = 0; i < pointCount; i++) {
            String p1 = "p" + i;
            // The modulo closes the polygon: with 4 points the last edge runs from p3 back to p0.
            String p2 = "p" + (i + 1) % pointCount;

            // heightTest is 1 when the pixel's y lies between the edge's endpoint y values, in
            // either order; sideTest is 1 when the edge crosses that y at or right of the pixel,
            // so crossCount counts edges hit by a ray going right.
            builder.append(
                    String.format("heightTest = int(step(%1$s.y, texCoords.y) * step(texCoords.y, %2$s.y) + step(texCoords.y, %1$s.y) * step(%2$s.y, texCoords.y)); \n",
                            p1, p2));
            builder.append(String.format("segmentHeight = %2$s.y - %1$s.y; \n", p1, p2));
            builder.append(String.format("ratio = (texCoords.y - %1$s.y) / segmentHeight; \n", p1, p2));
            builder.append(String.format("segmentWidth = %2$s.x - %1$s.x; \n", p1, p2));
            builder.append(String.format("crossPointX = segmentWidth * ratio + %1$s.x; \n", p1, p2));
            builder.append(String.format("sideTest = int(step(texCoords.x, crossPointX)); \n", p1, p2));
            builder.append(String.format("crossCount += heightTest * sideTest; \n", p1, p2));

            // Projects the pixel onto the edge and clamps t to 0..1 so the nearest point stays on
            // the segment; minDist keeps the smallest distance over all edges.
            builder.append(String.format("squaredSegmentLength = pow(distance(%1$s, %2$s), 2.0); \n", p1, p2));
            builder.append(String.format("t = squaredSegmentLength > 0.0 ? dot(texCoords - %1$s, %2$s - %1$s) / squaredSegmentLength : 0.0; \n", p1, p2));
            builder.append(String.format("t = clamp(t, 0, 1); \n", p1, p2));
            builder.append(String.format("projection = %1$s + t * (%2$s - %1$s); \n", p1, p2));
            builder.append(String.format("dist = distance(texCoords, projection); \n", p1, p2));
            builder.append(String.format("minDist = min(dist, minDist); \n", p1, p2));
        }
        // inOutHalf is +0.5 for an odd count (inside) and -0.5 for an even one; on an edge alpha
        // is 0.5, rising to 1 inside and falling to 0 outside once minDist reaches smoothness/2.
        builder.append("float inOutHalf = crossCount % 2 - 0.5;");
        builder.append("float alpha = 0.5 + inOutHalf * smoothstep(0, smoothness / 2, minDist);");

        builder.append("return vec4(alpha);");
        builder.append("}");

        fragmentShader = builder.toString();
    }

    @Override
    public boolean isReady(GL2 gl) {
        // Uses no textures or other GPU objects, so there is nothing to wait for.
        return true;
    }

    @Override
    public void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);

        // Converts smoothness into normalized units using the shorter side, e.g. smoothness 4 on a
        // 200 by 100 area gives 0.04.
        context.glUniform1f("smoothness", getSmoothness() / Math.min(width, height));

        for (int i = 0; i < pointCount; i++) {
            // Divides each point by the size so it matches texCoords, e.g. x 50 on width 200
            // becomes 0.25.
            context.glUniform2f("p" + i, pointsX[i] / width, pointsY[i] / height);
        }
    }

    @Override
    public String getFragmentShaderFunction() {
        return fragmentShader;
    }

    /**
     * Update the position of a point in the polygon.
     *
     * @param i index of the point.
     * @param x x position of the point.
     * @param y y position of the point.
     */
    public void updatePoint(int i, double x, double y) {
        // i must be in 0..pointCount-1; the new values reach the shader only when init next
        // uploads the uniforms.
        pointsX[i] = (float) x;
        pointsY[i] = (float) y;
    }

    /**
     * Get the smoothness of the polygon border.
     *
     * @return the smoothness.
     */
    public float getSmoothness() {
        return smoothness;
    }

    /**
     * Set the smoothness of the polygon border.
     *
     * @param smoothness the smoothness.
     */
    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }
}
