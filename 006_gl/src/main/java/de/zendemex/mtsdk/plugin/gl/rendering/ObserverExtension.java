package de.zendemex.mtsdk.plugin.gl.rendering;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * A Mt-extension for the RenderingDrawable extension that observes the loaded model and the drawing
 * of its groups and materials through the interfaces of the rendering.observer package.
 */
public abstract class ObserverExtension extends MtAttributeObjectBase implements MtExtension, MtScriptable {

    public String getXsdFileName() {
        return "rendering";
    }
}
