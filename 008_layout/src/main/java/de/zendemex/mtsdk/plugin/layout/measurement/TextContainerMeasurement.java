/*
 * Measures a TextContainer by handing it the maximum width, then reading back its longest line
 * width and typeset height as the content size.
 */
package de.zendemex.mtsdk.plugin.layout.measurement;

import de.zendemex.mtsdk.mtos.TextContainer;
import de.zendemex.mtsdk.plugin.layout.Dimension;

/**
 * Measurement for {@link TextContainer}.
 *
 */
public class TextContainerMeasurement implements ContentMeasurement {
    final private TextContainer container;
    private double contentWidth;
    private double contentHeight;

    /**
     * Last stats version seen. Auto height is only switched on when the container's stats version
     * differs from this value.
     */
    private int textModVersion;

    /**
     * Constructor.
     * @param container
     */
    public TextContainerMeasurement(TextContainer container) {
        this.container = container;
    }

    /** {@inheritDoc}*/
    @Override
    public void measure(Dimension.Mode widthMode, double maxWidth, Dimension.Mode heightMode, double maxHeight) {

        // Reset first, so text with no typeset height reports a 0 by 0 size.
        contentWidth = 0;
        contentHeight = 0;

        // Set maxWidth
        container.setMaxWidth(maxWidth);

        // Check if the text stats have changed
        if (container.getStatsModVersion() != textModVersion) {

            // Set height if it should grow
            if (heightMode == Dimension.Mode.WRAP) {
            	container.setHeightAuto(true);
            }

            // Recorded even when the height mode is not WRAP. A later WRAP call therefore sets
            // auto height only after the stats change again.
            textModVersion = container.getStatsModVersion();
        }

        // A zero or negative typeset height leaves both dimensions at 0.
        if (container.getTypesettedHeight() > 0) {
            contentWidth = container.getLongestLineWidth();
            contentHeight = container.getTypesettedHeight();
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
