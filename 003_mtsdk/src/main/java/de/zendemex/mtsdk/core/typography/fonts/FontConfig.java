package de.zendemex.mtsdk.core.typography.fonts;

/**
 * This class provides fonts folder and name suffixes.
 *
 */
public class FontConfig {

   
    /** Base path for fonts */
    public static final String FONTS_BASE_PATH = "Media/fonts/";

    

    /**
     * FontDesc tries these endings in this order and keeps the first file that exists.
     */
    public static final String[] FONT_SUFFIXES = new String[] {
        ".ttf",
        ".ttc",
        ".dff",
        ".otf",
        ".x"
    };

}
