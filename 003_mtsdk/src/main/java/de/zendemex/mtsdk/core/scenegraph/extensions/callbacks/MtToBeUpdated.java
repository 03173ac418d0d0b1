package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

/**
 * The MtToBeUpdated interface can be implemented by objects of the scenegraph, e.g., MtGestures
 * or MtProjectBasedObjects attached to the project, in order to update their state in any doFrame
 * loop.
 */
public interface MtToBeUpdated extends MtProjectCallbackExtension {

    /**
     * Will be called once per drawn frame.
     */
    public void update();
}
