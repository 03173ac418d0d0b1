/*
 * Lays out a window of items around the active one in equal steps and hides the rest.
 * positionChildren hides children outside the window, then places each slot in it, wrapping
 * indices when the wheel loops, and fades the two edge slots.
 */
package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public class ThumbnailDrawingMode extends WheelDrawingMode {

    private int itemsLeft = 2;
    private int itemsRight = 2;

    @Override
    public void positionChildren(WheelContainer wheel, MtContainer[] children,
            MtContainer activeContainer, double slotPos, Orientation o, Alignment alignment) {
        double center = alignment.getCenterPrimary(wheel, activeContainer, o);

        int activeSlot = (int) Math.round(slotPos);
        // fract lies between -0.5 and 0.5, so for slotPos 2.3 the active item starts 0.8 of its
        // size before center.
        double fract = (activeSlot - slotPos);
        double activeContainerPos = center + (-0.5d + fract) * o.getDimensionPrimary(activeContainer);

        int slotFloor = (int) Math.floor(slotPos);
        int limitLeft = slotFloor - itemsLeft;
        // With defaults and slotPos 2.3, the window runs from slot 0 to slot 5.
        int limitRight = slotFloor + itemsRight + 1;

        // Every slot steps by the active item's size, not its own size.
        double dx = o.getDimensionPrimary(activeContainer);

        for (int slot = 0; slot < children.length; slot++) {
            if (slot < limitLeft || slot > limitRight) {
                MtContainer c = getChild(children, slot);
                c.setVisible(false);
                c.setAlpha(0);
            }
        }

        for (int slot = limitLeft; slot <= limitRight; slot++) {
            int adjustedSlot = getAdjustedSlot(slot, wheel.isLooping(), children.length);
            if ((adjustedSlot < 0) || (adjustedSlot >= children.length)) {
                continue;
            }
            int slotDiff = slot - activeSlot;
            double containerPos = activeContainerPos + dx * slotDiff;
            MtContainer c = getChild(children, adjustedSlot);
            c.setVisible(true);
            c.setAlpha(1);
            o.setPositionPrimary(c, containerPos);

            // crossfading of items left and right
            if (slot == limitLeft) {
                // At slotPos 2.3, slot 0 gets alpha 0.7 and slot 5 gets 0.3.
                c.setAlpha(1 - (slotPos - slotFloor));
            } else if (slot == limitRight) {
                c.setAlpha(slotPos - slotFloor);
            }
        }
    }

    private int getAdjustedSlot(int slot, boolean looping, int nbChildren) {
        if (looping) {
            // Adding nbChildren first maps -1 to 4 when there are 5 children.
            return (slot + nbChildren) % nbChildren;
        } else {
            return slot;
        }
    }

    @Override
    public WheelDrawingOrder getDrawingOrder() {
        return WheelDrawingOrder.LEFT_TO_RIGHT;
    }

    public int getItemsLeft() {
        return itemsLeft;
    }

    public void setItemsLeft(int itemsLeft) {
        this.itemsLeft = itemsLeft;
    }

    public int getItemsRight() {
        return itemsRight;
    }

    public void setItemsRight(int itemsRight) {
        this.itemsRight = itemsRight;
    }

}
