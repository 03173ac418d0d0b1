package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * The alignment defines how active items are placed.
 */
public enum Alignment {

    /**
     * Align active item to the left   
     */
    START {
        /**
         * {@inheritDoc}
         */
        @Override
        public double getCenterPrimary(MtContainer wheel, MtContainer activeChild, Orientation orientation) {
            // START puts the active item's center half its own size from the wheel's origin, so
            // its leading edge sits at 0. For example, an item 100 wide gives 50.
            return orientation.getDimensionPrimary(activeChild) / 2d;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getCenterSecondary(MtContainer wheel, MtContainer activeChild, Orientation orientation) {
            // This is the same rule on the secondary axis. The item's near edge touches the
            // wheel's origin whatever the wheel's size.
            return orientation.getDimensionSecondary(activeChild) / 2d;
        }
    },

    /**
     * Align active item to center 
     */
    CENTER {
        /**
         * {@inheritDoc}
         */
        @Override
        public double getCenterPrimary(MtContainer wheel, MtContainer activeChild, Orientation orientation) {
            // CENTER ignores the active item's size and uses the wheel's midpoint. For example, a
            // wheel 800 wide gives 400.
            return orientation.getDimensionPrimary(wheel) / 2d;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getCenterSecondary(MtContainer wheel, MtContainer activeChild, Orientation orientation) {
            // The secondary center is the wheel's midpoint on that axis, independent of the item.
            return orientation.getDimensionSecondary(wheel) / 2d;
        }
    },

    /**
     * Align active item to the right
     */
    END {
        /**
         * {@inheritDoc}
         */
        @Override
        public double getCenterPrimary(MtContainer wheel, MtContainer activeChild, Orientation orientation) {
            // END makes the trailing edge touch the wheel's far side. For example, a wheel of 800
            // and an item of 100 give 800 - 50 = 750.
            return orientation.getDimensionPrimary(wheel) - orientation.getDimensionPrimary(activeChild) / 2d;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public double getCenterSecondary(MtContainer wheel, MtContainer activeChild, Orientation orientation) {
            // This mirrors END's primary rule, so the item's far edge meets the wheel's far edge
            // on the secondary axis.
            return orientation.getDimensionSecondary(wheel) - orientation.getDimensionSecondary(activeChild) / 2d;
        }
    };

    /**
     * Returns the center position of the active item in the primary orientation.
     * 
     * @param wheel The wheel container
     * @param activeChild The active item
     * @param orientation The orientation of the wheel
     * @return The center position along the primary axis of the specified orientation
     */
    public abstract double getCenterPrimary(MtContainer wheel, MtContainer activeChild, Orientation orientation);

    /**
     * Returns the center position of the active item along the secondary orientation.
     * @param wheel The wheel container
     * @param activeChild The active item
     * @param orientation The orientation of the wheel
     * @return The center position along the secondary axis of the specified orientation
     */
    public abstract double getCenterSecondary(MtContainer wheel, MtContainer activeChild, Orientation orientation);

}
