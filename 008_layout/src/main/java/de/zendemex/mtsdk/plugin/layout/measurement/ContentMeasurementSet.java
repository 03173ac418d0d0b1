package de.zendemex.mtsdk.plugin.layout.measurement;

import de.zendemex.mtsdk.plugin.layout.Dimension;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

/**
 * A set of things to measure, in the case of a container which has more than
 * one content item that should be measured, e.g. a {@link de.zendemex.mtsdk.plugin.drawable.Drawable2D}
 * and then some {@link de.zendemex.mtsdk.mtos.TextContainer} text on top of it.
 *
 */

public class ContentMeasurementSet implements ContentMeasurement {

    /**
     * Members are kept in insertion order. An empty set measures nothing and reports 0 by 0.
     */
    ArrayListWithAccessibleArray<ContentMeasurement> measurements = new ArrayListWithAccessibleArray<ContentMeasurement>(new ContentMeasurement[]{}, 0);

    /**
     * Constructor.
     */
    public ContentMeasurementSet() {

    }

    /** {@inheritDoc}*/
    @Override
    public void measure(Dimension.Mode widthMode, double maxWidth, Dimension.Mode heightMode, double maxHeight) {
        // Every member gets the same modes and limits. Space is not divided between members.
        for (ContentMeasurement m : measurements.getArray()) {
            m.measure(widthMode, maxWidth, heightMode, maxHeight);
        }
    }

    /** {@inheritDoc}*/
    @Override
    public double getContentWidth() {
        // Members overlap rather than sit side by side, so each axis takes the largest member on
        // its own. Example: 100x20 and 60x50 give 100x50.
        double width = 0;

        for (ContentMeasurement m : measurements.getArray()) {
            width = Math.max(width, m.getContentWidth());
        }

        return width;
    }

    /** {@inheritDoc}*/
    @Override
    public double getContentHeight() {
        double height = 0;

        for (ContentMeasurement m : measurements.getArray()) {
            height = Math.max(height, m.getContentHeight());
        }

        return height;
    }

    /**
     * Add another element to be measured.
     * @param measurement measurement to be added
     * @return this
     */
    public ContentMeasurementSet add(ContentMeasurement measurement) {
        // Returns this so calls can be chained. Duplicates are not filtered.
        measurements.add(measurement);

        return this;
    }

}
