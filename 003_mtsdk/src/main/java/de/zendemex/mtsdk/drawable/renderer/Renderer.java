package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;

/**
 * The Renderer interface is responsible for rendering to an OpenGL context.
 */
public interface Renderer {
    /**
     * Draws into an area of width by height using the given overall alpha.
     */
    void draw(MtCanvas canvas, GL2 gl, int width, int height, float alpha);

    /**
     * Releases the GL resources held by this renderer.
     */
    void dispose(GL2 gl);
}
