/*
 * Implemented by carriers that react when a ChannelVolumeControl's channel or volume changes.
 */
package de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol;

public interface ChannelVolumeControlChangeObserver {
    void ChannelVolumeControlChanged(ChannelVolumeControl changedControl);
}
