/*
 * Empty marker type that the container and project callback interfaces extend.
 */
package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

public interface MtCallbackExtension {
}
