package de.zendemex.mtsdk.plugin.gl.drawer;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.core.visitors.DrawVisitor;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

/**
 * A {@link MtExtension MtExtension} implementing the {@link MtToBeDrawnBeforeChildren
 * MtToBeDrawnBeforeChildren} interface for use in a {@link
 * de.zendemex.mtsdk.core.scenegraph.model.MtContainer MtContainer}. Before the
 * container's children are drawn, this drawer draws its target container, if that one is
 * initialized, with the current {@link de.zendemex.mtsdk.core.canvas.MtCanvas MtCanvas}.
 */
public class DelegateDrawer extends MtAttributeObjectBase implements MtGenericAttributeObject,
        MtToBeDrawnBeforeChildren, MtExtension, MtScriptable, MtIdTranslationAware {

    /**
     * Used only as the scope name; it is not passed through translateIds.
     */
    private String id;
    private ContainerReferenceDelegate containerReferenceDelegate = new ContainerReferenceDelegate();


    /**
     * The superclass attaches first, then the target reference is resolved against the same
     * project.
     */
    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);
        containerReferenceDelegate.onAttach(project);
    }

    @Override
    public void onDetach(MtProject project) {
        super.onDetach(project);
        containerReferenceDelegate.onDetach(project);
    }

    @Override
    public void translateIds(MtIdTranslator idTranslator) {
        containerReferenceDelegate.translateIds(idTranslator);
    }

    /**
     * Returns the target container that will be drawn.
     *
     * @return MtContainer
     */
    public MtContainer getTarget() {
        return containerReferenceDelegate.getTarget();
    }

    /**
     * Indicator if the target container that will be drawn is a valid reference.
     *
     * @return boolean
     */
    public boolean hasTarget() {
        return containerReferenceDelegate.hasTarget();
    }

    /**
     * Sets the target container that will be drawn.
     *
     * @param target the target container
     */
    public void setTarget(MtContainer target) {
        containerReferenceDelegate.setTarget(target);
    }

    /**
     * Returns the id of the target container as set.
     *
     * @return String
     */
    public String getTargetId() {
        return containerReferenceDelegate.getTargetId();
    }

    /**
     * Sets the id of the target container.
     *
     * @param targetId the string for the id
     */
    public void setTargetId(String targetId) {
        containerReferenceDelegate.setTargetId(targetId);
    }


    /**
     * The containing container is not used. The separate target is drawn with a new DrawVisitor on
     * every call.
     */
    public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        MtContainer container = getTarget();

        // An unresolved target or one that is not yet initialized is skipped silently, so nothing
        // is drawn and no error is logged for that frame.
        if (container != null && container.isInitialized()) {
            new DrawVisitor(mtCanvas).visit(container);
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

    /**
     * Returns the name within which an instance of this drawer can override scripts, variables,
     * etc. as if this drawer was a container.
     *
     * @return String
     */
    public String getScopeName() {
        // implementation of MtScriptable:
        return id != null ? id : "delegateDrawer";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
