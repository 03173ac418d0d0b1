package de.zendemex.mtsdk.plugin.layout.measurement;

import de.zendemex.mtsdk.plugin.layout.Dimension;

/**
 * A simple measurement which deals with items of rectangular shape and
 * constant dimensions.
 *
 */

public abstract class RectMeasurement implements ContentMeasurement {

    private double contentWidth;
    private double contentHeight;

    /**
     * Get width of rect.
     * @return width of rect
     */
    protected abstract double getWidth();

    /**
     * Get height of rect.
     * @return height of rect
     */
    protected abstract double getHeight();

    /**
     * Constructor.
     */
    public RectMeasurement() {

    }

    /** {@inheritDoc}*/
    @Override
    public void measure(Dimension.Mode widthMode, double maxWidth, Dimension.Mode heightMode, double maxHeight) {

        // The source size is read fresh on every measure.
        contentWidth = getWidth();
        contentHeight = getHeight();

        // A zero or negative side measures as 0 by 0, which also avoids dividing by a zero height.
        if (contentWidth > 0 && contentHeight > 0) {
            double aspectRatio = contentWidth / contentHeight;

            // When neither axis wraps, the natural size is kept.
            if (widthMode == Dimension.Mode.WRAP && heightMode == Dimension.Mode.WRAP) {

                // Scales down to fit both limits and keeps the aspect ratio. Content that already
                // fits keeps its natural size. Example: 400x200 in 100x100 has ratio 2 > 1, giving
                // 100x50.
                if (contentWidth > maxWidth || contentHeight > maxHeight) {
                    // Wider than higher as seen from the container?
                    if (aspectRatio > maxWidth / maxHeight) {
                        contentWidth = maxWidth;
                        contentHeight = contentWidth / aspectRatio;
                    } else {
                        contentHeight = maxHeight;
                        contentWidth = contentHeight * aspectRatio;
                    }
                }

            } else if (widthMode == Dimension.Mode.WRAP) {
                // Height fills maxHeight and width follows the ratio, even past maxWidth. Example:
                // 400x200 with maxHeight 100 gives 200x100.
                contentHeight = maxHeight;
                contentWidth = contentHeight * aspectRatio;

            } else if (heightMode == Dimension.Mode.WRAP) {
                // Width fills maxWidth and height follows the ratio, even past maxHeight.
                contentWidth = maxWidth;
                contentHeight = contentWidth / aspectRatio;
            }

        } else {
            contentWidth = 0;
            contentHeight = 0;
        }
    }

    /** {@inheritDoc}*/
    @Override
    public double getContentWidth() {
        return contentWidth;
    }

    /** {@inheritDoc}*/
    @Override
    public double getContentHeight() {
        return contentHeight;
    }

}
