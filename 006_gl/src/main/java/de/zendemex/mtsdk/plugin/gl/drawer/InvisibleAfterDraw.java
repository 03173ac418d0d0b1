package de.zendemex.mtsdk.plugin.gl.drawer;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;

/**
 * A {@link MtExtension MtExtension} implementing the {@link MtToBeDrawnAfterContainer
 * MtToBeDrawnAfterContainer} interface for use in a {@link
 * de.zendemex.mtsdk.core.scenegraph.model.MtContainer MtContainer}. As soon as the
 * container this drawer is attached to has been drawn, this drawer sets the container to be
 * invisible.
 */
public class InvisibleAfterDraw extends MtAttributeObjectBase implements
        MtGenericAttributeObject, MtToBeDrawnAfterContainer, MtExtension {

    /**
     * Because each draw is followed by hiding, the container appears for one draw each time
     * something makes it visible again.
     */
    public void drawAfterContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        // hide this container after drawing it
        containingContainer.setVisible(false);
    }


    /**
     * Returns the xsd file name.
     *
     * @return String
     */
    public String getXsdFileName() {
        // implementation of MtExtension:
        return "drawer";
    }

}
