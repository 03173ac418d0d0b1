/*
 * Feeds a Drawable2D's own width and height into RectMeasurement. RectMeasurement then fits them
 * to the container limits and keeps the aspect ratio.
 */
package de.zendemex.mtsdk.plugin.layout.measurement;

import de.zendemex.mtsdk.plugin.drawable.Drawable2D;

/**
 * Support for {@link Drawable2D}.
 *
 */
public class Drawable2DMeasurement extends RectMeasurement {

    private final Drawable2D drawable;
    /**
     * Constructor.
     * @param drawable2d
     */
    public Drawable2DMeasurement(Drawable2D drawable2d) {
        drawable = drawable2d;
    }

    /** {@inheritDoc}*/
    @Override
    protected double getWidth() {
        return drawable.getWidth();
    }

    /** {@inheritDoc}*/
    @Override
    protected double getHeight() {
        return drawable.getHeight();
    }

}
