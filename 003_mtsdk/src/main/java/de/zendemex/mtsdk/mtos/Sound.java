/*
 * A media type that adds no members beyond those it inherits from AbstractMedia.
 */
package de.zendemex.mtsdk.mtos;

public class Sound extends AbstractMedia {
}
