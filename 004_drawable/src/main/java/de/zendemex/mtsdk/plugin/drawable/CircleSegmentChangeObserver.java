/*
 * Callback through which a changed circle segment notifies its carrier.
 */
package de.zendemex.mtsdk.plugin.drawable;

public interface CircleSegmentChangeObserver {

    void CircleSegmentChanged(CircleSegment circleSegment);
}
