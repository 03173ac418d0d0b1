/*
 * Sets the layout state's current font size while an element is laid out, then puts the previous
 * size back. start saves state.curFontSize in oldFontSize and writes fontSize; end writes the
 * saved value back.
 */
package de.zendemex.mtsdk.core.typography2.style.styles;

import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.layout.LayoutState;
import de.zendemex.mtsdk.core.typography2.style.LayoutStyle;

import java.util.logging.Logger;

public class FontSizeStyle implements LayoutStyle {

    private static final Logger LOGGER = Logger.getLogger(FontSizeStyle.class.getSimpleName());
    private double fontSize;
    private double oldFontSize;

    public FontSizeStyle(double fontSize) {
        this.fontSize = fontSize;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public void start(LayoutState state, TextElement el, Document doc) {
        // Only one size is saved per instance, so start and end must alternate on it. A second
        // start before end overwrites the saved outer size.
        oldFontSize = state.curFontSize;
        state.curFontSize = fontSize;
    }

    @Override
    public void end(LayoutState state, TextElement el, Document doc) {
        state.curFontSize = oldFontSize;
    }
}
