package de.zendemex.mtsdk.plugin.gl.rendering.observer;

import com.jogamp.opengl.GL2;

/**
 * Callback for rendering a group
 *
 */
public interface RendererOnGroupDraw {

    /**
     * Draws the group with the given id using the supplied GL2 context.
     */
    public void onDrawGroup(GL2 gl, String id);

}
