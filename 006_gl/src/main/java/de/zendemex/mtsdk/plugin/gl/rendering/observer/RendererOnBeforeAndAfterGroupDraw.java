package de.zendemex.mtsdk.plugin.gl.rendering.observer;

import com.jogamp.opengl.GL2;

/**
 * Observer called before and after drawing a group.
 *
 */
public interface RendererOnBeforeAndAfterGroupDraw {

    /**
     * Receives the GL2 context and the id of the group about to be drawn.
     */
    public boolean onBeforeDrawGroup(GL2 gl, String groupId);

    public void onAfterDrawGroup(GL2 gl, String groupId);

}
