package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * The MtToBeDrawnBeforeContainer interface can be implemented by attribute objects of a container
 * in order to draw objects before the drawing of the container including its children.
 * 
 */
public interface MtToBeDrawnBeforeContainer extends MtContainerCallbackExtension {

    /**
     * Will be called before drawing the container and its children. It's called in the global / parent
     * coordinate system.
     * 
     * @param container the modified container holding the callback
     * @param canvas the canvas to draw on
     */
    void drawBeforeContainer(MtContainer container, MtCanvas canvas);

}
