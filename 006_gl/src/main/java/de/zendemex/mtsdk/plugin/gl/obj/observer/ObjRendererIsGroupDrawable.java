package de.zendemex.mtsdk.plugin.gl.obj.observer;

/**
 * Interface for ObjRenderer implementations that allows the user to decide in which case
 * an object will be rendered and in which not.
 */
public interface ObjRendererIsGroupDrawable {

    /**
     * Is called by {@code ObjRenderer} before a group will get rendered. Return
     * {@code true} to let the group get rendered {@code false} otherwise.
     * @param group Group e.g. object which will be rendered or not.
     * @return True if group will be rendered otherwise false.
     */
    public boolean isGroupDrawable(String group);

}
