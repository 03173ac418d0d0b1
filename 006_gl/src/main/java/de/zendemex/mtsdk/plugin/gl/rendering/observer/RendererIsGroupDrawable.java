package de.zendemex.mtsdk.plugin.gl.rendering.observer;

/**
 * Callback to decide if a group is drawable with the current renderer
 *
 */
public interface RendererIsGroupDrawable {

    /**
     * Returns whether the group with this id should be drawn by this renderer.
     */
    public boolean isGroupDrawable(String id);

}
