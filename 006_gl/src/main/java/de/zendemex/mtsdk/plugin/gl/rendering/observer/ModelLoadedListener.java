package de.zendemex.mtsdk.plugin.gl.rendering.observer;

import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelStats;

/**
 * Callback for model load event
 *
 */
public interface ModelLoadedListener {

    /**
     * Called with the statistics gathered for a model that has been loaded.
     */
    public void onModelLoaded(ModelStats stats);

}
