package de.zendemex.mtsdk.drawable.renderer.context;

import de.zendemex.mtsdk.core.canvas.MtCanvas;

/**
 * Interface for providing shader resources for a Renderer2D.
 */
public interface IRendererContext {

    /**
     * Binds the given texture id to the rendering context and returns the texture slot index.
     *
     * @param textureId the id of the texture to bind to
     * @return the texture slot bound
     */
    int bindTexture(int textureId);

    void enableBlending();

    MtCanvas getCanvas();

    /**
     * Despite the parameter name, location is a uniform name; the shown implementations resolve it
     * against the current program.
     */
    void glUniform1f(String location, float v0);

    void glUniform1i(String location, int v0);

    void glUniform2f(String location, float v0, float v1);

    void glUniform2i(String location, int v0, int v1);

    void glUniform3f(String location, float v0, float v1, float v2);

    void glUniform3i(String location, int v0, int v1, int v2);

    void glUniform4f(String location, float v0, float v1, float v2, float v3);

    void glUniform4i(String location, int v0, int v1, int v2, int v3);

    /**
     * If currently an OpenGL error exists, this error message will be printed.
     *
     * @param str The message to print if an OpenGL error occurs
     */
    void checkGlError(String str);
}
