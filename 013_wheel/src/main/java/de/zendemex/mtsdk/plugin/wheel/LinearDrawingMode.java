package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * This rendering uses the dimension of the active item to arrange the other items like a torus
 * usually does. The alignment (start, center or end) causes the active item to get aligned to the
 * left, center or right of the container.<br>
 * <br>
 * Only items that are inside of the visible area of the target container are made visible. When
 * dragging/scrolling the position of hidden items from the left are adjusted. That way they are
 * getting wrapped around smoothly instead of appearing to <em>slide</em> across the visible area.
 */
public class LinearDrawingMode extends WheelDrawingMode {

    /**
     * Arranges the items from left to right in a torus-like way.
     * 
     * @param wheel The wheel container
     * @param children All the children of type MtContainer within the Wheel
     * @param activeContainer The currently active item on the wheel
     * @param slotPos The current position of the wheel with the slot's index acting as units
     * @param o The direction in which the items are arranged
     * @param alignment The alignment parameter defines how the active item is aligned
     */
    @Override
    public void positionChildren(WheelContainer wheel, MtContainer[] children,
            MtContainer activeContainer, double slotPos, Orientation o, Alignment alignment) {

        double center = alignment.getCenterPrimary(wheel, activeContainer, o);

        int slotIdx = (int) Math.round(slotPos);
        // fract lies in [-0.5, 0.5] and is negative once slotPos has moved past the rounded slot.
        double fract = slotIdx - slotPos;
        // This is the active item's leading edge. For example, center 400, width 100 and slotPos
        // 2.3 give slotIdx 2, fract -0.3 and pos 400 - 0.8 * 100 = 320.
        double pos = center + (-0.5d + fract) * o.getDimensionPrimary(activeContainer);

        int leftIdx = slotIdx;
        int rightIdx = slotIdx;

        o.setPositionPrimary(activeContainer, pos);
        activeContainer.setVisible(true);
        // From here dx is a trailing edge, so items to the right are packed edge to edge.
        double dx = pos + o.getDimensionPrimary(activeContainer);

        // At most children.length - 1 further indices are tried, so the right pass never places
        // the active child again.
        for (int idx = slotIdx + 1; idx < slotIdx + children.length; idx++) {
            MtContainer c = getChild(children, idx);
            // The test runs before placing, so the pass stops as soon as the next leading edge
            // would start at or beyond the wheel's end.
            if (isOutsideRight(wheel, dx, o)) {
                break;
            }
            o.setPositionPrimary(c, dx);
            dx += o.getDimensionPrimary(c);
            c.setVisible(true);
            rightIdx = idx;
        }

        // The left pass starts from the active item's leading edge.
        dx = pos;

        for (int idx = slotIdx - 1; idx > slotIdx - children.length; idx--) {
            MtContainer c = getChild(children, idx);

            if (isOutsideLeft(wheel, dx, o)) {
                // Outside of wheel.
                break;
            }

            // When all children fit, the left pass would reach children already placed on the
            // right, so it stops there.
            if (normalizeIndex(children, idx) == normalizeIndex(children, rightIdx)) {
                // We wrapped around from right to left and reached the right index.
                break;
            }

            // dx is moved first so the new item's trailing edge meets the previous leading edge.
            dx -= o.getDimensionPrimary(c);
            o.setPositionPrimary(c, dx);
            c.setVisible(true);
            leftIdx = idx;
        }

        // Children between the last right index and the last left index were not placed in this
        // call, so they are hidden.
        if (children.length > 1) {
            for (int idx = rightIdx + 1; idx < rightIdx + children.length; idx++) {
                if (normalizeIndex(children, idx) == normalizeIndex(children, leftIdx)) {
                    break;
                }
                MtContainer c = getChild(children, idx);
                c.setVisible(false);
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WheelDrawingOrder getDrawingOrder() {
        return WheelDrawingOrder.LEFT_TO_RIGHT;
    }

    /**
     * Tests if a given container would be overflowing to the right side. Depending on the
     * orientation, the container's width or height is getting evaluated.
     * 
     * @param wheel The wheel container
     * @param c A container that is about to be rendered
     * @param o The orientation (horizontal vs. vertical)
     * @return <code>true</code> if the target container's width/height expands the hidden bounds of
     *         the wheel container.
     */
    public static boolean isOutsideRight(WheelContainer wheel, MtContainer c, Orientation o) {
        // The container counts as outside only when it starts at or beyond the far edge, so a
        // partly visible item is still inside.
        return o.getPositionPrimary(c) >= o.getDimensionPrimary(wheel);
    }

    /**
     * Tests if a given container would be overflowing to the left side. Depending on the
     * orientation, the container's width or height is getting evaluated.
     * 
     * @param wheel The wheel container
     * @param c A container that is about to be rendered
     * @param o The orientation (horizontal vs. vertical)
     * @return <code>true</code> if the target container's width/height expands the hidden bounds of
     *         the wheel container.
     */
    public static boolean isOutsideLeft(WheelContainer wheel, MtContainer c, Orientation o) {
        // The container counts as outside only when its trailing edge is at or before 0, that is,
        // when it is fully hidden.
        return o.getPositionPrimary(c) + o.getDimensionPrimary(c) <= 0;
    }

    /**
     * Tests if a given position x would be overflowing the right side of the container.
     * 
     * @param wheel The wheel container
     * @param value A position that is about to be rendered
     * @param o The orientation (horizontal vs. vertical)
     * @return <code>true</code> if the position lies at or beyond the right bounds of the wheel
     *         container.
     */
    public static boolean isOutsideRight(WheelContainer wheel, double value, Orientation o) {
        // A leading edge exactly at the wheel's dimension already counts as outside.
        return value >= o.getDimensionPrimary(wheel);
    }

    /**
     * Tests if a given position x would be overflowing the left side of the container.
     * 
     * @param wheel The wheel container
     * @param value A position that is about to be rendered
     * @param o The orientation (horizontal vs. vertical)
     * @return <code>true</code> if the position lies at or beyond the left bounds of the wheel
     *         container.
     */
    public static boolean isOutsideLeft(WheelContainer wheel, double value, Orientation o) {
        // A trailing edge at or before 0 leaves no room for another item on the left.
        return value <= 0;
    }

}
