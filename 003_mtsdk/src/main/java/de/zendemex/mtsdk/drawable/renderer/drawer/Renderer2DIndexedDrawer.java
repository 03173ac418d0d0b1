/*
 * Uploads a Partition grid into OpenGL buffers and draws it as indexed quads, using GLSL 3.30
 * shaders that it generates itself. update fills three kinds of buffer: one vertex buffer of (x,
 * y) positions, one index buffer with four corners per grid cell, and one buffer per input holding
 * each grid point's (s, t) pair. draw binds positions to attribute 0 and input i to attribute 1 +
 * i, which matches the layout locations written by compileVertexShader. update must run before
 * draw so that the buffer names and indexSize are set. updateUniforms copies the fixed-function
 * matrices into the shader, and dispose frees the buffers.
 */
package de.zendemex.mtsdk.drawable.renderer.drawer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.partition.Partition;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Draws data using index arrays for "more performance"
 * <p/>
 * Needs openGL 3+ Shaders
 */
public class Renderer2DIndexedDrawer implements Renderer2DDrawer {

    private static final Logger log = Logger.getLogger(Renderer2DIndexedDrawer.class.getName());

    /**
     * Array lengths
     */
    private int indexSize;

    /**
     * due to the API, buffer ids needs arrays with one size
     */
    private int[] index = new int[1];
    /**
     * GL name of the position buffer; it stays 0 until the first update generates it.
     */
    private int[] vertex = new int[1];

    /**
     * Arrays for every texture source
     */
    private int[] buffers;
    /**
     * Cached uniform locations, where -1 means not yet looked up; once a location is found it is
     * reused for every later program passed in.
     */
    private int uLocModelView = -1;
    private int uLocProjection = -1;
    /**
     * Scratch array reused for both matrices, because glGetFloatv writes all 16 values into it
     * before each upload.
     */
    private float[] matrix = new float[16];

    @Override
    public void dispose(GL2 gl) {
        // A null buffers array means update never ran, so no buffer names exist yet.
        if (buffers == null) return;
        gl.glDeleteBuffers(buffers.length, buffers, 0);
        gl.glDeleteBuffers(index.length, index, 0);
        gl.glDeleteBuffers(vertex.length, vertex, 0);
    }

    @Override
    public void update(GL2 gl, Partition partition, int inputCount) {
        // When the number of inputs changes, the old data buffers are deleted and a zeroed array
        // takes their place, so createDataBuffer generates a new name for every slot.
        if (buffers == null || buffers.length != inputCount) {
            if (buffers != null) gl.glDeleteBuffers(buffers.length, buffers, 0);
            buffers = new int[inputCount];
            Arrays.fill(buffers, 0);
        }

        //building buffers
        for (int i = 0; i < inputCount; i++)
            createDataBuffer(gl, partition, buffers, i);
        // The vertex and index buffers keep their names across updates and only get new contents
        // each call.
        createVertexBuffer(gl, partition, vertex, 0);
        createIndexBuffer(gl, partition, index, 0);
    }

    private void createIndexBuffer(GL2 gl, Partition partition, int[] buffers, int i) {
        if (buffers[i] == 0) gl.glGenBuffers(1, buffers, i);
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, buffers[i]);

        int width = partition.getX().length;
        int height = partition.getY().length;

        int[] data = new int[4 * width * height];
        int idx = 0;
        for (int y = 1; y < height; y++) {
            for (int x = 1; x < width; x++) {
                // The four corners of cell (x, y) are listed in row-major vertex numbers; with
                // width 3, cell x=1, y=1 yields 0, 3, 4, 1, which match the order
                // createVertexBuffer writes.
                data[idx++] = (y - 1) * (width) + (x - 1);
                data[idx++] = (y) * (width) + (x - 1);
                data[idx++] = (y) * (width) + (x);
                data[idx++] = (y - 1) * (width) + (x);
            }
        }
        indexSize = data.length;
        // The size is given in bytes, so the int count is multiplied by 4.
        gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, data.length * 4, IntBuffer.wrap(data), GL2.GL_STATIC_DRAW);
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    private void createVertexBuffer(GL2 gl, Partition partition, int[] buffers, int i) {
        if (buffers[i] == 0) gl.glGenBuffers(1, buffers, i);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[i]);

        float[] valX = partition.getX();
        float[] valY = partition.getY();
        float[] data = new float[2 * valX.length * valY.length];
        int idx = 0;

        // x varies fastest, so grid point (x, y) becomes vertex y * width + x, which is what the
        // index buffer assumes.
        for (int y = 0; y < valY.length; y++)
            for (int x = 0; x < valX.length; x++) {
                data[idx++] = valX[x];
                data[idx++] = valY[y];
            }
        gl.glBufferData(GL.GL_ARRAY_BUFFER, data.length * 4, FloatBuffer.wrap(data), GL2.GL_STATIC_DRAW);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
    }

    /**
     * The parameter named index is the input number here, not the index-buffer field; every grid
     * point must hold at least index + 1 values.
     */
    private void createDataBuffer(GL2 gl, Partition partition, int[] buffers, int index) {
        if (buffers[index] == 0) gl.glGenBuffers(1, buffers, index);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[index]);
        int width = partition.getX().length;
        int height = partition.getY().length;
        Partition.Values[][] values = partition.getValues();
        float[] data = new float[2 * width * height];
        int idx = 0;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                // values is addressed [x][y], while the y-outer loop still emits rows in the same
                // order as the vertex buffer; only s and t are uploaded.
                Partition.Value4f[] v = values[x][y].getValues();
                data[idx++] = v[index].getS();
                data[idx++] = v[index].getT();
            }
        gl.glBufferData(GL.GL_ARRAY_BUFFER, data.length * 4, FloatBuffer.wrap(data), GL2.GL_STATIC_DRAW);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
    }

    @Override
    public void draw(GL2 gl, Partition partition, int inputCount) {

        //vertex positions = attribute index 0
        gl.glEnableVertexAttribArray(0);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vertex[0]);
        // Two tightly packed floats per vertex, with stride 0 and offset 0 into the bound buffer.
        gl.glVertexAttribPointer(0, 2, GL.GL_FLOAT, false, 0, 0L);

        //datas = attribute index 1 - n
        for (int i = 0; i < inputCount; i++) {
            gl.glEnableVertexAttribArray(1 + i);
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, buffers[i]);
            gl.glVertexAttribPointer(1 + i, 2, GL.GL_FLOAT, false, 0, 0L);
        }

        //indices
        gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, index[0]);
        // Each group of four indices forms one quad.
        gl.glDrawElements(GL2.GL_QUADS, indexSize, GL.GL_UNSIGNED_INT, 0L);

        //cleanup
        for (int i = inputCount - 1; i >= 0; i--) {
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
            gl.glDisableVertexAttribArray(1 + i);
        }
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
        gl.glDisableVertexAttribArray(0);
    }

    @Override
    public void updateUniforms(GL2 gl, int program) {
        if (uLocModelView == -1) {
            uLocModelView = gl.glGetUniformLocation(program, "model_view");
        }
        if (uLocProjection == -1) {
            uLocProjection = gl.glGetUniformLocation(program, "projection");
        }
        // Reads the current fixed-function matrices, so whatever the caller loaded through
        // glMatrixMode reaches the shader; transpose is false because GL returns them
        // column-major.
        gl.glGetFloatv(GL2.GL_MODELVIEW_MATRIX, matrix, 0);
        gl.glUniformMatrix4fv(uLocModelView, 1, false, matrix, 0);
        gl.glGetFloatv(GL2.GL_PROJECTION_MATRIX, matrix, 0);
        gl.glUniformMatrix4fv(uLocProjection, 1, false, matrix, 0);
    }

    @Override
    public String compileVertexShader(int inputCount) {
        StringBuilder vertexShader = new StringBuilder();
        vertexShader.append("#version 330 core \n");

        vertexShader.append("layout(location = 0) in vec2 vertex; \n");
        for (int i = 0; i < inputCount; i++) {
            // Location i + 1 matches the attribute index that draw binds for input i.
            vertexShader.append("layout(location = ").append(i + 1).append(") in vec2 data").append(i).append("; \n");
        }
        for (int i = 0; i < inputCount; i++) {
            vertexShader.append("out vec2 vData").append(i).append("; \n");
        }

        vertexShader.append("uniform mat4 model_view; \n");
        vertexShader.append("uniform mat4 projection; \n");

        vertexShader.append("void main(void) {");

        for (int i = 0; i < inputCount; i++) {
            // Each input is passed unchanged to the fragment stage as vDatai.
            vertexShader.append("vData").append(i).append(" = data").append(i).append(";");
        }

        vertexShader.append("gl_Position = projection * model_view * vec4(vertex, 0, 1);")
                .append("}");
        return vertexShader.toString();
    }

    @Override
    public String compileFragmentShader(int inputCount, String fragmentMain) {
        StringBuilder fragmentShader = new StringBuilder();
        fragmentShader.append("#version 330 core \n");

        fragmentShader.append(fragmentMain);

        for (int i = 0; i < inputCount; i++) {
            fragmentShader.append("in vec2 vData").append(i).append("; \n");
        }

        fragmentShader.append("out vec4 FragColor;");

        fragmentShader.append("uniform float uAlpha;")
                .append("void main(void) {")
                .append("vec4 color = computeColor(");
        for (int i = 0; i < inputCount; i++) {
            if (i > 0) fragmentShader.append(",");
            fragmentShader.append("vData").append(i).append("");
        }
        fragmentShader.append(");");
        // uAlpha scales all four channels of the computed color.
        fragmentShader.append("FragColor = color * uAlpha;")
                .append("}");

        return fragmentShader.toString();
    }

}
