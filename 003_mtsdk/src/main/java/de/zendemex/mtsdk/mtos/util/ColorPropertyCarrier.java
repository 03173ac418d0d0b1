package de.zendemex.mtsdk.mtos.util;

import de.zendemex.mtsdk.core.scenegraph.model.MtObject;

/**
 * An object carrying one packed ARGB color; ColorUtil builds and splits such values.
 */
public interface ColorPropertyCarrier extends MtObject {

    /**
     * Returns color of this media in the form 0xAARRGGBB.
     * @return  color
     * @see   ColorUtil
     */
    public int getColor();

    /**
     * Set color of this media in the form 0xAARRGGBB.
     * @param color color
     * @see   ColorUtil
     * @see   ColorPropertyCarrier
     */
    public void setColor(int color);
}
