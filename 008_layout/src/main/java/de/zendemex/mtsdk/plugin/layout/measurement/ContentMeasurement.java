package de.zendemex.mtsdk.plugin.layout.measurement;

import de.zendemex.mtsdk.plugin.layout.Dimension;

/**
 * Defines the interface to measure the size of content that should be
 * embedded into a container.
 *
 */

public interface ContentMeasurement {

    /**
     * Perform measurement.
     * @param widthMode width measurement mode
     * @param maxWidth Max width
     * @param heightMode height measurement mode
     * @param maxHeight Max height
     */
    void measure(Dimension.Mode widthMode, double maxWidth, Dimension.Mode heightMode, double maxHeight);
    /**
     * @return Total measured width
     */
    double getContentWidth();

    /**
     * @return Total measured height
     */
    double getContentHeight();

}
