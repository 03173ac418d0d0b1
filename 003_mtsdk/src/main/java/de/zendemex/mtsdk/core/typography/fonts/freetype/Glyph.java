/*
 * Holds one rendered glyph bitmap, whose buffer is freed through a native call, together with its
 * size, bearings and advance; renderers read coverage at row * potx + column.
 */
package de.zendemex.mtsdk.core.typography.fonts.freetype;

import de.zendemex.mtsdk.core.typography.fonts.FontGlyph;

import java.nio.ByteBuffer;

public class Glyph extends FontGlyph {

    private static native void apiFree(ByteBuffer bitmap);

    public ByteBuffer bit;
    public int width = 0;
    public int rows;
    public int bitstride;
    public int advancex;
    public int advancey;
    public int top;
    public int left;
    public int potx;
    public int poty;

    @Override
    public String toString() {
        return "Glyph(dim:" + this.width + "//" + this.rows + "pot:" + this.potx + "//" + this.poty + ")";
    }

    Glyph() {
    }

    /**
     * Frees the bitmap at most once: nulling the field makes later calls, including the one from
     * finalize, do nothing.
     */
    public synchronized void dropBit() {
        if (this.bit != null) {
            apiFree(this.bit);
            this.bit = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        dropBit();
    }

}
