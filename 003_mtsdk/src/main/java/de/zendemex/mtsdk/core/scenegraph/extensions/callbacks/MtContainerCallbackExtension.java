/*
 * Empty marker subtype that the draw, transform, child and visibility callbacks extend.
 */
package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

public interface MtContainerCallbackExtension extends MtCallbackExtension {
}
