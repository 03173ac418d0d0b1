/*
 * Supplies a priority, a set of styles, and a check of whether it applies to an XML element.
 */
package de.zendemex.mtsdk.core.typography2.style;

import de.zendemex.mtsdk.core.typography2.parser.xml.XmlElement;

public interface StyleProvider {

    int getPriority();

    Style[] getStyles();

    boolean isValid(XmlElement xmlElement);
}
