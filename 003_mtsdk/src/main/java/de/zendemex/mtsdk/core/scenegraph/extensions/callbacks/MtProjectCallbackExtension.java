/*
 * Empty marker subtype for project-level callbacks, extended by the per-frame update interface.
 */
package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

public interface MtProjectCallbackExtension extends MtCallbackExtension {
}
