/*
 * Extends id renaming to nested templates: when a renamed container is itself a CloneContainer
 * with a different suffix, it receives this translator's suffix and its translator absorbs this
 * one's ids, so its own copies follow the outer copy's naming.
 */
package de.zendemex.mtsdk.plugin.experimental.marker;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public class ContainerIdTranslatorWithNestedMarkers extends ContainerIdTranslator {

    public ContainerIdTranslatorWithNestedMarkers(MtContainer c) {
        super(c);
    }

    public ContainerIdTranslatorWithNestedMarkers(ContainerIdTranslator t) {
        super(t);
    }

    /**
     * Adjust nested markers if necessary.
     *
     * @param c
     */
    @Override
    public void updateSingleContainersId(MtContainer c) {
        super.updateSingleContainersId(c);
        if (c instanceof CloneContainer) {
            CloneContainer clone = (CloneContainer) c;
            if (!getSuffix().equals(clone.getSuffix())) {
                clone.setSuffix(getSuffix());
                clone.getIdTranslator().merge(this);
            }
        }
    }
}
