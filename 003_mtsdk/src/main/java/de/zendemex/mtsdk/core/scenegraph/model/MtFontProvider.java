package de.zendemex.mtsdk.core.scenegraph.model;

import de.zendemex.mtsdk.core.typography.fonts.FontDesc;

/**
 * The MtFontProvider interface makes fonts available to the project. It is set on and obtained from
 * the {@link MtProject}.
 */
public interface MtFontProvider {

    /**
     * The default font provider just returns {@code null} on any font request.
     */
    static final MtFontProvider DEFAULT_FONT_PROVIDER = new MtFontProvider() {
        @Override
        public FontDesc getFontDescription(String fontFamily, double fontSize, FontDesc.FontStyle fontStyle) {
            // Returns null for every request, so callers of getFontDescription must handle a null
            // FontDesc, at least while this default provider is set.
            return null;
        }
    };

    /**
     * Provides a {@link FontDesc} to be used for text rendering.
     * 
     * @param fontFamily font family to use
     * @param fontSize font size to use
     * @param fontStyle font style
     * @return a {@link FontDesc} meeting the requirements
     */
    public abstract FontDesc getFontDescription(String fontFamily, double fontSize, FontDesc.FontStyle fontStyle);

}
