/*
 * Supplies a VideoContainer's video dimensions to RectMeasurement, which scales them to the
 * container limits.
 */
package de.zendemex.mtsdk.plugin.layout.measurement;

import de.zendemex.mtsdk.mtos.VideoContainer;

/**
 * Video Container Measurement
 *
 */
public class VideoContainerMeasurement extends RectMeasurement {

    private final VideoContainer container;
    /**
     * Constructor.
     * @param container
     */
    public VideoContainerMeasurement(VideoContainer container) {
        super();
        this.container = container;
    }

    /** {@inheritDoc}*/
    @Override
    protected double getWidth() {
        // Without a video this returns 0. RectMeasurement then reports a 0 by 0 content size.
        return container.getVideo() != null ? container.getVideo().getWidth() : 0;
    }

    /** {@inheritDoc}*/
    @Override
    protected double getHeight() {
        return container.getVideo() != null ? container.getVideo().getHeight() : 0;
    }

}
