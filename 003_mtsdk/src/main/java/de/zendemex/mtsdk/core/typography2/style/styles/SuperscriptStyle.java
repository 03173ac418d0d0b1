/*
 * Same as SubscriptStyle, except the shift is subtracted. From a size of 12, start sets the size
 * to about 7.0 and subtracts 3.96 from yshift. end restores both saved values.
 */
package de.zendemex.mtsdk.core.typography2.style.styles;

import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.layout.LayoutState;
import de.zendemex.mtsdk.core.typography2.style.LayoutStyle;

public class SuperscriptStyle implements LayoutStyle {

    private double oldFontSize;
    private double fontSize;

    private double oldYShift;
    private double yShift;

    @Override
    public void start(LayoutState state, TextElement el, Document doc) {
        oldFontSize = state.curFontSize;
        fontSize = oldFontSize * 0.583;

        oldYShift = state.yshift;
        // The shift is relative to the current yshift, so nesting keeps stacking shifts until each
        // end unwinds them.
        yShift = state.yshift - 0.33 * oldFontSize;

        state.curFontSize = fontSize;
        state.yshift = yShift;
    }

    @Override
    public void end(LayoutState state, TextElement el, Document doc) {
        state.curFontSize = oldFontSize;
        state.yshift = oldYShift;
    }
}
