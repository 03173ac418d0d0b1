/*
 * Turns a container's current position into a layout margin: left equals the container's x and top
 * equals its y. compute runs the superclass computation and then overwrites the computed left and
 * top with that position, while getLeft and getTop read the position directly. All eight public
 * setters for absolute and relative sides throw UnsupportedOperationException, naming the
 * container.
 */
package de.zendemex.mtsdk.plugin.layout.utils;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtxml.DontGenerateAttributeObject;
import de.zendemex.mtsdk.plugin.layout.Margin;

/**
 * Read-only margin that mirrors the position of the given container.
 */
public class ContainerMargin extends Margin implements DontGenerateAttributeObject {

    /**
     * The only source of left and top; every getter, compute and the exception messages read it.
     */
    private final MtContainer container;

    /**
     * Only stores the container; unlike ContainerDimension it copies nothing at construction.
     */
    public ContainerMargin(MtContainer container) {

        this.container = container;
    }

    @Override
    protected void compute(double parentWidth, double parentHeight) {
        // The superclass computation runs first so its other computed fields are filled in; left
        // and top are then replaced by the container's position.
        super.compute(parentWidth, parentHeight);
        computed.left = container.getPosX();
        computed.top = container.getPosY();
    }

    /**
     * Reads the container each time, so the result follows its current position without waiting
     * for compute.
     */
    @Override
    public double getLeft() {
        return container.getPosX();
    }

    @Override
    public double getTop() {
        return container.getPosY();
    }

    @Override
    public void setLeft(double left) {
        // The message includes the container's id so the failing container can be found.
        throw new UnsupportedOperationException("You must explicitly set a Margin on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setRight(double right) {
        throw new UnsupportedOperationException("You must explicitly set a Margin on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setTop(double top) {
        throw new UnsupportedOperationException("You must explicitly set a Margin on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setBottom(double bottom) {
        throw new UnsupportedOperationException("You must explicitly set a Margin on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setRelativeLeft(double relativeLeft) {
        throw new UnsupportedOperationException("You must explicitly set a Margin on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setRelativeRight(double relativeRight) {
        throw new UnsupportedOperationException("You must explicitly set a Margin on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setRelativeTop(double relativeTop) {
        throw new UnsupportedOperationException("You must explicitly set a Margin on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    @Override
    public void setRelativeBottom(double relativeBottom) {
        throw new UnsupportedOperationException("You must explicitly set a Margin on AutoLayout in order to set these values. (" + container.getId() +")");
    }

    /**
     * This class names no XSD file, the same as ContainerDimension.
     */
    @Override
    public String getXsdFileName() {
        return null;
    }
}
