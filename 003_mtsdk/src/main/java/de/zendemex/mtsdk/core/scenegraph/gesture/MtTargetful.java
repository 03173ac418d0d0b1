package de.zendemex.mtsdk.core.scenegraph.gesture;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;

/**
 * The MtTargetful interface can be implemented by objects referencing media objects by an id such
 * as gesture recognizers or value providers.
 */
@SuppressWarnings("unused")
public interface MtTargetful extends MtIdTranslationAware {

    /**
     * Can be called to get the id of the target for the MtTargetful implementing object.
     * 
     * @return The ID of the gesture target; null if the gesture has no target
     */
    String getTargetId();

    /**
     * Can be called to set the id of the target for the MtTargetful implementing object.
     * 
     * @param targetId The id of the target.
     */
    void setTargetId(String targetId);
}
