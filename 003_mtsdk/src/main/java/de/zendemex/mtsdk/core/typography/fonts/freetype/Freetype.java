/*
 * Java side of a native FreeType binding, where each instance owns one native handle created at
 * construction. Font queries and glyph renders pass that handle to static native methods. Loading
 * first tries the native library on the file path, then falls back to reading the bytes in Java
 * through the overridable readFile, which is how subclasses supply transformed font data. Public
 * methods that use the handle are synchronized, so an instance serves one caller at a time;
 * dispose releases the handle.
 */
package de.zendemex.mtsdk.core.typography.fonts.freetype;

import de.zendemex.mtsdk.core.jni.NativeLibrary;
import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontGlyphMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Freetype extends Font {

    private static native void apiStartup();

    private static native long apiInit();

    private static native boolean apiDone(long handle);

    private static native boolean apiLoadFont(long handle, String path, long faceIndex);

    private static native boolean apiLoadFontFromMemory(long handle, ByteBuffer buffer, long faceIndex);

    private static native boolean apiSetTransform(long handle, long xx, long xy, long yx, long yy, long offx,
            long offy);

    private static native FontGlyphMetrics apiGetGlyphMetrics(long handle, long character);

    private static native Glyph apiRenderGlyph(long handle, long character);

    private static native void apiSetPixelSizes(long handle, double width, double height);

    private static native int apiGetBBox(long handle, String s, int[] bbox);

    private static native double apiGetAscender(long handle);

    private static native double apiGetDescender(long handle);

    private static native double apiGetUnderlinePosition(long handle);

    private static native double apiGetUnderlineThickness(long handle);

    private static native double apiGetHeight(long handle);

    private static native boolean apiKerning(long handle, long left, long right, int[] kern);

    private static native long[] apiGetCharacters(long handle);

    private static native String apiGetFamilyName(long handle);

    private static native String apiGetStyleName(long handle);

    static {
        // Runs once, when the class is first loaded, so the native library is loaded and started
        // before any instance calls apiInit.
        NativeLibrary.loadLibrary("ISFreetype");
        apiStartup();
    }

    /**
     * Zero means released: init never leaves a constructed instance with zero, and dispose resets
     * it so that finalize does not call apiDone again.
     */
    private long cHandle = 0l;

    private String loadedFontPath = "-invalid.ttf-";
    private int loadedFontSlot = -1;
    /**
     * Stays -1 until setPixelSizes records a height; each successful load resets it to -1, and
     * getSize returns it unchanged.
     */
    private double loadedSize = -1.;
    /**
     * Holds the bytes given to the native memory loader so they stay reachable until dispose drops
     * them.
     */
    private ByteBuffer buffer;

    private void init() throws FontException {
        cHandle = apiInit();
        if (cHandle == 0) {
            throw new FontException();
        }
    }

    public Freetype() throws FontException {
        init();
    }

    public synchronized void loadFont(String path, int faceIndex) throws FontException {
        // The memory route runs only when the native path load reports failure; if both routes
        // fail, the caller gets a FontException.
        if (!loadFontFromPath(path, faceIndex) && !loadFontFromMemory(path, faceIndex)) {
            throw new FontException();
        }
    }

    private boolean loadFontFromPath(String path, int faceIndex) throws FontException {
        if (apiLoadFont(this.cHandle, path, faceIndex)) {
            this.loadedFontPath = path;
            this.loadedFontSlot = faceIndex;
            this.loadedSize = -1.f;
            return true;
        }
        return false;
    }

    private boolean loadFontFromMemory(String path, int faceIndex) {
        // Reads the file in Java so that subclasses can transform the bytes via readFile()
        try {
            this.buffer = readFile(path);
            if (this.buffer != null) {
                // The native loader is given a direct buffer; a heap buffer, such as the one the
                // version-1 decoder returns, is copied into a direct one first.
                if (!this.buffer.isDirect()) {
                    ByteBuffer swp = ByteBuffer.allocateDirect(this.buffer.capacity());
                    swp.put(this.buffer);
                    this.buffer = swp;
                }
                if (apiLoadFontFromMemory(this.cHandle, buffer, faceIndex)) {
                    this.loadedFontPath = path;
                    this.loadedFontSlot = faceIndex;
                    this.loadedSize = -1.f;
                    return true;
                } else {
                    System.out.println("Failed loading " + path);
                }
            } else {
                System.out.println("Buffer is zero " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Returns null for a missing file, otherwise the whole file in a direct buffer rewound to
     * offset 0; subclasses override this to change the bytes before the native load.
     */
    protected ByteBuffer readFile(String path) throws FileNotFoundException, IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.allocateDirect((int) file.length());

        byte[] b = new byte[1024];
        FileInputStream in = new FileInputStream(file);
        int read;
        while ((read = in.read(b)) != -1) {
            buffer.put(b, 0, read);
        }
        in.close();
        buffer.rewind();
        return buffer;
    }

    @Override
    public synchronized void setTransform(long xx, long xy, long yx, long yy, long offx, long offy) throws FontException {
        boolean res = apiSetTransform(this.cHandle, xx, xy, yx, yy, offx, offy);
        if (false == res) {
            throw new FontException();
        }
    }

    public synchronized void calcBBox(String s, double[] dbbox) {
        int[] bbox = new int[4];
        apiGetBBox(this.cHandle, s, bbox);

        // Native box values are divided by 64, so 1280 becomes 20.0; only the first three entries
        // of dbbox are written.
        dbbox[0] = (double) bbox[0] / 64.;
        dbbox[1] = (double) bbox[1] / 64.;
        dbbox[2] = (double) bbox[2] / 64.;
    }

    @Override
    public synchronized double horizontalPitch(String s) {
        int[] bbox = new int[4];
        apiGetBBox(this.cHandle, s, bbox);
        // Returns the width of the string's box, so a native value of 1280 gives a pitch of 20.0.
        return (double) bbox[2] / 64.;
    }

    @Override
    public synchronized FontGlyphMetrics getMetrics(char character) {
        return apiGetGlyphMetrics(this.cHandle, character);
    }

    @Override
    public synchronized Glyph renderGlyph(char character) throws FontException {
        Glyph res = apiRenderGlyph(this.cHandle, character);
        if (null == res) {
            throw new FontException();
        }
        return res;
    }

    @Override
    public synchronized void setPixelSizes(double width, double height) {
        apiSetPixelSizes(this.cHandle, width, height);
        // Records only the height, which getSize then reports.
        this.loadedSize = height;
    }

    @Override
    public double getSize() {
        return this.loadedSize;
    }

    @Override
    public synchronized double getAscender() {
        return apiGetAscender(this.cHandle);
    }

    @Override
    public synchronized double getDescender() {
        return apiGetDescender(this.cHandle);
    }

    @Override
    public synchronized double getHeight() {
        return apiGetHeight(this.cHandle);
    }

    @Override
    public synchronized double getLineHeight() {
        // Adds the magnitudes so that a negative descender still widens the line: an ascender of
        // 9.5 and a descender of -2.5 give 12.0.
        return Math.abs(apiGetAscender(this.cHandle)) + Math.abs(apiGetDescender(this.cHandle));
    }

    @Override
    public synchronized double getUnderlinePosition() {
        return apiGetUnderlinePosition(this.cHandle);
    }

    @Override
    public synchronized double getUnderlineThickness() {
        return apiGetUnderlineThickness(this.cHandle);
    }

    @Override
    public synchronized boolean getKerning(long left, long right, int[] kern) {
        return apiKerning(this.cHandle, left, right, kern);
    }

    public synchronized long[] getCharacters() {
        return apiGetCharacters(this.cHandle);
    }

    @Override
    public synchronized String getFamilyName() {
        return apiGetFamilyName(this.cHandle);
    }

    @Override
    public synchronized String getStyleName() {
        return apiGetStyleName(this.cHandle);
    }

    @Override
    public synchronized void dispose() {
        if (this.cHandle != 0) {
            apiDone(this.cHandle);
        }
        // Zeroing the handle keeps finalize from calling apiDone again; dropping the buffer lets
        // the font bytes be collected.
        this.cHandle = 0;
        this.buffer = null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the handle only if dispose has not already done so.
        if (this.cHandle != 0) {
            apiDone(this.cHandle);
        }
    }

}
