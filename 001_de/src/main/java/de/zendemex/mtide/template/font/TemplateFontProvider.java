/*
 * Answers font lookups from a map of template fonts to font files, matching on family, bold and
 * italic and passing the requested size through unchanged.
 */
package de.zendemex.mtide.template.font;

import de.zendemex.mtide.template.binding.Font;
import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.typography.fonts.FontDesc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TemplateFontProvider implements MtFontProvider {

    private Map<Font, File> fontFileMap = new HashMap<Font, File>();

    public TemplateFontProvider(Map<Font, File> fileMap) {
        this.fontFileMap = fileMap;
    }

    @Override
    public FontDesc getFontDescription(String family, double size, FontDesc.FontStyle fontStyle) {
        // The first matching key wins, so with several matches the result depends on the map's
        // iteration order.
        for (Font f: fontFileMap.keySet()) {
            if (f.getFamily().equals(family) && f.isBold() == fontStyle.isBold && f.isItalic() == fontStyle.isItalic) {
                File fontFile = fontFileMap.get(f);
                return new FontDesc(family, fontStyle, size, fontFile.getAbsolutePath(), f.getIndex());
            }
        }
        // Null means no font matched.
        return null;
    }
}
