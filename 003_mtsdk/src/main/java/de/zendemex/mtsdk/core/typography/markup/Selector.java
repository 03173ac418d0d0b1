/*
 * Contract shared by simple selectors and combinators: a match test on a tag, plus a priority
 * weight.
 */
package de.zendemex.mtsdk.core.typography.markup;

public interface Selector {
    boolean isValid(HtmlTag tag);
    int getPriority();
}
