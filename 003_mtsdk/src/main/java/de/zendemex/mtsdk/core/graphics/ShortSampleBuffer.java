/*
 * Stores a grid of samples as 16-bit values in a ShortBuffer at index y*width+x and presents them
 * as doubles through the same reader and writer interfaces as SampleBuffer. Reading divides by
 * Short.MAX_VALUE and writing multiplies by it, which maps roughly -1..1 onto the short range.
 * dispose nulls the buffer and both accessors, so the getters return null afterwards.
 */
package de.zendemex.mtsdk.core.graphics;

import java.nio.ShortBuffer;

public class ShortSampleBuffer {
    private ShortBuffer buffer;
    private int width, height;
    private SampleReader reader;
    private SampleWriter writer;

    public ShortSampleBuffer(int ww, int hh) {
        // Heap buffer of ww*hh shorts, all zero.
        this(ww, hh, ShortBuffer.allocate(ww*hh));
    }

    public ShortSampleBuffer(int ww, int hh, ShortBuffer buffer) {
        width = ww;
        height = hh;
        this.buffer = buffer;
        reader = new SampleReader() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public double fetchUnchecked(int x, int y) {
                // Example: a stored 16384 reads as 16384/32767, about 0.5.
                return buffer.get(y * width + x) / (double) Short.MAX_VALUE;
            }
        };
        writer = new SampleWriter() {
            @Override
            public void writeUnchecked(int x, int y, double v) {
                // The cast truncates toward zero and does not clamp, so values above about 1 wrap
                // around.
                short sval = (short) (v * Short.MAX_VALUE);
                buffer.put(y * width + x, sval);
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }
        };
    }

    public SampleReader getReader() {
        return reader;
    }

    public SampleWriter getWriter() {
        return writer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ShortBuffer getShortBuffer() {
        return buffer;
    }

    public void dispose() {
        buffer = null;
        reader = null;
        writer = null;
    }
}
