/*
 * Callback receiving a Body and its new enabled state.
 */
package de.zendemex.mtsdk.plugin.physics;

public interface BodyEnabledListener extends BodyListener {

    public void handleEnabledChanged(Body body, boolean enabled);
}
