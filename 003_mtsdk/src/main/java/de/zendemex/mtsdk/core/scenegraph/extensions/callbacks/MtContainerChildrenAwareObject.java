package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * The MtContainerChildrenAwareObject interface can be implemented by attribute objects of a container
 * in order to be informed when child containers are added or removed.
 * 
 */
public interface MtContainerChildrenAwareObject extends MtContainerCallbackExtension {

    /**
     * Called whenever a child is added to the container.
     * 
     * @param container the modified container holding the callback
     * @param child the added child container
     */
    void onChildAdded(MtContainer container, MtContainer child);

    /**
     * Called whenever a child is removed from the container.
     * 
     * @param container the modified container holding the callback
     * @param child the removed child container
     */
    void onChildRemoved(MtContainer container, MtContainer child);

}
