/*
 * Turns a BezierSpline's curve points into GPU attribute buffers and feeds the spline's settings
 * to a shader built from tagged GLSL sources with the Bezier geometry stage. The constructor and
 * dirty() fetch the point array and rebuild the buffers. createShader picks tag variants from the
 * spline's usePointWidth and usePointColor flags. updateUniforms uploads matrices, thickness,
 * color, viewport and segment count each time it runs. Buffer slots are 0 position, 1 cumulative
 * distance, 2 width, 3 color and 4 tangent; slots 2 and 3 are filled only when the matching flag
 * is set.
 */
package de.zendemex.mtsdk.plugin.experimental.lines.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.util.gl.ShaderProgram;
import de.zendemex.mtsdk.plugin.experimental.lines.BezierSpline;
import de.zendemex.mtsdk.plugin.experimental.lines.CurvePoint;
import de.zendemex.mtsdk.plugin.experimental.lines.renderer.glsl.GlslHelper;
import de.zendemex.mtsdk.plugin.experimental.lines.renderer.utils.ShaderCompiler;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

/**
 * Renderer for the {@link BezierSpline}
 */
public class BezierCurveRenderer extends PointStripRenderer<CurvePoint> {

    private final BezierSpline spline;
    private CurvePoint[] points;
    /**
     * Each uniform location starts at -1 and is queried from the program on the first
     * updateUniforms call that needs it. A location the shader lacks stays -1, so it is queried
     * again on every call.
     */
    private int uLocModelView = -1;
    private int uLocProjection = -1;
    private int uLocThickness = -1;
    private int uLocColor = -1;
    private int uLocMiterLimit = -1;
    private int uViewport = -1;
    private int uSegments = -1;
    private float[] matrix = new float[16];

    public BezierCurveRenderer(BezierSpline spline) {
        // Five attribute slots, matching indices 0 to 4 in resetBuffer; points go out as a plain
        // line strip with no lead or trail vertex.
        super(5, GL2.GL_LINE_STRIP);

        this.spline = spline;
        // dirty() fetches the array again, so changed values as well as added or removed points
        // show up.
        this.points = spline.getCurvePoints();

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

        // Read then upload, twice: the projection read overwrites matrix, so the model-view upload
        // has to happen first.
        gl.glGetFloatv(GL2.GL_MODELVIEW_MATRIX, matrix, 0);
        gl.glUniformMatrix4fv(uLocModelView, 1, false, matrix, 0);
        ErrorUtils.checkError(gl, "mvp");
        gl.glGetFloatv(GL2.GL_PROJECTION_MATRIX, matrix, 0);
        gl.glUniformMatrix4fv(uLocProjection, 1, false, matrix, 0);
        ErrorUtils.checkError(gl, "projection");


        // The spline's own width; with per-point widths the shader has no such uniform.
        float Thickness = (float) spline.getWidth();
        // A constant 0.75; BezierSpline has no miter setting, unlike Line.
        float MiterLimit = .75f;

        if(uLocThickness == -1) {
            uLocThickness = gl.glGetUniformLocation(id, "uThickness");
        }
        if(uLocMiterLimit == -1) {
            uLocMiterLimit = gl.glGetUniformLocation(id, "MiterLimit");
        }
        // With per-point widths uThickness is absent and its location is -1, and OpenGL ignores a
        // glUniform call on location -1.
        gl.glUniform1f(uLocThickness, Thickness);
        ErrorUtils.checkError(gl, "thickness");
        gl.glUniform1f(uLocMiterLimit, MiterLimit);
        ErrorUtils.checkError(gl, "miter");

        // Only a single spline color goes to the shader. Each channel is scaled to 0..1, so
        // 0xFF5300 becomes (1.0, 0.325, 0.0), and the top byte is dropped.
        if(!spline.isUsePointColor()) {
            if(uLocColor == -1) {
                uLocColor = gl.glGetUniformLocation(id, "uColor");
            }

            // The spline's own color, alpha byte dropped as in createColorArray.
            gl.glUniform3f(uLocColor,
                ((spline.getColor() >> 16) & 0xff) / 255f,
                ((spline.getColor() >> 8) & 0xff) / 255f,
                ((spline.getColor()) & 0xff) / 255f);
        }

        // ------------------------------------------------------------------
        // window size needed for initial line width.
        if(uViewport == -1) {
            uViewport = gl.glGetUniformLocation(id, "Viewport");
        }

        // The project's size in pixels is sent as the viewport, not the GL viewport state.
        gl.glUniform2f(uViewport, (float) spline.getProject().getWidth(), (float) spline.getProject().getHeight());
        ErrorUtils.checkError(gl, "viewport");

        // ------------------------------------------------------------------
        // segment count
        if(uSegments == -1) {
            uSegments = gl.glGetUniformLocation(id, "Segments");
        }

        // The segment count is fixed at 20 for every spline, independent of its length or point
        // count.
        gl.glUniform1i(uSegments, 20);
        ErrorUtils.checkError(gl, "segments");
    }

    @Override
    protected ShaderProgram createShader(GL2 gl) {
        ShaderCompiler compiler = new ShaderCompiler();

        // One tag of each thickness pair and each color pair is enabled from the spline's flags,
        // and perVertexTangent and drawArc are always enabled; the same tag set is applied to all
        // three sources.
        if(spline.isUsePointWidth()) {
            compiler.enableTag("perVertexThickness");
        } else {
            compiler.enableTag("globalThickness");
        }

        if(spline.isUsePointColor()) {
            compiler.enableTag("perVertexColor");
        } else {
            compiler.enableTag("globalColor");
        }

        compiler.enableTag("perVertexTangent");
        compiler.enableTag("drawArc");

        return new ShaderProgram(
            compiler.process(GlslHelper.get("base.vert")),
            compiler.process(GlslHelper.get("bezier.geom")),
            compiler.process(GlslHelper.get("base.frag")));
    }

    @Override
    public void dirty() {
        // Fetches a fresh array so that added or removed points are seen, then rebuilds every
        // buffer from it.
        points = spline.getCurvePoints();
        resetBuffer();
    }

    private void resetBuffer() {
        // With zero or one point no buffer is replaced, so buffers from an earlier call, if any,
        // stay as they were.
        if(points.length < 2) {
            return;
        }

        // Slots 2 and 3 are set only when the matching flag is on; slot 4, the tangents, is always
        // set.
        setArrayBuffer(0, new ArrayBuffer(2, createVertexArray()));
        setArrayBuffer(1, new ArrayBuffer(1, createDistanceArray()));
        if(spline.isUsePointWidth()) {
            setArrayBuffer(2, new ArrayBuffer(1, createWidthArray()));
        }
        if(spline.isUsePointColor()) {
            setArrayBuffer(3, new ArrayBuffer(3, createColorArray()));
        }
        setArrayBuffer(4, new ArrayBuffer(2, createTangentArray()));
    }

    /**
     * the vertex array has one x/y pair per point.
     *
     * @return Array with vertices
     */
    private float[] createVertexArray() {
        float[] vertices = new float[points.length * 2];

        int idx = 0;
        for(int i = 0; i < points.length; i++) {
            vertices[idx++] = (float) points[i].getX();
            vertices[idx++] = (float) points[i].getY();
        }

        return vertices;
    }

    private float[] createTangentArray() {
        float[] tangents = new float[points.length * 2];

        int idx = 0;
        for(int i = 0; i < points.length; i++) {
            tangents[idx++] = points[i].getTangentX();
            tangents[idx++] = points[i].getTangentY();
        }

        return tangents;
    }

    /**
     * Cumulative path length along the control polygon, one value per point: points (0,0), (3,4),
     * (6,8) give 0, 5, 10.
     */
    private float[] createDistanceArray() {
        float[] distances = new float[points.length];

        int idx = 1;
        float d = 0;
        distances[0] = 0;
        for(int i = 1; i < points.length; i++) {
            d += Math.hypot(points[i].getX() - points[i - 1].getX(), points[i].getY() - points[i - 1].getY());
            distances[idx++] = d;
        }
        return distances;
    }

    private float[] createWidthArray() {
        float[] widths = new float[points.length];

        int idx = 0;
        for(int i = 0; i < points.length; i++) {
            widths[idx++] = (float) points[i].getWidth();
        }

        return widths;
    }

    /**
     * Three floats per point: red, green and blue in 0..1, taken from bits 16-23, 8-15 and 0-7.
     * Alpha is not passed.
     */
    private float[] createColorArray() {
        float[] colors = new float[points.length * 3];

        int idx = 0;
        for(int i = 0; i < points.length; i++) {
            int c = points[i].getColor();
            colors[idx++] = ((c >> 16) & 0xff) / 255f;
            colors[idx++] = ((c >> 8) & 0xff) / 255f;
            colors[idx++] = ((c) & 0xff) / 255f;
        }
        return colors;
    }
}
