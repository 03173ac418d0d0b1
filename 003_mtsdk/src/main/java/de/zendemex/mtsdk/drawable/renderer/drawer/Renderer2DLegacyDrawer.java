/*
 * Draws a Partition grid in immediate mode with glBegin/glEnd quads and fixed-function texture
 * coordinates, so it keeps no GL buffers and its update, updateUniforms and dispose do nothing.
 * Each grid cell becomes one quad whose corners carry each input's (s, t) pair on texture unit i.
 * The generated shaders read these back through gl_MultiTexCoordi and gl_TexCoord[i].
 */
package de.zendemex.mtsdk.drawable.renderer.drawer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.partition.Partition;

import java.util.logging.Logger;

/**
 * Draws the data with legacy opengl calls
 */
public class Renderer2DLegacyDrawer implements Renderer2DDrawer {

    private static final Logger log = Logger.getLogger(Renderer2DLegacyDrawer.class.getName());

     @Override
    public void update(GL2 gl, Partition partition, int inputCount) {

    }

    @Override
    public void updateUniforms(GL2 gl, int program) {

    }

    @Override
    public void dispose(GL2 gl) {
    }

    @Override
    public void draw(GL2 gl, Partition partition, int inputCount) {

        float[] valY = partition.getY();
        float[] valX = partition.getX();
        Partition.Values[][] val = partition.getValues();

        gl.glBegin(GL2.GL_QUADS);
        // Loops start at 1 so each cell spans the previous row and column, with corners in the
        // same order as the indexed drawer's index buffer.
        for (int y = 1; y < valY.length; y++)
            for (int x = 1; x < valX.length; x++) {
                drawVertex(gl, valX, valY, val, x - 1, y - 1);
                drawVertex(gl, valX, valY, val, x - 1, y);
                drawVertex(gl, valX, valY, val, x, y);
                drawVertex(gl, valX, valY, val, x, y - 1);
            }
        gl.glEnd();
    }

    private void drawVertex(GL2 gl, float[] valX, float[] valY, Partition.Values[][] val, int x, int y) {
        // Texture coordinates are set before glVertex2f, because the vertex takes whatever
        // attribute state is current; every stored value is sent, not just inputCount of them.
        Partition.Value4f[] v = val[x][y].getValues();
        for (int i = 0; i < v.length; i++)
            gl.glMultiTexCoord2f(GL.GL_TEXTURE0 + i, v[i].getS(), v[i].getT());

        gl.glVertex2f(valX[x], valY[y]);
    }

    @Override
    public String compileVertexShader(int inputCount) {
        StringBuilder vertexShader = new StringBuilder();

        // No version line is written, so the shader uses the built-in variables of older GLSL.
        vertexShader.append("void main(void) {");
        for (int i = 0; i < inputCount; i++) {
            vertexShader.append("gl_TexCoord[").append(i).append("] = gl_MultiTexCoord").append(i).append(";");
        }
        vertexShader.append("gl_Position = ftransform();")
                .append("}");
        return vertexShader.toString();
    }

    @Override
    public String compileFragmentShader(int inputCount, String fragmentShaderFunction) {
        StringBuilder fragmentShader = new StringBuilder();
        fragmentShader.append(fragmentShaderFunction);
        fragmentShader.append("uniform float uAlpha;")
                .append("void main(void) {")
                .append("vec4 color = computeColor(");
        // For inputCount 2 the call becomes computeColor(gl_TexCoord[0].xy,gl_TexCoord[1].xy).
        for (int i = 0; i < inputCount; i++) {
            if (i > 0) fragmentShader.append(",");
            fragmentShader.append("gl_TexCoord[").append(i).append("].xy");
        }
        fragmentShader.append(");");
        fragmentShader.append("gl_FragColor = color * uAlpha;")
                .append("}");

        return fragmentShader.toString();
    }

}
