package de.zendemex.mtsdk.plugin.experimental.text;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.typography.markup.CssSelector;

/**
 * A textStyle AttributeObject collects styles and text style filters.
 */
public class TextStyle extends MtAttributeObjectBase
        implements MtExtension {

    /**
     * Default Constructor.
     */
    public TextStyle() {
    }

    /**
     * The CSS selector which is used to match styles to one or more text nodes.
     */
    private String cssSelector = "*";

    /**
     * The selector is first compiled to a matcher, which defines when the
     * selector matches.
     */
    private CssSelector compiledCssSelector;

    /**
     * Appends a style to this textStyle.
     * @param style The style attributeObject.
     */
    public void addStyle(Style style) {
        // Styles and filters share one attribute object list, and the typed getters separate them
        // by class.
        addAttributeObject(style);
    }

    /**
     * Removes a style from this textStyle attribute.
     * @param style The style attributeObject.
     */
    public void removeStyle(Style style) {
        removeAttributeObject(style);
    }

    /**
     * Returns all attached styles.
     * @return The attached styles.
     */
    public Style[] getStyles() {
        // The runtime array type must be Style[], otherwise ClassCastException is
        // thrown.
        return getAttributeObjects(Style.class);
    }

    /**
     * Appends a text style filter to this textStyle.
     * @param textStyleFilter The filter attributeObject.
     */
    public void addTextStyleFilter(TextStyleFilter textStyleFilter) {
        addAttributeObject(textStyleFilter);
    }

    /**
     * Removes a text style filter from this textStyle.
     * @param textStyleFilter The filter attributeObject.
     */
    public void removeTextStyleFilter(TextStyleFilter textStyleFilter) {
        removeAttributeObject(textStyleFilter);
    }

    /**
     * Returns all attached text style filters.
     * @return The attached filters.
     */
    public TextStyleFilter[] getTextStyleFilters() {
        // The runtime array type must be TextStyleFilter[], otherwise
        // ClassCastException is thrown.
        return getAttributeObjects(TextStyleFilter.class);
    }

    /**
     * All text plugin types report the same schema name, "text".
     */
    @Override
    public String getXsdFileName() {
        return "text";
    }
}
