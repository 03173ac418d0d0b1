package de.zendemex.mtsdk.core.typography2.fonts;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography2.fonts.dff.DistanceFieldFontFactory;
import de.zendemex.mtsdk.core.typography2.fonts.freetype.FreetypeFactory;
import de.zendemex.mtsdk.core.typography2.rendering.atlas.AtlasElement;
import de.zendemex.mtsdk.core.typography2.rendering.atlas.AtlasElementRenderer;

import java.util.HashMap;

/**
 *
 * This class is a Factory for Fonts. It also returns renderers to render
 * certain Glyphs to an Atlas.
 *
 *
 */
public abstract class FontFactory {

	private static HashMap<String, FontFactory> fontFactoryCache = new HashMap<String, FontFactory>();

	/**
	 * Synchronized. One factory per path:index is kept and reused for the whole process; nothing
	 * is ever removed.
	 */
	public synchronized static FontFactory get(String path, int fontIndex) {
		String cacheString = path+":"+fontIndex;
		FontFactory result = fontFactoryCache.get(cacheString);
		if (result != null)
			return result;

		// The case-sensitive ".dff" suffix selects the distance-field factory. Every other path
		// goes to Freetype.
		if (path.endsWith(".dff"))
			result = new DistanceFieldFontFactory(path, fontIndex);
		else
			result = new FreetypeFactory(path, fontIndex);

		fontFactoryCache.put(cacheString, result);

		return result;
	}

	/**
	 * Path of the font file this factory loads from
	 */
	public abstract String getPath();
	public abstract int getFontIndex();

	public abstract <T extends AtlasElement<T>> AtlasElementRenderer<T> createAtlasElementRenderer(T ae);

	/**
	 * Acquire a Font
	 */
	public abstract Font acquire();

	/**
	 * Release the font again
	 */
	public abstract void release(Font font);
}
