package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * The MtToBeDrawnBeforeChildren interface can be implemented by attribute objects of a container
 * in order to draw objects before the drawing of its children.
 * 
 */
public interface MtToBeDrawnBeforeChildren extends MtContainerCallbackExtension {

    /**
     * Will be called after drawing the container but before drawing its children. It's called in the
     * local coordinate system.
     * 
     * @param container the modified container holding the callback
     * @param canvas the canvas to draw on
     */
    void drawBeforeChildren(MtContainer container, MtCanvas canvas);

}
