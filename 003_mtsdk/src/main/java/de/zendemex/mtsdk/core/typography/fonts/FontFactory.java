/*
 * Hands out font factories, one per distinct path, face index and size. The concrete kind is
 * chosen by file extension: .dff gives a distance-field factory, .x the encrypted FreeType
 * factory, and any other extension the plain FreeType factory. Callers get Font instances from a
 * factory through acquire, and the factory also supplies whitespace width and atlas element
 * renderers. FontDesc uses it at size 22 to read face names.
 */
package de.zendemex.mtsdk.core.typography.fonts;

import de.zendemex.mtsdk.core.typography.fonts.dff.DistanceFieldFontFactory;
import de.zendemex.mtsdk.core.typography.fonts.encrypted.EncryptedFreetypeFactory;
import de.zendemex.mtsdk.core.typography.fonts.freetype.FreetypeFactory;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElement;
import de.zendemex.mtsdk.core.typography.renderers.dfield.AtlasElementRenderer;

import java.util.ArrayList;

/**
 * Abstract FontFactory. Provides instances of fonts. (abstracts away the
 * different types of fonts)
 * 
 */
public abstract class FontFactory {

    private static ArrayList<FontFactory> fontFactoryCache = new ArrayList<FontFactory>();

    /**
     * Synchronized linear scan of all stored factories. A match needs an equal path string, index
     * and exact size, so a relative and an absolute path to one file give two factories. On a
     * miss, a new factory is created, stored and returned.
     */
    public static synchronized FontFactory get(String path, int idx, double size) {
        for (FontFactory fontFactory : fontFactoryCache) {
            if (fontFactory.getPath().equals(path)
                    && fontFactory.getFontIndex() == idx
                    && fontFactory.getSize() == size) {
                return fontFactory;
            }
        }
        FontFactory fontFactory = null;
        if (path.endsWith(".dff")) {
            fontFactory = new DistanceFieldFontFactory(path, idx, size);
        }
        else if (path.endsWith(".x")) {
            fontFactory = new EncryptedFreetypeFactory(path, idx, size);
        }
        else {
            fontFactory = new FreetypeFactory(path, idx, size);
        }
        fontFactoryCache.add(fontFactory);
        return fontFactory;
    }

    public abstract String getPath();

    public abstract int getFontIndex();

    public abstract double getSize();

    public abstract double getWhitespaceWidth();

    public abstract AtlasElementRenderer createAtlasElementRenderer(
            AtlasElement ae);

    public abstract Font acquire();

    public abstract void release(Font font);
}
