/*
 * Base class for filters attached to a TextStyle; getXsdFileName ties every filter to the "text"
 * schema.
 */
package de.zendemex.mtsdk.plugin.experimental.text;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * Base class for filters attached to a TextStyle.
 */
public abstract class TextStyleFilter extends MtAttributeObjectBase
        implements MtExtension {

    public TextStyleFilter() {
    }

    @Override
    public String getXsdFileName() {
        return "text";
    }

}
