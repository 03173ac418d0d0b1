package de.zendemex.mtsdk.mtos.util;

import de.zendemex.mtsdk.mtos.Video;

/**
 * Adds a size notification to the callbacks of MtObjectListener.
 */
public interface VideoListener extends MtObjectListener {


    /**
     * Called when the video size is known
     */
    public void dimensionAvailable(Video video);
}
