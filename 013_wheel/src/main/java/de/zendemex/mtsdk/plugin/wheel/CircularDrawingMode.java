package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

/**
 * This drawing mode arranges the horizontal centers of the items on a circle. The items are
 * correctly rotated to appear as an <em>arch</em>.
 */
public class CircularDrawingMode extends WheelDrawingMode {

    /**
     * The number of items to draw left or right of the active item.
     */
    int itemsLeft = 2;

    /**
     * The number of items to draw left or right of the active item.
     */
    int itemsRight = 2;

    /**
     * The angle in degrees between each item along the arch.
     */
    double anglePerItem = 30d;

    /**
     * The radius of the arch relative to the width of the target container.
     */
    double relRadius = 0.4d;

    /**
     * The y-radius of the arch relative to the height of the target container.
     */
    double relRadiusY = 0d;

    /**
     * Indicates whether the y-radius is applied using {@link Math#abs(double)} or not.
     */
    boolean absRadiusY = true;

    /**
     * How much to scale down items away from the active item. A value of 0 means no scaling; the
     * scale of an item is reduced by this factor times (1 - cos) of its angle on the arch.
     */
    double depthScale = 0.2d;

    /**
     * How much to make items away from the active item transparent. A value of 0 means no opacity
     * change; the alpha of an item is reduced by this factor times (1 - cos) of its angle on the arch.
     */
    double depthAlpha = 0d;

    /**
     * The number by which to rotate the items around their anchor on the circle.
     */
    double rotationPerItem = 0d;

    /**
     * {@inheritDoc}
     */
    @Override
    public void positionChildren(WheelContainer wheel, MtContainer[] children,
            MtContainer activeContainer, double slotPos, Orientation o, Alignment alignment) {
        // The window of drawn items is built around the nearest whole slot. Offsets below still
        // use the unrounded slotPos, so items glide between slots.
        int slotIdx = (int) Math.round(slotPos);

        // Everything is hidden first, and only children inside the window are shown again below.
        for (MtContainer c : children) {
            c.setVisible(false);
        }

        double centerX = alignment.getCenterPrimary(wheel, activeContainer, o);
        double centerY = alignment.getCenterSecondary(wheel, activeContainer, o);
        // Both radii scale with the wheel. For example, relRadius 0.4 on a wheel 1000 wide gives a
        // radius of 400.
        double radius = relRadius * o.getDimensionPrimary(wheel);
        double radiusY = relRadiusY * o.getDimensionSecondary(wheel);

        // These are local copies, so narrowing the window for few children never overwrites the
        // configured counts.
        int itemsLeft = this.itemsLeft;
        int itemsRight = this.itemsRight;

        // With too few children the window is narrowed so that itemsLeft + itemsRight + 1 equals
        // children.length. Each child is then visited once.
        if (children.length < itemsLeft + itemsRight + 1) {
            itemsLeft = wheel.isLooping() ? Math.min(itemsLeft, (children.length - 1) / 2) : normalizeIndex(children, slotIdx);
            itemsRight = children.length - itemsLeft - 1;
        }

        // idx can be negative or reach past the array end, and getChild receives it unchanged.
        for (int idx = slotIdx - itemsLeft; idx <= slotIdx + itemsRight; idx++) {
            MtContainer c = getChild(children, idx);
            c.setVisible(true);

            // This is the fractional distance from the current position. For example, slotPos 2.3
            // and idx 3 give 0.7, which is 21 degrees with the default 30 per item.
            double itemOffset = idx - slotPos;
            double angle = anglePerItem * itemOffset;
            double sin = Math.sin(Math.toRadians(angle));
            double cos = Math.cos(Math.toRadians(angle));

            // The item's primary center is placed on the arch point; subtracting half its size
            // turns that center into a leading-edge position.
            o.setPositionPrimary(c, centerX + sin * radius - o.getDimensionPrimary(c) / 2d);
            // The anchor is clamped to [0, 1]. Offset -1 or less gives 0, the active item gives
            // 0.5 and +1 or more gives 1, so side items pivot on the edge away from the active
            // item.
            o.setAnchorPrimary(c, 0.5d + 0.5d * Math.min(1d, Math.max(-1d, itemOffset)));

            // With a zero y-radius the secondary position is left as it was, and only the anchor
            // is centered.
            if (radiusY != 0d) {

                if (absRadiusY) {
                    // abs(sin) pushes both sides the same way, which bends the row into an arch.
                    // Without it the two sides go opposite ways and the row tilts.
                    o.setPositionSecondary(c, centerY + Math.abs(sin) * radiusY - o.getDimensionSecondary(c) / 2d);
                    // The anchor follows the side the item is pushed toward. The sign of radiusY
                    // picks the direction and |itemOffset| the amount.
                    o.setAnchorSecondary(c, 0.5d + 0.5d * Math.min(1d, Math.max(-1d, Math.signum(radiusY) * Math.abs(itemOffset))));
                } else {
                    o.setPositionSecondary(c, centerY + sin * radiusY - o.getDimensionSecondary(c) / 2d);
                    o.setAnchorSecondary(c, 0.5d + 0.5d * Math.min(1d, Math.max(-1d, itemOffset)));
                }

            } else {
                o.setAnchorSecondary(c, 0.5d);
            }

            // The reduction grows with 1 - cos, which is zero for the active item. For example,
            // depthScale 0.2 at 60 degrees gives cos 0.5 and a scale of 0.9.
            c.setScale(1d - depthScale * Math.max(0d, 1d - cos));
            // Alpha uses the same curve. For example, depthAlpha 0.5 at 90 degrees gives an alpha
            // of 0.5.
            c.setAlpha(1d - depthAlpha * Math.max(0d, 1d - cos));

            // Rotation is linear in the slot offset, not in the arch angle. For example,
            // rotationPerItem 10 at offset -1.5 gives -15.
            c.setRotation(rotationPerItem * itemOffset);

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WheelDrawingOrder getDrawingOrder() {
        return WheelDrawingOrder.CENTERED;
    }

    /**
     * Returns the number of items to draw left of the active item.
     * 
     * @return The number of items to draw left of the active item
     */
    public int getItemsLeft() {
        return itemsLeft;
    }

    /**
     * Defines the number of items to draw left of the active item.<br>
     * <br>
     * Default value is 2.
     * 
     * @param itemsLeft the number of items to draw left of the active item
     */
    public void setItemsLeft(int itemsLeft) {
        this.itemsLeft = itemsLeft;
    }

    /**
     * Returns the number of items to draw right of the active item.
     * 
     * @return The number of items to draw right of the active item
     */
    public int getItemsRight() {
        return itemsRight;
    }

    /**
     * Defines the number of items to draw right of the active item.<br>
     * <br>
     * Default value is 2.
     * 
     * @param itemsRight the number of items to draw right of the active item
     */
    public void setItemsRight(int itemsRight) {
        this.itemsRight = itemsRight;
    }

    /**
     * Returns the angle in degrees between each item along the arch.
     * 
     * @return The angle in degrees between each item along the arch
     */
    public double getAnglePerItem() {
        return anglePerItem;
    }

    /**
     * Defines the angle in degrees between each item along the arch.<br>
     * <br>
     * Default value is 30.
     * 
     * @param anglePerItem the angle in degrees between each item along the arch
     */
    public void setAnglePerItem(double anglePerItem) {
        this.anglePerItem = anglePerItem;
    }

    /**
     * Returns the radius of the arch relative to the width of the target container.
     * 
     * @return The radius of the arch relative to the width of the target container
     */
    public double getRelRadius() {
        return relRadius;
    }

    /**
     * Defines the radius of the arch relative to the width of the target container.<br>
     * <br>
     * Default value is 0.4.
     * 
     * @param relRadius the radius of the arch relative to the width of the target container
     */
    public void setRelRadius(double relRadius) {
        this.relRadius = relRadius;
    }

    /**
     * Returns how much to scale down items away from the active item.
     * 
     * @return The factor by which to scale down items away from the active item
     */
    public double getDepthScale() {
        return depthScale;
    }

    /**
     * Defines how much to scale down items away from the active item. A value of 0 means no
     * scaling.<br>
     * <br>
     * Default value is 0.2.
     * 
     * @param depthScale how much to scale down items away from the active item
     */
    public void setDepthScale(double depthScale) {
        this.depthScale = depthScale;
    }

    /**
     * Returns how much to make items away from the active item transparent.
     * 
     * @return The factor by which to make items away from the active item transparent
     */
    public double getDepthAlpha() {
        return depthAlpha;
    }

    /**
     * Defines how much to make items away from the active item transparent. A value of 0 means no
     * opacity change.<br>
     * <br>
     * Default value is 0.
     * 
     * @param depthAlpha how much to make items away from the active item transparent
     */
    public void setDepthAlpha(double depthAlpha) {
        this.depthAlpha = depthAlpha;
    }

    /**
     * Returns the y-radius of the arch relative to the height of the target container.
     * 
     * @return The y-radius of the arch relative to the height of the target container
     * @see #isAbsRadiusY()
     */
    public double getRelRadiusY() {
        return relRadiusY;
    }

    /**
     * Defines the y-radius of the arch relative to the height of the target container.<br>
     * <br>
     * Default value is 0.0.
     * 
     * @param relRadiusY the y-radius of the arch relative to the height of the target container
     * @see #setAbsRadiusY(boolean)
     */
    public void setRelRadiusY(double relRadiusY) {
        this.relRadiusY = relRadiusY;
    }

    /**
     * Returns whether the y-radius is applied using {@link Math#abs(double)} or not.
     * 
     * @return <code>true</code> if the y-radius is applied using {@link Math#abs(double)},
     *         <code>false</code> otherwise
     */
    public boolean isAbsRadiusY() {
        return absRadiusY;
    }

    /**
     * Defines whether the y-radius is applied using {@link Math#abs(double)} or not.<br>
     * <br>
     * Default value is <code>true</code>.
     * 
     * @param absRadiusY indicates whether the y-radius is applied using {@link Math#abs(double)} or
     *            not
     */
    public void setAbsRadiusY(boolean absRadiusY) {
        this.absRadiusY = absRadiusY;
    }

    /**
     * Returns the number by which to rotate the items around their anchor on the circle.
     * 
     * @return The number by which to rotate the items around their anchor on the circle
     */
    public double getRotationPerItem() {
        return rotationPerItem;
    }

    /**
     * Defines the number by which to rotate the items around their anchor on the circle.<br>
     * <br>
     * Default value is 0.
     * 
     * @param rotationPerItem the number by which to rotate the items around their anchor on the
     *            circle
     */
    public void setRotationPerItem(double rotationPerItem) {
        this.rotationPerItem = rotationPerItem;
    }

}
