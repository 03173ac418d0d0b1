package de.zendemex.mtsdk.mtos.util;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

/**
 * A listener that can be registered in an {@link MtObjectListenerSet}.
 *
 * @see MtObjectListenerSet
 */
public interface MtObjectListener {
    
    /**
     * @return the project this listener belongs to
     */
    public MtProject getProject();
}
