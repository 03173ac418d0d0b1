package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.ScrollSnap;
import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;

/**
 * This enum knows how to get the width/height depending on the needed orientation.<br>
 * <br>
 * Between the wheel's actual container and it's internal view, the orientation has to be
 * swapped. That way only one coordinate system is needed for many implementations.
 */
public enum Orientation {

    /**
     * Horizontal orientation.
     */
    HORIZONTAL {

        /**
         * {@inheritDoc}
         */
        @Override
        public double getDimensionPrimary(MtContainer container) {
            // HORIZONTAL maps primary to width and X, and secondary to height and Y. Each getter
            // and setter here must use the same axis as its counterpart, or layouts would mix
            // axes.
            return container.getWidth();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getDimensionSecondary(MtContainer container) {
            // Secondary is the cross axis: height for a horizontal wheel.
            return container.getHeight();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getPositionPrimary(MtContainer container) {
            // Positions use the same axis as getDimensionPrimary, so position plus dimension gives
            // the trailing edge.
            return container.getPosX();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getPositionSecondary(MtContainer container) {
            return container.getPosY();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setPositionPrimary(MtContainer child, double value) {
            child.setPosX(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setPositionSecondary(MtContainer child, double value) {
            child.setPosY(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setAnchorPrimary(MtContainer child, double value) {
            // The anchor axis matches setPositionPrimary, so the anchor values set by drawing
            // modes refer to the same axis as the positions.
            child.setAnchorX(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setAnchorSecondary(MtContainer child, double value) {
            child.setAnchorY(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getScrollPrimary(MtScrollableContainer container) {
            // Scrolling follows the same primary/secondary split as the layout getters.
            return container.getScrollPosX();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getScrollSecondary(MtScrollableContainer container) {
            return container.getScrollPosY();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setScrollPrimary(MtScrollableContainer container, double v) {
            container.scrollXTo(v);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setScrollSecondary(MtScrollableContainer container, double v) {
            container.scrollYTo(v);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double snap(ScrollSnap.SnapMode snapMode, MtContainer container, double v) {
            // Only the X variant of the snap mode is used for a horizontal wheel.
            return snapMode.snapX(container, v);
        }

    },

    /**
     * Vertical orientation.
     */
    VERTICAL {

        /**
         * {@inheritDoc}
         */
        @Override
        public double getDimensionPrimary(MtContainer container) {
            // VERTICAL swaps the axes: primary is height and Y, and secondary is width and X.
            // Drawing modes written in primary/secondary terms therefore work unchanged.
            return container.getHeight();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getDimensionSecondary(MtContainer container) {
            return container.getWidth();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getPositionPrimary(MtContainer container) {
            // This is Y, consistent with height as the primary dimension.
            return container.getPosY();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getPositionSecondary(MtContainer container) {
            // The secondary position is X, matching width as the secondary dimension.
            return container.getPosX();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setPositionPrimary(MtContainer child, double value) {
            child.setPosY(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setPositionSecondary(MtContainer child, double value) {
            child.setPosX(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setAnchorPrimary(MtContainer child, double value) {
            // The primary anchor is Y, so anchor 0 is the item's top edge when the wheel is
            // vertical.
            child.setAnchorY(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setAnchorSecondary(MtContainer child, double value) {
            child.setAnchorX(value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getScrollPrimary(MtScrollableContainer container) {
            // The primary scroll is the Y scroll, matching the vertical layout axis.
            return container.getScrollPosY();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getScrollSecondary(MtScrollableContainer container) {
            return container.getScrollPosX();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setScrollPrimary(MtScrollableContainer container, double v) {
            // Scrolling along the primary axis moves Y for a vertical wheel.
            container.scrollYTo(v);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setScrollSecondary(MtScrollableContainer container, double v) {
            container.scrollXTo(v);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double snap(ScrollSnap.SnapMode snapMode, MtContainer container, double v) {
            // Only the Y variant of the snap mode is used for a vertical wheel.
            return snapMode.snapY(container, v);
        }

    };

    /**
     * Returns the size of a container across the primary axis of the specified orientation.
     * 
     * @param container A container for which the dimensions are to be read
     * @return the size of a container across the primary axis of the specified orientation
     */
    public abstract double getDimensionPrimary(MtContainer container);

    /**
     * Returns the size of a container across the secondary axis of the specified orientation.
     * 
     * @param container A container for which the dimensions are to be read
     * @return the size of a container across the secondary axis of the specified orientation
     */
    public abstract double getDimensionSecondary(MtContainer container);

    /**
     * Returns the position of a container along the primary axis of the specified orientation.
     * 
     * @param container A container for which the position is to be read
     * @return the position of a container along the primary axis of the specified orientation
     */
    public abstract double getPositionPrimary(MtContainer container);

    /**
     * Returns the position of a container along the secondary axis of the specified orientation.
     * 
     * @param container A container for which the position is to be read
     * @return the position of a container along the secondary axis of the specified orientation
     */
    public abstract double getPositionSecondary(MtContainer container);

    /**
     * Defines the position of a container along the primary axis of the specified orientation.
     * 
     * @param child A container for which the position is to be set
     * @param value The position along the primary axis of the orientation
     */
    public abstract void setPositionPrimary(MtContainer child, double value);

    /**
     * Defines the position of a container along the secondary axis of the specified orientation.
     * 
     * @param child A container for which the position is to be set
     * @param value The position along the secondary axis of the orientation
     */
    public abstract void setPositionSecondary(MtContainer child, double value);

    /**
     * Defines the anchor across the primary axis of the specified orientation.
     * 
     * @param child A container for which the anchor is to be set
     * @param value The anchor along the primary axis of the specified orientation
     */
    public abstract void setAnchorPrimary(MtContainer child, double value);

    /**
     * Defines the anchor across the secondary axis of the specified orientation.
     * 
     * @param child A container for which the anchor is to be set
     * @param value The anchor along the secondary axis of the specified orientation
     */
    public abstract void setAnchorSecondary(MtContainer child, double value);

    /**
     * Returns the scroll position of a container along the specified orientation.
     * 
     * @param container A container of which the scroll position is to be read
     * @return the scroll position of a container along the specified orientation
     */
    public abstract double getScrollPrimary(MtScrollableContainer container);

    /**
     * Returns the scroll position of a container along the secondary axis of the specified orientation.
     * 
     * @param container A container of which the scroll position is to be read
     * @return The scroll position of a container along the secondary axis of the specified orientation
     */
    public abstract double getScrollSecondary(MtScrollableContainer container);

    /**
     * Scrolls the container along the specified orientation to the given position.
     * 
     * @param container A container of which the scroll position is to be set
     * @param v The scroll position along the specified orientation
     */
    public abstract void setScrollPrimary(MtScrollableContainer container, double v);

    /**
     * Scrolls a container along the secondary axis of the specified orientation to the given position.
     * 
     * @param container A container of which the scroll position is to be set
     * @param v The scroll position along the secondary axis of the specified orientation
     */
    public abstract void setScrollSecondary(MtScrollableContainer container, double v);

    /**
     * Snaps along the specified orientation to the given position.
     * 
     * @param snapMode The snapping mode
     * @param container The container to which the snapping will be applied
     * @param v The horizontal/vertical position to which the element will be snapped
     * @return A double value representation of the horizontal/vertical coordinate
     */
    public abstract double snap(ScrollSnap.SnapMode snapMode, MtContainer container, double v);

}
