/*
 * Resolves a requested family, style and size to a font file path and face slot. A static
 * initializer scans the platform's system font folders and the application's Media/fonts/ folder
 * recursively. It opens each font through FontFactory to read its family and style names, then
 * records path and slot in a shared cache keyed by family plus style. The first constructor looks
 * in that cache, then asks an MtFontProvider, then probes files under Media/fonts/. It falls back
 * from bold italic to italic, bold and regular, and finally to a per-platform rescue font.
 * Provider hits, file hits and the rescue choice are all written back to the cache.
 */
package de.zendemex.mtsdk.core.typography.fonts;

import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIResolver;
import de.zendemex.mtsdk.viewer.StaticSetup;

import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FontDesc {

    private static final Logger log = Logger.getLogger(FontDesc.class.getCanonicalName());

    /**
     * Each constant pairs a bold flag with an italic flag, and the four constants cover every
     * combination.
     */
    public enum FontStyle {
        REGULAR(false, false), BOLD(true, false), ITALIC(false, true), BOLD_ITALIC(true, true);

        public final boolean isBold;

        public final boolean isItalic;

        private FontStyle(boolean isBold, boolean isItalic) {
            this.isBold = isBold;
            this.isItalic = isItalic;
        }

        /**
         * Linear search over the constants; because all four flag combinations exist, a match is
         * always found, e.g. get(true, false) returns BOLD.
         */
        public static FontStyle get(boolean isBold, boolean isItalic) {
            for (FontStyle s : values()) {
                if (s.isBold == isBold && s.isItalic == isItalic) {
                    return s;
                }
            }
            return null;
        }
    }

    // Font resolution implementation details
    private static FileFilter ftFileFilter = new FileFilter() {
        // Accepts directories so addFontsToCache can recurse into them, plus files whose names end
        // in a FontConfig suffix; endsWith is case-sensitive, so a name ending in .TTF is not
        // accepted.
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }
            String name = pathname.getName();
            for (String suffix : FontConfig.FONT_SUFFIXES) {
                if (name.endsWith(suffix)) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Maps family name directly followed by the style constant name, e.g. ArialBOLD, to file path
     * and slot; filled by the static scan and by instance lookups, and shared by all instances.
     */
    private static HashMap<String, FontCacheItem> fontCache = new HashMap<String, FontCacheItem>();

    /**
     * Location of one face: the file path and the face index within that file.
     */
    private static class FontCacheItem {

        final String fontPath;

        final int fontSlot;

        private FontCacheItem(String fontPath, int fontSlot) {
            this.fontPath = fontPath;
            this.fontSlot = fontSlot;
        }
    }

    static {
        // System's font folder
        switch (StaticSetup.CURRENT_ARCH) {
            case LINUX32:
            case LINUX64:
                // On Linux both the system truetype folder and the .fonts folder under the HOME
                // environment path are scanned.
                addFontsToCache(new File("/usr/share/fonts/truetype/"));
                addFontsToCache(new File(System.getenv("HOME") + "/.fonts/"));
                ftRescuePath = "/usr/share/fonts/truetype/freefont/FreeSerif.ttf";
                break;
            case MACOSX:
                addFontsToCache(new File("/Library/Fonts/"));
                ftRescuePath = "/Library/Fonts/Times New Roman.ttf";
                break;
            case WIN32:
            case WIN64:
                addFontsToCache(new File(System.getenv("WINDIR") + "\\Fonts\\"));
                ftRescuePath = System.getenv("WINDIR") + "\\Fonts\\times.ttf";
                break;
            default:
                // Other systems only log here and scan no system folder; the application font
                // folder below is scanned on every platform.
                log.severe("os not supported " + System.getProperty("os.name"));
        }

        // Application font folder
        addFontsToCache(new File(FontConfig.FONTS_BASE_PATH));
    }

    /**
     * Returns silently for a missing folder or when listFiles yields null, e.g. for an unreadable
     * folder; subfolders are walked depth-first.
     */
    private static void addFontsToCache(File folder) {
        if (!folder.exists()) {
            return;
        }
        File[] files = folder.listFiles(ftFileFilter);
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                addFontsToCache(f);
            }
            else {
                // A .ttc collection holds several faces, so indexes 0, 1, 2 and onward are loaded
                // until one fails; a collection of three faces makes four calls.
                if (f.getName().endsWith(".ttc")) {
                    int idx = 0;
                    while (addFontToCache(f, idx++)) {
                    }
                }
                else {
                    addFontToCache(f, 0);
                }
            }

        }
    }

    /**
     * Opens the face at size 22 through the shared factory cache and reads its names. It caches
     * the face only when the style name is exactly Regular, Bold, Italic, Bold Italic or Italic
     * Bold; other styles such as Semibold are skipped but still return true. Returns false when
     * acquire yields null or loading throws, which is what ends the .ttc index loop.
     */
    private static boolean addFontToCache(File f, int fontIndex) {
        try {
            FontFactory fontFactory = FontFactory.get(f.getAbsolutePath(),
                    fontIndex, 22);
            Font font = fontFactory.acquire();
            if (font == null) {
                return false;
            }
            String fontFamilyName = font.getFamilyName();
            String fontStyleName = font.getStyleName();
            FontStyle fontStyle = null;
            if ("Regular".equals(fontStyleName)) {
                fontStyle = FontStyle.REGULAR;
            }
            else if ("Bold".equals(fontStyleName)) {
                fontStyle = FontStyle.BOLD;
            }
            else if ("Italic".equals(fontStyleName)) {
                fontStyle = FontStyle.ITALIC;
            }
            else if ("Bold Italic".equals(fontStyleName) || "Italic Bold".equals(fontStyleName)) {
                fontStyle = FontStyle.BOLD_ITALIC;
            }
            if (fontStyle != null) {
                String fontCacheName = createFontCacheName(fontFamilyName,
                        fontStyle);
                // A later file with the same family and style replaces the earlier entry.
                fontCache.put(fontCacheName, new FontCacheItem(f
                        .getAbsolutePath(), fontIndex));
            }
            // Only the Font is disposed once its names are read; the factory stays in
            // FontFactory's list.
            font.dispose();
            return true;
        } catch (Exception e) {
            log.severe("Unable to load: " + f);
            return false;
        }
    }

    /**
     * Per-platform fallback file, set by the static initializer and used when every lookup in
     * findAndSetFont fails.
     */
    public static String ftRescuePath;

    /*
     * This is the final representation of this description. The font can be
     * displayed once it is set.
     */
    public final String fontFamily;

    public final FontStyle fontStyle;

    public final double fontSize;

    /**
     * freetypePath and freetypeSlot are the resolved file and face index: found by lookup in the
     * first constructor, or given directly to the second.
     */
    public String freetypePath;

    public int freetypeSlot;

    /**
     * Resolution happens here, so the provider and resolver are used only during construction and
     * are not kept.
     */
    public FontDesc(String fontFamily, FontStyle fontStyle, double fontSize,
            MtFontProvider fontProvider, MtURIResolver uriResolver) {
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        findAndSetFont(fontProvider, uriResolver);
    }

    // for loading face via fontresource
    public FontDesc(String fontFamily, FontStyle fontStyle, double fontSize,
            String fontFile, int fontSlot) {
        // Takes the location as given, bypassing the cache and every lookup.
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.freetypePath = fontFile;
        this.freetypeSlot = fontSlot;
    }

    /**
     * Tries the requested style, then for BOLD_ITALIC also ITALIC and BOLD, then REGULAR for any
     * style. For example, Foo BOLD_ITALIC checks FooBOLD_ITALIC, FooITALIC, FooBOLD and
     * FooREGULAR, while Foo BOLD goes straight from FooBOLD to FooREGULAR. When all fail, the
     * rescue font is cached under the originally requested key, so later identical requests skip
     * the search.
     */
    private void findAndSetFont(MtFontProvider fontProvider,
            MtURIResolver uriResolver) {
        String fontCacheName = createFontCacheName(fontFamily, fontStyle);
        if (findAndSetFont(fontProvider, uriResolver, fontCacheName)) {
            return;
        }
        // Handle Bold_Italic fallbacks
        if (fontStyle == FontStyle.BOLD_ITALIC
                && findAndSetFont(fontProvider, uriResolver, createFontCacheName(
                        fontFamily, FontStyle.ITALIC))) {
            return;
        }
        if (fontStyle == FontStyle.BOLD_ITALIC
                && findAndSetFont(fontProvider, uriResolver, createFontCacheName(
                        fontFamily, FontStyle.BOLD))) {
            return;
        }
        if (findAndSetFont(fontProvider, uriResolver, createFontCacheName(
                fontFamily, FontStyle.REGULAR))) {
            return;
        }
        log.log(Level.SEVERE, "The font ('" + fontFamily + "' "
                + fontStyle + ") was neither a known system font, "
                + "nor found as either '"
                + fontFamily + ".otf' or '" + fontFamily + ".ttf' or '"
                + fontFamily + ".ttc' or '"
                + fontFamily + ".dff' in Media/fonts/ "
                + "[Using a default font instead]");
        freetypePath = ftRescuePath;
        freetypeSlot = 0;
        fontCache.put(fontCacheName, new FontCacheItem(freetypePath,
                freetypeSlot));
    }

    /**
     * Three sources in order: the shared cache, the font provider, then files named Media/fonts/
     * plus family, style mark and suffix. The mark is z for bold italic, i for italic, b for bold
     * and empty for regular, and suffixes follow FontConfig order. For example, Foo BOLD tries
     * Foob.ttf, Foob.ttc, Foob.dff, Foob.otf, then Foob.x.
     */
    private boolean findAndSetFont(MtFontProvider fontProvider,
            MtURIResolver uriResolver, String fontCacheName) {
        FontCacheItem cacheItem = fontCache.get(fontCacheName);
        if (cacheItem != null) {
            this.freetypePath = cacheItem.fontPath;
            this.freetypeSlot = cacheItem.fontSlot;
            return true;
        }
        // The provider and the file probes use the style of the key passed in, and a hit is
        // stored under that key.
        FontStyle style = FontStyle.valueOf(fontCacheName.substring(fontFamily.length()));
        FontDesc providerDesc = fontProvider.getFontDescription(fontFamily,
                fontSize, style);
        if (providerDesc != null) {
            this.freetypePath = providerDesc.freetypePath;
            this.freetypeSlot = providerDesc.freetypeSlot;
            fontCache.put(fontCacheName, new FontCacheItem(freetypePath,
                    freetypeSlot));
            return true;
        }
        for (String suffix : FontConfig.FONT_SUFFIXES) {
            String modSuffix = "";
            switch (style) {
                case BOLD_ITALIC:
                    modSuffix = "z";
                    break;
                case ITALIC:
                    modSuffix = "i";
                    break;
                case BOLD:
                    modSuffix = "b";
                    break;
                default:
                    break;
            }
            if (tryFontPath(fontCacheName, FontConfig.FONTS_BASE_PATH + fontFamily
                    + modSuffix + suffix, uriResolver)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No separator is used, e.g. Times with BOLD gives TimesBOLD.
     */
    private static String createFontCacheName(String fontFamily,
            FontStyle fontStyle) {
        return fontFamily + fontStyle.toString();
    }

    /**
     * Resolves the relative path; an absolute result becomes a File through its URI, a relative
     * one through its path part. Only existence is checked and the slot is always 0. Any
     * exception, such as a malformed path or a non-file URI scheme, counts as not found and is
     * logged at fine level.
     */
    private boolean tryFontPath(String fontCacheName, String path,
            MtURIResolver uriResolver) {
        try {
            URI resolvedURI = uriResolver.resolveURI(new URI(null, null, path, null));
            final File file;
            if (resolvedURI.isAbsolute()) {
                file = new File(resolvedURI);
            }
            else {
                file = new File(resolvedURI.getPath());
            }
            if (!file.exists()) {
                return false;
            }
            freetypePath = file.getPath();
            freetypeSlot = 0;
            fontCache.put(fontCacheName, new FontCacheItem(freetypePath,
                    freetypeSlot));
            return true;
        } catch (Exception e) {
            log.fine("error while trying to find font " + e);
            return false;
        }

    }

    /**
     * Compares family, exact size and style only; the resolved path and slot are not compared.
     */
    public boolean equals(FontDesc other) {
        return fontFamily.equals(other.fontFamily)
                && fontSize == other.fontSize && fontStyle == other.fontStyle;
    }

    /**
     * For example, Arial BOLD at 12 gives FontDesc(Arial, 12.0px , BOLD).
     */
    public String toString() {
        return "FontDesc(" + fontFamily + ", " + fontSize + "px , " + fontStyle
                + ")";
    }
}
