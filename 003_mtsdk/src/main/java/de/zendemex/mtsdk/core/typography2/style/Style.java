package de.zendemex.mtsdk.core.typography2.style;

/**
 * Every style that is attached to a text element must extend this interface.
 *
 */
public interface Style {

}
