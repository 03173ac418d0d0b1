/*
 * Renders one batch of vertices from parallel float arrays through a shader supplied by a
 * subclass. Each ArrayBuffer slot is uploaded to its own GL buffer and fed to the vertex attribute
 * whose location equals the slot index. draw builds the shader on first use, re-uploads every
 * buffer, derives the vertex count, turns on premultiplied-alpha blending, sets uAlpha and the
 * subclass uniforms, and issues one glDrawArrays with the constructor's mode. It then unbinds and
 * turns blending off, and every call needs the GL context current on the calling thread.
 */
package de.zendemex.mtsdk.plugin.experimental.lines.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.util.GLUtils;
import de.zendemex.mtsdk.core.util.gl.ErrorUtils;
import de.zendemex.mtsdk.core.util.gl.ShaderProgram;
import de.zendemex.mtsdk.plugin.experimental.lines.Point;

import java.nio.FloatBuffer;

public abstract class PointStripRenderer<P extends Point> {

    /**
     * The slot index doubles as the vertex attribute location; null slots are skipped when
     * uploading and when binding.
     */
    private final ArrayBuffer[] arrayBuffers;
    private ShaderProgram shader;
    private int elementCount;
    private final int glDrawMode;
    private int uLocAlpha = -1;

    public PointStripRenderer(int arrayBufferCount, int glDrawMode) {
        this.glDrawMode = glDrawMode;
        arrayBuffers = new ArrayBuffer[arrayBufferCount];
    }

    public void setArrayBuffer(int index, ArrayBuffer arrayBuffer) {
        // Replacing a filled slot hands the old GL buffer id to the new object, so the next upload
        // overwrites that buffer instead of generating another.
        if (arrayBuffers[index] != null) {
            arrayBuffer.bufferId = arrayBuffers[index].bufferId;
            arrayBuffer.dirty = true;
        }
        arrayBuffers[index] = arrayBuffer;

    }

    public void draw(GL2 gl, float alpha) {
        if (shader == null) {
            shader = createShader(gl);
        }

        updateBuffers(gl);
        enableBlending(gl);

        if (shader.begin(gl)) {
            updateAlphaUniform(gl, shader.getProgramId(), alpha);
            updateUniforms(gl, shader.getProgramId());

            for (int i = 0; i < arrayBuffers.length; i++) {
                if (arrayBuffers[i] != null) {
                    gl.glEnableVertexAttribArray(i);
                    gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, arrayBuffers[i].bufferId);
                    // Stride and offset are 0 because each buffer holds tightly packed floats,
                    // elementSize of them per vertex.
                    gl.glVertexAttribPointer(i, arrayBuffers[i].elementSize, GL2.GL_FLOAT, false, 0, 0L);
                }
            }
            gl.glDrawArrays(glDrawMode, 0, elementCount);
            for (int i = arrayBuffers.length - 1; i >= 0; i--) {
                gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
                gl.glDisableVertexAttribArray(i);
            }
            shader.end(gl);

        }

        disableBlending(gl);
    }

    private void updateAlphaUniform(GL2 gl, int programId, float alpha) {
        if (uLocAlpha == -1) {
            // If the shader has no uAlpha, the location stays -1 and is looked up again on each
            // draw; GL ignores glUniform1f at location -1.
            uLocAlpha = gl.glGetUniformLocation(programId, "uAlpha");
        }
        gl.glUniform1f(uLocAlpha, alpha);
        ErrorUtils.checkGlError(gl, "uAlpha");
    }

    private void disableBlending(GL2 gl) {
        GLUtils.normalBlending(gl);
        gl.glDisable(GL2.GL_BLEND);
    }

    private void enableBlending(GL2 gl) {
        gl.glEnable(GL2.GL_BLEND);
        // A source factor of ONE means fragment colors are expected to be already multiplied by
        // their alpha.
        gl.glBlendFunc(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA);
    }

    private void updateBuffers(GL2 gl) {
        // The first non-null buffer fixes the vertex count, e.g. 12 floats at elementSize 3 give 4
        // vertices; every other buffer must then also hold 4 vertices, which is checked only when
        // assertions are on.
        int elementCount = 0;
        for (int i = 0; i < arrayBuffers.length; i++) {
            ArrayBuffer b = arrayBuffers[i];
            if (b != null) {
                // Id 0 marks a buffer that was never uploaded, since GL reserves 0 to mean no
                // buffer.
                if (b.bufferId == 0) {
                    b.bufferId = createArrayBuffer(gl, b.data);
                } else {
                    updateArrayBuffer(gl, b.data, b.bufferId);
                }

                assert b.data.length % b.elementSize == 0;
                if (elementCount == 0) {
                    elementCount = b.data.length / b.elementSize;
                } else {
                    assert elementCount == b.data.length / b.elementSize;
                }
            }
        }
        this.elementCount = elementCount;
    }

    public abstract void dirty();

    protected abstract ShaderProgram createShader(GL2 gl);

    protected abstract void updateUniforms(GL2 gl, int programId);


    public static class ArrayBuffer {
        final int elementSize;
        private int bufferId;
        final float[] data;
        private boolean dirty;

        public ArrayBuffer(int elementSize, float[] data) {
            this.elementSize = elementSize;
            this.data = data;
        }
    }

    /**
     * Creates an array buffer object and returns its id
     *
     * @param gl
     * @param data
     * @return
     */
    public static int createArrayBuffer(GL2 gl, float[] data) {
        int[] buffer = new int[1];
        gl.glGenBuffers(1, buffer, 0);
        updateArrayBuffer(gl, data, buffer[0]);
        return buffer[0];
    }

    /**
     * Updates an existing array buffer with the given id with new data
     *
     * @param gl
     * @param data
     * @param bufferId
     */
    public static void updateArrayBuffer(GL2 gl, float[] data, int bufferId) {
        gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, bufferId);
        // glBufferData reallocates storage at the given size on every call, so the array may
        // change length between draws; 12 floats become 48 bytes.
        gl.glBufferData(GL2.GL_ARRAY_BUFFER, data.length * Float.BYTES, FloatBuffer.wrap(data), GL2.GL_STATIC_DRAW);
        gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
        ErrorUtils.checkGlError(gl, "Error updating array buffer");
    }


}
