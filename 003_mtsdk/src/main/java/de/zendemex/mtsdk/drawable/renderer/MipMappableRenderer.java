package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

/**
 * interface to be implemented if the renderer is able to generate mip-maps
 */
public interface MipMappableRenderer {

    /**
     * generate mip maps for the textures used by this renderer.
     *
     * @param gl handle to the GL to work with
     */
    void generateMipMaps(GL2 gl);
}
