package de.zendemex.mtsdk.plugin.physics.pngtracer;

import com.jhlabs.image.PointFilter;

/**
 * Reduces an image to two tones by its alpha channel: pixels whose alpha is below the threshold
 * become opaque black (the background the tracer skips), all others opaque white.
 */
public class TwoToneFilter extends PointFilter {

    private final int alphaThreshold;

    public TwoToneFilter(int alphaThreshold) {
        this.alphaThreshold = alphaThreshold;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        return (rgb >>> 24) < alphaThreshold ? 0xFF000000 : 0xFFFFFFFF;
    }
}
