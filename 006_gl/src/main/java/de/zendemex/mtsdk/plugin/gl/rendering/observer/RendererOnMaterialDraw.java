package de.zendemex.mtsdk.plugin.gl.rendering.observer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.plugin.gl.rendering.model.Material;

/**
 * Callback for rendering a group with a specific material
 *
 */
public interface RendererOnMaterialDraw {

    /**
     * Receives the GL2 context and the material a group is rendered with.
     */
    public void onDrawMaterial(GL2 gl, Material m);

}
