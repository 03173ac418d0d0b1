package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.AbstractGesture;
import de.zendemex.mtsdk.mtos.ScrollSnap;
import de.zendemex.mtsdk.mtos.Scrollable;
import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;
import de.zendemex.mtsdk.mtos.scroll.Scroller;
import de.zendemex.mtsdk.mtxml.DontGenerateAttributeObject;

/**
 * Extension for {@link MtSwipableContainer}s that can be swiped slot by slot.
 * <p>
 * The attached container must implement {@link MtSwipableContainer} with
 * orientation <i>horizontal</i> or <i>vertical</i>.
 */
public class Swipable extends Scrollable implements MtExtension {

    /**
     * This is assigned in onAttach and stays null until the extension is attached.
     */
    private MtSwipableContainer swipableContainer;
    private double swipeSlotDist;
    private boolean swipeOneSlot = true;
    private double swipeRatio = 0.8;

    private double slotStart;
    private double scrollStart;

    public Swipable() {
        // super is used because this class's setScrollSnap always throws. Calling it unqualified
        // here would fail construction.
        super.setScrollSnap(new SwipeSnap(this));
        setDoInertia(true);
        setDoOverscrolling(false);
    }

    @Override
    protected void onAttach(MtProject project) {
        super.onAttach(project);
        // The cast throws ClassCastException if the attached container does not implement
        // MtSwipableContainer.
        swipableContainer = (MtSwipableContainer) container;
    }

    @Override
    protected void handleNewMasteredTouch(AbstractGesture.MyTouch mt) {
        super.handleNewMasteredTouch(mt);
        // Each new mastered touch records a whole starting slot and scroll position. snap()
        // measures the swipe against these values.
        slotStart = Math.round(swipableContainer.getSlotPos());
        scrollStart = swipableContainer.getOrientation().getScrollPrimary(swipableContainer);
    }

    /**
     * Only the scroller on the wheel's primary axis gets swipe logic, and the cross axis falls
     * back to container snapping.
     */
    private double snapX(MtSwipableContainer container, double x) {
        if (container.getOrientation() == Orientation.HORIZONTAL) {
            return snap(container, x, scrollerX);
        } else {
            return ScrollSnap.SnapMode.CONTAINER.snapX(container, x);
        }
    }

    private double snapY(MtSwipableContainer container, double y) {
        if (container.getOrientation() == Orientation.VERTICAL) {
            return snap(container, y, scrollerY);
        } else {
            return ScrollSnap.SnapMode.CONTAINER.snapY(container, y);
        }
    }

    public double snap(MtSwipableContainer container, double v, Scroller scroller) {
        // offset is the net displacement, start minus current, and its sign gives the swipe
        // direction.
        double offset = scroller.getTouchValueStart() - scroller.getTouchValue();
        double ratio = Math.abs(offset) / scroller.getTouchValueDist();
        long dt = System.currentTimeMillis() - scroller.getTouchTime();
        // A swipe needs more than 60 of total travel and a mostly one-way path. For example, 100
        // travelled with 85 net gives 0.85, which exceeds 0.8. The distance test comes first, so a
        // zero distance never reaches the ratio test.
        if (scroller.getTouchValueDist() > 60 && ratio > swipeRatio) {
            double slot;
            if (swipeSlotDist != 0) {
                // For example, slotStart 4, offset 150 and swipeSlotDist 100 give slot 5.5.
                slot = slotStart + offset / swipeSlotDist;
            } else {
                slot = container.getSlotForScrollPos(v);
            }
            // Within 300 ms of the touch time, the inertia direction decides rounding; after that
            // the nearest slot wins.
            if (scroller.getInertiaSpeed() > 0 && dt < 300) {
                slot = Math.ceil(slot);
            } else if (scroller.getInertiaSpeed() < 0 && dt < 300) {
                slot = Math.floor(slot);
            } else {
                slot = Math.round(slot);
            }
            if (swipeOneSlot) {
                // This clamps the target to one slot either side of the starting slot.
                slot = Math.max(slotStart - 1, Math.min(slotStart + 1, slot));
            }

            double from = scrollStart;
            double to = container.getScrollPosForSlot(slot);
            double contentDimension = container.getContentDimension();
            // These loops bring the target within one content dimension of the start, so a wrapped
            // slot is reached by the short way.
            while (to - from >= contentDimension) {
                to -= contentDimension;
            }
            while (from - to >= contentDimension) {
                to += contentDimension;
            }
            // This ensures the scroll direction agrees with the drag direction, stepping one
            // content dimension if it does not.
            if (offset > 0 && to < from) {
                to += contentDimension;
            } else if (offset < 0 && to > from) {
                to -= contentDimension;
            }
            return to;
        } else {
            // Short or back-and-forth drags snap like a plain container.
            return container.getOrientation().snap(ScrollSnap.SnapMode.CONTAINER, container, v);
        }

    }

    /**
     * Do not use this method; it always throws, since the snapping is done by
     * {@link #snap(MtSwipableContainer, double, Scroller)}.
     */
    @Override
    public void setScrollSnap(ScrollSnap scrollSnap) {
        throw new IllegalStateException();
    }

    /**
     * Returns the scroll distance for one slot of swipe, 0 (default) means the
     * slot is taken from the scroll position.
     *
     * @return swipe slot dist
     */
    public double getSwipeSlotDist() {
        return swipeSlotDist;
    }

    /**
     * Sets the scroll distance for one slot of swipe, 0 means the slot is taken
     * from the scroll position, which is default.
     *
     * @param swipeSlotDist swipe slot dist
     */
    public void setSwipeSlotDist(double swipeSlotDist) {
        this.swipeSlotDist = swipeSlotDist;
    }

    /**
     * Returns whether only one slot swipe is enabled.
     *
     * @return one slot swiping enabled
     */
    public boolean isSwipeOneSlot() {
        return swipeOneSlot;
    }

    /**
     * If enabled, only one slot swiping is enabled, disabled is multiple slot
     * swiping
     *
     * @param swipeOneSlot enable single slot swiping
     */
    public void setSwipeOneSlot(boolean swipeOneSlot) {
        this.swipeOneSlot = swipeOneSlot;
    }

    /**
     * Returns swipe ratio, the minimum net touch offset relative to the total touch distance for a swipe
     * @return swipe ratio
     */
    public double getSwipeRatio() {
        return swipeRatio;
    }

    /**
     * Sets swipe ratio, the minimum net touch offset relative to the total touch distance for a swipe
     * @param swipeRatio swipe ratio
     */
    public void setSwipeRatio(double swipeRatio) {
        this.swipeRatio = swipeRatio;
    }

    public String getXsdFileName() {
        return "wheel";
    }

    public static class SwipeSnap extends ScrollSnap implements DontGenerateAttributeObject {
        private final Swipable swipable;

        private SwipeSnap(Swipable swipable) {
            this.swipable = swipable;
            // BOTH makes snapX and snapY both get called, and each delegates to the matching axis
            // rule in Swipable.
            setOrientation(ScrollSnap.SnapOrientation.BOTH);
        }

        public double snapX(MtScrollableContainer container, double x) {
            return swipable.snapX((MtSwipableContainer) container, x);
        }

        public double snapY(MtScrollableContainer container, double y) {
            return swipable.snapY((MtSwipableContainer) container, y);
        }

    }

}
