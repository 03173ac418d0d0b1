package de.zendemex.mtsdk.core.scenegraph.model;

import de.zendemex.mtsdk.core.canvas.MtCanvas;

/**
 * Draw callback that receives both the container it draws for and the target canvas.
 */
public interface MtDrawable {

    /**
     * Callback to draw the drawable object.
     */
    void draw(MtContainer container, MtCanvas canvas);
}
