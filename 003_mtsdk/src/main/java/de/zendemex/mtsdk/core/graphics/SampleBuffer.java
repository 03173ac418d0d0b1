/*
 * Holds a width-by-height grid of doubles in one row-major array, with (x, y) at index y*w+x. The
 * reader, the writer and getRaw all share that array, so a write through the writer shows up
 * through the other two. The unchecked accessors do not test x against the width, so x equal to w
 * reaches the first sample of the next row.
 */
package de.zendemex.mtsdk.core.graphics;

public class SampleBuffer {
    private double[] arr;
    private int w, h;
    private SampleReader reader;
    private SampleWriter writer;

    public SampleBuffer(int ww, int hh) {
        w = ww;
        h = hh;
        arr = new double[ww * hh];
        reader = new SampleReader() {
            @Override
            public int getWidth() {
                return w;
            }

            @Override
            public int getHeight() {
                return h;
            }

            @Override
            public double fetchUnchecked(int x, int y) {
                return arr[y * w + x];
            }
        };
        writer = new SampleWriter() {
            @Override
            public void writeUnchecked(int x, int y, double v) {
                arr[y * w + x] = v;
            }

            @Override
            public int getWidth() {
                return w;
            }

            @Override
            public int getHeight() {
                return h;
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
        return w;
    }

    public int getHeight() {
        return h;
    }

    public double[] getRaw() {
        return arr;
    }
}
