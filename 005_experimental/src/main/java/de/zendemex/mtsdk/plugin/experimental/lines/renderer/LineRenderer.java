/*
 * Turns a Line's points into GPU attribute buffers for a polyline shader and uploads the line's
 * settings as uniforms. Every per-point buffer gets one extra entry before the first point and one
 * after the last, matching the GL_LINE_STRIP_ADJACENCY mode, so the geometry stage sees a
 * neighbour on both sides of every real segment. The shader variant follows the line's width,
 * color and join settings. The constructor and dirty() rebuild the buffers from a fresh point
 * array. The slots are 0 position, 1 distance, 2 width and 3 color.
 */
package de.zendemex.mtsdk.plugin.experimental.lines.renderer;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3ES3;

import de.zendemex.mtsdk.core.util.gl.ShaderProgram;
import de.zendemex.mtsdk.plugin.experimental.lines.Line;
import de.zendemex.mtsdk.plugin.experimental.lines.Point;
import de.zendemex.mtsdk.plugin.experimental.lines.renderer.glsl.GlslHelper;
import de.zendemex.mtsdk.plugin.experimental.lines.renderer.utils.ShaderCompiler;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

/**
 * Renderer for the {@link Line}.
 */
public class LineRenderer extends PointStripRenderer<Point> {

    private final Line line;
    private Point[] points;
    /**
     * Uniform locations are queried once on first use and then cached; a location that is still -1
     * is queried again.
     */
    private int uLocModelView = -1;
    private int uLocProjection = -1;
    private int uLocThickness = -1;
    private int uLocColor = -1;
    private int uLocMiterLimit = -1;
    private int uViewport = -1;
    private float[] matrix = new float[16];

    public LineRenderer(Line line) {
        // Four attribute slots, matching indices 0 to 3 in resetBuffer.
        super(4, GL3ES3.GL_LINE_STRIP_ADJACENCY);    // draw 2 more vertices than points added. That
        // creates a lead and trail line that ensure every
        // segment has a segment after and before that can
        // calculate the miter join.

        this.line = line;
        // dirty() fetches the array again, so changed values as well as added or removed points
        // show up.
        this.points = line.getPoints();

        resetBuffer();
    }

    @Override
    protected void updateUniforms(GL2 gl, int id) {
        // ------------------------------------------------------------------
        // set model view and projection matrix in shader so all geometry
        // can be rendered using these values.
        if(uLocModelView == -1) {
            uLocModelView = gl.glGetUniformLocation(id, "model_view");
        }

        if(uLocProjection == -1) {
            uLocProjection = gl.glGetUniformLocation(id, "projection");
        }

        // Read then upload, twice, because one array carries both matrices.
        gl.glGetFloatv(GL2.GL_MODELVIEW_MATRIX, matrix, 0);
        gl.glUniformMatrix4fv(uLocModelView, 1, false, matrix, 0);
        ErrorUtils.checkError(gl, "mvp");
        gl.glGetFloatv(GL2.GL_PROJECTION_MATRIX, matrix, 0);
        gl.glUniformMatrix4fv(uLocProjection, 1, false, matrix, 0);
        ErrorUtils.checkError(gl, "projection");


        // uThickness is looked up and set only with a single line width; with per-point widths the
        // width comes from slot 2.
        if(!line.isUsePointWidth()) {
            if(uLocThickness == -1) {
                uLocThickness = gl.glGetUniformLocation(id, "uThickness");
            }

            gl.glUniform1f(uLocThickness, (float) line.getWidth());
        }


        // Each channel of the line color is scaled to 0..1 and the top byte is dropped; 0x222222
        // gives about (0.133, 0.133, 0.133).
        if(!line.isUsePointColor()) {
            if(uLocColor == -1) {
                uLocColor = gl.glGetUniformLocation(id, "uColor");
            }

            gl.glUniform3f(uLocColor,
                ((line.getColor() >> 16) & 0xff) / 255f,
                ((line.getColor() >> 8) & 0xff) / 255f,
                ((line.getColor()) & 0xff) / 255f);
        }

        if(uLocMiterLimit == -1) {
            uLocMiterLimit = gl.glGetUniformLocation(id, "MiterLimit");
        }

        // Line.setMiterLimit raises any value below 1 to 1, so the shader never receives less than
        // 1; the default is 2.
        gl.glUniform1f(uLocMiterLimit, line.getMiterLimit());


        // ------------------------------------------------------------------
        // window size needed for initial line width.
        if(uViewport == -1) {
            uViewport = gl.glGetUniformLocation(id, "Viewport");
        }

        // The project's width and height in pixels are sent as the viewport.
        gl.glUniform2f(uViewport, (float) line.getProject().getWidth(), (float) line.getProject().getHeight());
        ErrorUtils.checkError(gl, "Viewport");
    }

    @Override
    protected ShaderProgram createShader(GL2 gl) {
        ShaderCompiler compiler = new ShaderCompiler();

        if(line.isUsePointWidth()) {
            compiler.enableTag("perVertexThickness");
        } else {
            compiler.enableTag("globalThickness");
        }

        if(line.isUsePointColor()) {
            compiler.enableTag("perVertexColor");
        } else {
            compiler.enableTag("globalColor");
        }

        // BEVEL and ROUND each enable a join tag; MITER, the Line default, enables none.
        switch(line.getJoin()) {
            case BEVEL:
                compiler.enableTag("joinBevel");
                break;
            case ROUND:
                compiler.enableTag("joinRound");
                break;
            default:
                break;
        }

        return new ShaderProgram(
            compiler.process(GlslHelper.get("base.vert")),
            compiler.process(GlslHelper.get("polyline.geom")),
            compiler.process(GlslHelper.get("base.frag")));
    }

    @Override
    public void dirty() {
        points = line.getPoints();
        resetBuffer();
    }

    /**
     * The guard is required because createVertexArray reads points[1] and points[length - 2],
     * which do not exist for a single point. With fewer than two points, nothing is replaced.
     */
    private void resetBuffer() {
        if(points.length < 2) {
            return;
        }

        setArrayBuffer(0, new ArrayBuffer(2, createVertexArray()));
        setArrayBuffer(1, new ArrayBuffer(1, createDistanceArray()));
        if(line.isUsePointWidth()) {
            setArrayBuffer(2, new ArrayBuffer(1, createWidthArray()));
        }
        if(line.isUsePointColor()) {
            setArrayBuffer(3, new ArrayBuffer(3, createColorArray()));
        }
    }

    /**
     * the vertex array has one lead and one trail point, extrapolated
     * from the first and last segment, so every segment has a neighbour for the join.
     *
     * @return Array with vertices
     */
    private float[] createVertexArray() {
        // Holds (n + 2) x/y pairs. The lead point mirrors points[1] through points[0], and the
        // trail point mirrors the second-to-last point through the last. For (0,0), (10,0),
        // (10,10) the array is -10,0, 0,0, 10,0, 10,10, 10,20.
        float[] vertices = new float[(points.length + 2) * 2];

        int idx = 0;
        vertices[idx++] = (float) (points[0].getX() + (points[0].getX() - points[1].getX()));
        vertices[idx++] = (float) (points[0].getY() + (points[0].getY() - points[1].getY()));
        for(int i = 0; i < points.length; i++) {
            vertices[idx++] = (float) points[i].getX();
            vertices[idx++] = (float) points[i].getY();
        }
        vertices[idx++] = (float) (points[points.length - 1].getX() + (points[points.length - 1].getX() - points[points.length - 2].getX()));
        vertices[idx++] = (float) (points[points.length - 1].getY() + (points[points.length - 1].getY() - points[points.length - 2].getY()));

        return vertices;
    }

    /**
     * Cumulative distance with lead and trail entries: the lead and the first point both get 0,
     * and the trail repeats the total. So (0,0), (10,0), (10,10) give 0, 0, 10, 20, 20.
     */
    private float[] createDistanceArray() {
        float[] distances = new float[(points.length + 2)];

        int idx = 0;
        float d = 0;
        distances[idx++] = 0;
        distances[idx++] = 0;
        for(int i = 1; i < points.length; i++) {
            d += Math.hypot(points[i].getX() - points[i - 1].getX(), points[i].getY() - points[i - 1].getY());
            distances[idx++] = d;
        }
        distances[idx] = d;

        return distances;
    }

    /**
     * The lead entry copies the first point's width, and the trail entry copies the last point's.
     */
    private float[] createWidthArray() {
        float[] widths = new float[(points.length + 2)];

        int idx = 0;
        widths[idx++] = (float) points[0].getWidth();
        for(int i = 0; i < points.length; i++) {
            widths[idx++] = (float) points[i].getWidth();
        }
        widths[idx] = widths[idx - 1];

        return widths;
    }

    private float[] createColorArray() {
        float[] colors = new float[(points.length + 2) * 3];

        // Starts at 3 to leave the lead slot free; after the loop, idx points at the trail slot.
        // The lead then copies the first point's color and the trail copies the last, so two
        // points fill 3..8 and then 6..8 is copied into 9..11.
        int idx = 3;
        for(int i = 0; i < points.length; i++) {
            int c = points[i].getColor();
            colors[idx++] = ((c >> 16) & 0xff) / 255f;
            colors[idx++] = ((c >> 8) & 0xff) / 255f;
            colors[idx++] = ((c) & 0xff) / 255f;
        }
        colors[0] = colors[3];
        colors[1] = colors[4];
        colors[2] = colors[5];
        colors[idx] = colors[idx - 3];
        colors[idx + 1] = colors[idx - 2];
        colors[idx + 2] = colors[idx - 1];
        return colors;
    }
}
