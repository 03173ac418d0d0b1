/*
 * Picks a font by family and style name for layout, and swaps it into the layout state for the
 * span of an element. A FontDesc is looked up from FontDescCache whenever either name changes, so
 * start does no lookup. start saves state.curFontDesc and end restores it, one saved value per
 * instance, so calls must pair.
 */
package de.zendemex.mtsdk.core.typography2.style.styles;

import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.fonts.FontDesc;
import de.zendemex.mtsdk.core.typography2.fonts.FontDescCache;
import de.zendemex.mtsdk.core.typography2.layout.LayoutState;
import de.zendemex.mtsdk.core.typography2.style.LayoutStyle;

import java.util.logging.Logger;

public class FontStyle implements LayoutStyle {

    private static final Logger LOGGER = Logger.getLogger(FontStyle.class.getSimpleName());
    private String fontFamily;
    private String fontStyle;
    private FontDesc fontDesc;
    private FontDesc oldFontDesc;

    public FontStyle(String fontFamily, String fontStyle) {
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
        updateFontDesc();
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        updateFontDesc();
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
        updateFontDesc();
    }

    /**
     * The constructor and both setters call this, which keeps fontDesc in step with the two names.
     * A failed lookup leaves fontDesc null and logs a severe message instead of throwing.
     */
    private void updateFontDesc() {
        fontDesc = FontDescCache.get(fontFamily, fontStyle);
        if (fontDesc == null)
            LOGGER.severe("Could not find font (family: " + fontFamily + " style: " + fontStyle + ")");
    }

    @Override
    public void start(LayoutState state, TextElement el, Document doc) {
        // The old value is saved even when no font was found, so end still writes back exactly
        // what start saw.
        oldFontDesc = state.curFontDesc;
        // With a null fontDesc the outer font stays in effect for this element.
        if (fontDesc != null)
            state.curFontDesc = fontDesc;
    }

    @Override
    public void end(LayoutState state, TextElement el, Document doc) {
        state.curFontDesc = oldFontDesc;
    }
}
