package de.zendemex.mtsdk.plugin.experimental.text;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * Base for style attribute objects. Each subclass builds a typography2 Style from its attributes
 * via getStyle.
 */
public abstract class Style extends MtAttributeObjectBase implements MtExtension{

    public String getXsdFileName() {
        return "text";
    }

    /**
     * Get the information of the style from other attributeObjects and
     * return it in the form of a Style object.
     * @return The style object.
     */
    public abstract de.zendemex.mtsdk.core.typography2.style.Style getStyle();
}
