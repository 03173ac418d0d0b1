/*
 * Describes a font by family and style name plus the file path and face slot used to load it. The
 * static initializer fills FontDescCache from the operating system's font folders and then from
 * the bundled Media/fonts folder, and sets DEFAULT to the descriptor of an OS-specific default
 * font file. get looks a descriptor up by path and slot, loading and caching the file on a miss.
 */
package de.zendemex.mtsdk.core.typography2.fonts;

import de.zendemex.mtsdk.viewer.StaticSetup;

import java.io.File;
import java.util.logging.Logger;

public class FontDesc {

	private static final String FONTS_BASE_PATH = "Media/fonts/";

	private final static Logger log = Logger.getLogger(FontDesc.class.getCanonicalName());

	// As choosed by font
	public final String fontFamily;
	public final String fontStyle;

	// As used to load the font with freetype
	public String freetypePath;
	public int freetypeSlot;

	static {
		// Stays null on an unsupported OS, which leaves DEFAULT null.
		String DEFAULT_PATH = null;

		switch (StaticSetup.CURRENT_ARCH) {
			case LINUX32:
			case LINUX64:
				FontDescCache.addFontsToCache(new File("/usr/share/fonts/truetype/"));
				FontDescCache.addFontsToCache(new File(System.getenv("HOME") + "/.fonts/"));
				DEFAULT_PATH = "/usr/share/fonts/truetype/freefont/FreeSerif.ttf";
				break;

			case MACOSX:
				FontDescCache.addFontsToCache(new File("/Library/Fonts/"));
				DEFAULT_PATH = "/Library/Fonts/Times New Roman.ttf";
				break;
			case WIN32:
			case WIN64:
				FontDescCache.addFontsToCache(new File(System.getenv("WINDIR")+"\\Fonts\\"));
				DEFAULT_PATH = System.getenv("WINDIR")+"\\Fonts\\times.ttf";
				break;
			default:
				log.severe("os not supported " + System.getProperty("os.name"));
		}

		// load the bundled font set in any case
		FontDescCache.addFontsToCache(new File(FONTS_BASE_PATH));

		// DEFAULT is looked up only in the cache, so it is null when the default file was absent
		// or failed to load during the scans above.
		if (DEFAULT_PATH != null) {
			DEFAULT = FontDescCache.get(DEFAULT_PATH, 0);
		} else {
			DEFAULT = null;
		}
	}

	public static final FontDesc DEFAULT;

	FontDesc(String fontFamily, String fontStyle, String freetypePath, int freetypeSlot) {
		this.fontFamily = fontFamily;
		this.fontStyle = fontStyle;
		this.freetypePath = freetypePath;
		this.freetypeSlot = freetypeSlot;
	}

	/**
	 * On a miss the file is loaded and cached; the result is null when loading fails, because
	 * addFontToCache returns null then.
	 */
	public static FontDesc get(String path, int slot) {
		FontDesc result = FontDescCache.get(path, slot);
		if (result == null)
			result = FontDescCache.addFontToCache(new File(path), slot);
		return result;
	}

	/**
	 * Compares family and style only, so descriptors from different files or slots with the same
	 * names count as equal.
	 */
	public boolean equals(FontDesc other) {
		return this.fontFamily.equals(other.fontFamily) && this.fontStyle.equals(other.fontStyle);
	}

	@Override
	public String toString() {
		return "FontDesc [fontFamily=" + fontFamily + ", fontStyle=" + fontStyle + ", freetypePath=" + freetypePath + ", freetypeSlot=" + freetypeSlot + "]";
	}
}
