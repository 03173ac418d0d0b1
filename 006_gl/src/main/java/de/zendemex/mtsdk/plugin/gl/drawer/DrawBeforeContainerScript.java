package de.zendemex.mtsdk.plugin.gl.drawer;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.script.MtScript;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;

/**
 * A {@link MtExtension MtExtension} implementing the {@link MtToBeDrawnBeforeChildren
 * MtToBeDrawnBeforeChildren} interface for use in a {@link
 * de.zendemex.mtsdk.core.scenegraph.model.MtContainer MtContainer}. This {@link
 * MtExtension MtExtension} allows for defining a script to be executed in the draw method before
 * drawing the container's children. The script is looked up by ref and called without parameters.
 */
public class DrawBeforeContainerScript extends MtAttributeObjectBase implements
        MtGenericAttributeObject, MtToBeDrawnBeforeChildren, MtExtension {

    private String ref;
    private MtScript script;

    /**
     * The script is looked up lazily on first draw through the attached project. If the lookup
     * yields null, it is repeated on every draw until it resolves.
     */
    public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (ref != null && script == null) {
            script = (MtScript) project.getScript(ref);
        }

        if (script != null) {
            // Exceptions from the script are printed and swallowed, so a failing script does not
            // stop the children from being drawn.
            try {
                script.call(containingContainer, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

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


    public String getRef() {
        return ref;
    }

    /**
     * Clearing the cached script forces a fresh lookup under the new ref on the next draw.
     */
    public void setRef(String ref) {
        this.ref = ref;
        script = null;
    }
}
