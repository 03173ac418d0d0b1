/*
 * Presents a container's own size as a layout dimension with both modes fixed to "exact". The
 * constructor copies the container's width and height into the superclass, and onBeforeTransform
 * copies them again before each transform, so the stored values follow the container. getWidth and
 * getHeight skip the stored copy and read the container directly. Every public setter shown throws
 * UnsupportedOperationException, and the copy goes through the superclass setters to get past
 * them.
 */
package de.zendemex.mtsdk.plugin.layout.utils;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtxml.DontGenerateAttributeObject;
import de.zendemex.mtsdk.plugin.layout.Dimension;

/**
 * Read-only dimension that mirrors the size of the given container.
 */
public class ContainerDimension extends Dimension implements DontGenerateAttributeObject, MtToBeTransformedBeforeContainer {

    /**
     * Source of every size value; the constructor reads it at once, so it must not be null.
     */
    private final MtContainer container;

    public ContainerDimension(MtContainer container) {
        this.container = container;
        // Fills in the superclass values right away, so the dimension is usable before any
        // transform callback runs.
        copyDimensionFromContainer();
    }

    private void copyDimensionFromContainer() {
        // Calls the superclass setters on purpose, because the overrides in this class throw.
        super.setWidthMode("exact");
        super.setHeightMode("exact");
        super.setWidth(container.getWidth());
        super.setHeight(container.getHeight());
    }

    @Override
    public void onBeforeTransform(MtContainer containingContainer, MtCanvas mtCanvas) {
        // Refreshes the stored copy before each transform, so code reading the superclass state
        // sees the container's current size.
        copyDimensionFromContainer();
    }

    /**
     * Reads the container live, so the result can differ from the last copied value until the next
     * refresh.
     */
    @Override
    public double getWidth() {
        return container.getWidth();
    }

    @Override
    public double getHeight() {
        return container.getHeight();
    }

    @Override
    public void setWidthMode(String widthMode) {
        // The message names the container's id so the failing container can be found.
        throw new UnsupportedOperationException("You must explicitly set a Dimension on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setHeightMode(String heightMode) {
        throw new UnsupportedOperationException("You must explicitly set a Dimension on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setWidth(double width) {
        throw new UnsupportedOperationException("You must explicitly set a Dimension on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setHeight(double height) {
        throw new UnsupportedOperationException("You must explicitly set a Dimension on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setAspectRatio(double aspectRatio) {
        throw new UnsupportedOperationException("You must explicitly set a Dimension on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setMinWidth(double minWidth) {
        throw new UnsupportedOperationException("You must explicitly set a Dimension on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setMinHeight(double minHeight) {
        throw new UnsupportedOperationException("You must explicitly set a Dimension on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setMaxWidth(double maxWidth) {
        throw new UnsupportedOperationException("You must explicitly set a Dimension on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setMaxHeight(double maxHeight) {
        throw new UnsupportedOperationException("You must explicitly set a Dimension on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    /**
     * Unlike the smoother extensions, this class names no XSD file.
     */
    @Override
    public String getXsdFileName() {
        return null;
    }
}
