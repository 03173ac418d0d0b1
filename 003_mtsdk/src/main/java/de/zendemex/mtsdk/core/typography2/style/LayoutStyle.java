/*
 * Layout-time hooks for a style, given the layout state, the text element and its document. The
 * implementations shown save state fields in start and restore them in end.
 */
package de.zendemex.mtsdk.core.typography2.style;

import de.zendemex.mtsdk.core.typography2.data.text.Document;
import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.layout.LayoutState;

public interface LayoutStyle extends Style {

    void start(LayoutState state, TextElement el, Document doc);

    void end(LayoutState state, TextElement el, Document doc);

}
