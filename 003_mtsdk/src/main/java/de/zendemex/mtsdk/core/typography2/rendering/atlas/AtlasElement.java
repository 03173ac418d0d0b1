/*
 * Holds one glyph's character, its size in the atlas, its committed position and three readiness
 * flags. The renderer's init sets the size, uploadAtlasElement commits the position after the
 * packer chooses it, and the upload marks the element as uploaded. isReady is true only when all
 * three steps are done. The flags are volatile because render threads and the GL thread set them
 * while other threads read them.
 */
package de.zendemex.mtsdk.core.typography2.rendering.atlas;

public abstract class AtlasElement<T extends AtlasElement<T>> {

    final char character;

    volatile boolean initialized = false;
    volatile boolean positioned = false;
    volatile boolean uploaded = false;
    
    private int atlasX;
    private int atlasY;
    private int atlasWidth;
    private int atlasHeight;

    /**
     * Position chosen by the packer, which stays pending until upload copies it into atlasX and
     * atlasY.
     */
    int newAtlasX;
    int newAtlasY;

    public AtlasElement(char character) {
        this.character = character;
    }

    public abstract AtlasElementRenderer<T> createRenderer();

    /**
     * Must be called from the renderer's init; packing reads the size set here.
     */
    protected void init(int atlasWidth, int atlasHeight) {
        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
        initialized = true;
    }

    void position(int atlasX, int atlasY) {
        this.atlasX = atlasX;
        this.atlasY = atlasY;
        this.positioned = true;
    }

    public boolean isReady() {
        return initialized && positioned && uploaded;
    }

    public final int getAtlasWidth() {
        return atlasWidth;
    }

    public final int getAtlasHeight() {
        return atlasHeight;
    }

    public final int getAtlasPosX() {
        return atlasX;
    }

    public final int getAtlasPosY() {
        return atlasY;
    }
}
