package de.zendemex.mtsdk.drawable.renderer.drawer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.partition.Partition;

/**
 * Draws data, as usual, for further examination @see Renderer2DIndexedDrawer.
 */
public interface Renderer2DDrawer {

    /**
     * Updates buffers/calls gl Functions to prepare data before drawing
     */
    void update(GL2 gl, Partition partition, int inputCount);

    /**
     * Draws the data
     */
    void draw(GL2 gl, Partition partition, int inputCount);

    /**
     * Drawers can need additional uniforms to draw correctly
     */
    void updateUniforms(GL2 gl, int program);

    /**
     * Disposes buffers and everything
     */
    void dispose(GL2 gl);

    /**
     * Returns vertex shader source whose input slots match inputCount. The slot layout must agree
     * with what draw feeds.
     */
    String compileVertexShader(int inputCount);

    /**
     * Wraps fragmentMain, which must define computeColor taking inputCount vec2 arguments, into a
     * complete fragment shader.
     */
    String compileFragmentShader(int inputCount, String fragmentMain);
}
