package de.zendemex.mtsdk.viewer;

import java.util.Collection;

/**
 * Interface representing a running simulation of markers on the Viewer.
 */
public interface MtMarkerSimulator {

    /**
     * Getter for available markers.
     * @return collection of available markers
     */
    Collection<Integer> getAvailableMarkers();

    /**
     * Setter for available markers.
     * @param markers collection of markers
     */
    void setAvailableMarkers(Collection<Integer> markers);

    /**
     * Set on true if simulator should be visible, otherwise set to false.
     */
    void setVisible(boolean visible);

    /**
     * Get the visibility attribute.
     * 
     * @return if simulator visible
     */
    boolean isVisible();

    /**
     * Takes no argument, so the marker set comes from the implementing simulator's own canvas
     * state rather than from the caller.
     */
    void updateAvailableMarkersFromCurrentCanvasRoot();
}
