/*
 * Holds scroller appearance: fill color and alpha from FillStyle, defaulting to opaque white, plus
 * width, expand and a draggable flag. Scrollable registers it as an attribute object and forwards
 * it to both scroll bars.
 */
package de.zendemex.mtsdk.mtos;

import java.awt.Color;

public class ScrollerStyle extends FillStyle implements MtUniqueGenericAttributeObject {

    private double width = -1;

    private double expand = 0.0;

    private boolean draggable = false;

    public ScrollerStyle() {
        // default color is: white
        super(Color.WHITE.getRGB(), 1.0);
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getExpand() {
        return expand;
    }

    public void setExpand(double expand) {
        this.expand = expand;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

}
