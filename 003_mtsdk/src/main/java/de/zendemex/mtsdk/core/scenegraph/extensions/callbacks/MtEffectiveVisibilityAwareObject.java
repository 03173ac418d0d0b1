/*
 * Container callback given the new effective visibility as a boolean; MtContainer itself extends
 * it.
 */
package de.zendemex.mtsdk.core.scenegraph.extensions.callbacks;

public interface MtEffectiveVisibilityAwareObject extends MtContainerCallbackExtension {
    void notifyEffectiveVisibilityChanged(boolean effectiveVisibility);
}
