/*
 * A tag named "*" that CssSelector.isValid uses in place of a null tag.
 */
package de.zendemex.mtsdk.core.typography.markup;

public class RootHtmlTag extends HtmlTag {
    public RootHtmlTag() {
        setName("*");
    }
}
