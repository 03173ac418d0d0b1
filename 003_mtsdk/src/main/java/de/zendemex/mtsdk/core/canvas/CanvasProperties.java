/*
 * Holds the OpenGL buffer settings a canvas is created with and turns them into JOGL capabilities
 * on the GL2 profile.
 */
package de.zendemex.mtsdk.core.canvas;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

public class CanvasProperties {

    public int stencilBits = 8;

    // 0 FSAA Samples will be handled as no FSAA.
    public int fsaaSamples = 4;

    public GLCapabilities getCapabilities() {
        GLCapabilities capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL2));
        // Any count of 0 or below turns sample buffers off.
        capabilities.setSampleBuffers(fsaaSamples > 0);
        capabilities.setNumSamples(fsaaSamples);
        capabilities.setStencilBits(stencilBits);
        return capabilities;
    }
}
