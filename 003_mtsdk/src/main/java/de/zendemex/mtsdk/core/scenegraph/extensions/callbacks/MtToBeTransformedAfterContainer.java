package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * The MtToBeTransformedAfterContainer interface can be implemented by attribute objects of a container
 * in order to modify the transformation of the container after the container is transformed. So this
 * object is called in its parent (not the local) coordinate system.
 * 
 */
public interface MtToBeTransformedAfterContainer extends MtContainerCallbackExtension {

    /**
     * Will be called after transforming the container but before drawing it and its children. It's
     * called in the global / parent coordinate system. You can make an additional transform of the
     * container.
     * 
     * @param container the modified container holding the callback
     * @param canvas the canvas to draw on
     */
    void onAfterTransform(MtContainer container, MtCanvas canvas);

}
