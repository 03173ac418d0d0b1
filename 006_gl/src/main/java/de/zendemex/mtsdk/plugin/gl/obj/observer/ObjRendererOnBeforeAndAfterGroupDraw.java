package de.zendemex.mtsdk.plugin.gl.obj.observer;

import com.jogamp.opengl.GL2;

/**
 * Interface for ObjRenderer implementations that allow changes and transformations
 * before an object group is rendered and restore the changes and transformations,
 * so the next object group is rendered correctly (like the last).
 */
public interface ObjRendererOnBeforeAndAfterGroupDraw {

    /**
     * Will be called by ObjRenderer before a group will be rendered.
     *
     * @param gl OpenGL context.
     * @param groupId Object group id of next group which will be rendered.
     * @return If you return {@code true}, the group will be rendered otherwise
     * not.
     */
    public boolean onBeforeDrawGroup(GL2 gl, String groupId);

    /**
     * Will be called by ObjRenderer right before the next group will be rendered
     *
     * @param gl OpenGl context.
     * @param groupId Object group id of last group which was rendered.
     */
    public void onAfterDrawGroup(GL2 gl, String groupId);

}
