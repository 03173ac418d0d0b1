/*
 * Keeps two static maps of FontDesc, one keyed by family and style and one keyed by file path and
 * face slot, and fills them by scanning folders for font files. Each file is opened through
 * FontFactory, the family and style names are read from the acquired Font, and the resulting
 * descriptor is stored under both keys.
 */
package de.zendemex.mtsdk.core.typography2.fonts;

import de.zendemex.mtsdk.core.typography.fonts.Font;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

public class FontDescCache {

	private static final Logger LOGGER = Logger.getLogger(FontDescCache.class.getSimpleName());

	private static final String FONT_SUFFIXES[] = new String[] {".ttf", ".ttc", ".dff", ".otf"};
	private static HashMap<String, FontDesc> fontCacheByFamily = new HashMap<String, FontDesc>();
	private static HashMap<String, FontDesc> fontCacheByPath = new HashMap<String, FontDesc>();

	/***
	 * Cache Font
	 */
	public static FontDesc cache(FontDesc fd) {
		// A later descriptor with the same family and style, or the same path and slot, replaces
		// the earlier one under that key only; the other map keeps whatever it held.
		final String familyName = createFamilyCacheName(fd.fontFamily, fd.fontStyle);
		final String pathName = createPathCacheName(fd.freetypePath, fd.freetypeSlot);

		fontCacheByFamily.put(familyName, fd);
		fontCacheByPath.put(pathName, fd);

		return fd;
	}

	public static FontDesc get(String fontFamily, String fontStyle) {
		return fontCacheByFamily.get(createFamilyCacheName(fontFamily, fontStyle));
	}

	public static FontDesc get(String path, int slot) {
		return fontCacheByPath.get(createPathCacheName(path, slot));
	}

	/**
	 * *******************************
	 * Helper
	 */

	private static String createFamilyCacheName(String fontFamily, String fontStyle) {
		// Family Sans with style Bold gives the key Sans:Bold; path keys join the same way, so
		// slot 2 of /x/a.ttc gives /x/a.ttc:2.
		return fontFamily + ":" + fontStyle;
	}

	private static String createPathCacheName(String path, int slot) {
		return path + ":" + slot;
	}

	/**
	 * Accepts directories so the scan can recurse, plus files whose lowercased name ends in one of
	 * the font suffixes.
	 */
	private static FileFilter ftFileFilter = new FileFilter() {
		public boolean accept(File pathName) {
			if (pathName.isDirectory())
				return true;

			final String name = pathName.getName().toLowerCase(Locale.ENGLISH);

			for (String e : FONT_SUFFIXES)
				if (name.endsWith(e))
					return true;

			return false;
		}
	};

	/**
	 * Missing folders and listings that return null are skipped silently.
	 */
	public static void addFontsToCache(File file) {
		if (!file.exists())
			return;

		final File[] files = file.listFiles(ftFileFilter);
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				addFontsToCache(f);
			} else if (f.getName().endsWith(".ttc")) {
				// A .ttc collection can hold several faces, so slots 0, 1, 2 and on are loaded
				// with warnings off until one fails; a file with three faces caches slots 0 to 2
				// and stops at 3.
				int idx = 0;
				while (addFontToCache(f, idx++, false) != null)
					; // nothing to do here

			} else {
				addFontToCache(f, 0);
			}
		}
	}

	public static FontDesc addFontToCache(File file, int slot) {
		return addFontToCache(file, slot, true);
	}

	/**
	 * Disposes the Font right after reading its names, so only the descriptor stays cached; any
	 * exception yields null and is logged only when warnings is true.
	 */
	private static FontDesc addFontToCache(File file, int slot, boolean warnings) {
		try {
			final String path = file.getAbsolutePath();
			FontFactory factory = FontFactory.get(path, slot);
			Font font = factory.acquire();
			if (font == null)
				return null;

			final String familyName = font.getFamilyName();
			final String styleName = font.getStyleName();
			font.dispose();

			return cache(new FontDesc(familyName, styleName, path, slot));
		} catch (Exception e) {
			if (warnings)
				LOGGER.severe("Unable to load: " + file);
		}
		return null;
	}

}
