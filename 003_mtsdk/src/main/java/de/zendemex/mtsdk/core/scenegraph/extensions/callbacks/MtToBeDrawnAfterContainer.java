package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * The MtToBeDrawnAfterContainer interface can be implemented by attribute objects of a container
 * in order to draw objects after the drawing of the container including its children.
 * 
 */
public interface MtToBeDrawnAfterContainer extends MtContainerCallbackExtension {

    /**
     * Will be called after drawing the container and its children. It's called in the global / parent
     * coordinate system.
     * 
     * @param container the modified container holding the callback
     * @param canvas the canvas to draw on
     */
    void drawAfterContainer(MtContainer container, MtCanvas canvas);

}
