package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;

/**
 * This container declares some methods to help
 * synchronization between {@link MtScrollableContainer} and {@link Swipable}.
 * This container is used as {@link Swipable}'s container and as a reference
 * within the snapping mechanism. If a container implements this interface it
 * can be swiped with a {@link Swipable}.
 */
public interface MtSwipableContainer extends MtScrollableContainer {

    /**
     * Returns the orientation of this container
     *
     * @return a constant that represents the orientation
     */
    Orientation getOrientation();

    /**
     * Returns the content dimension of one item. This has nothing to do with
     * {@link de.zendemex.mtsdk.core.scenegraph.model.MtContainer#getWidth() container width}
     * if the content is scaled.
     *
     * @return the width or height of one item depending on the
     * {@link #getOrientation() Orientation}
     */
    double getContentDimension();

    /**
     * Returns the scroll Position for a specified slotIndex
     *
     * @param slotIndex the slotIndex
     * @return scroll position
     */
    double getScrollPosForSlot(double slotIndex);

    /**
     * Returns the slotIndex for a specified scroll Position
     *
     * @param scrollPos the scroll position
     * @return slotIndex
     */
    double getSlotForScrollPos(double scrollPos);

    /**
     * Returns the current slot position
     *
     * @return the slot position
     */
    double getSlotPos();

}
