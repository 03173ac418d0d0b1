/*
 * Replaces all four current margins in the layout state with fixed values for an element, then
 * restores the prior margins afterwards. The values are absolute, not added to the outer margins:
 * an outer left of 20 and this style's left of 5 give 5 inside the element. Each margin has one
 * saved slot, so start and end must pair.
 */
package de.zendemex.mtsdk.core.typography2.style.styles;

import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.layout.LayoutState;
import de.zendemex.mtsdk.core.typography2.style.LayoutStyle;

public class MarginStyle implements LayoutStyle {

    private double marginLeft;
    private double marginTop;
    private double marginBottom;
    private double marginRight;

    private double oldMarginLeft;
    private double oldMarginTop;
    private double oldMarginBottom;
    private double oldMarginRight;

    /**
     * The argument order is left, top, bottom, right; the fields are assigned by name, so callers
     * must match this order.
     */
    public MarginStyle(double marginLeft, double marginTop, double marginBottom, double marginRight) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.marginRight = marginRight;
    }

    @Override
    public void start(LayoutState state, TextElement el, Document doc) {
        oldMarginLeft = state.curMarginLeft;
        oldMarginRight = state.curMarginRight;
        oldMarginTop = state.curMarginTop;
        oldMarginBottom = state.curMarginBottom;

        state.curMarginLeft = marginLeft;
        state.curMarginRight = marginRight;
        state.curMarginTop = marginTop;
        state.curMarginBottom = marginBottom;
    }

    @Override
    public void end(LayoutState state, TextElement el, Document doc) {
        state.curMarginLeft = oldMarginLeft;
        state.curMarginRight = oldMarginRight;
        state.curMarginTop = oldMarginTop;
        state.curMarginBottom = oldMarginBottom;
    }
}
