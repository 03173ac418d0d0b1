/*
 * Implemented by carriers that react when an OutputChannel's channel or volume changes.
 */
package de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol;

public interface OutputChannelChangeObserver {
    void OutputChannelChanged(OutputChannel changedControl);
}
