/*
 * Holds an ordered list of font descriptions and reads or writes it as a comma-separated list,
 * each part in FontDescription's slash format. Equality and hash follow the list, so order
 * matters.
 */
package de.zendemex.mtide.template.util;

import java.util.ArrayList;
import java.util.List;

public class FontScheme {
    public List<FontDescription> fonts = new ArrayList<FontDescription>();
    
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof FontScheme)) {
            return false;
        }
        
        final FontScheme scheme2 = (FontScheme) obj;
        return scheme2.fonts.equals(fonts);
    }
    
    @Override
    public int hashCode() {
        return fonts.hashCode();
    }
    
    /**
     * Each comma-separated part must parse as a font description, or the exception from
     * parseFontDescription propagates.
     */
    public static FontScheme parseFontScheme(String schemeString) {
        FontScheme scheme = new FontScheme();
        String[] fontStrings = schemeString.split(",");
        for(String fontStr : fontStrings) {
            FontDescription descr = FontDescription.parseFontDescription(fontStr);
            scheme.fonts.add(descr);
        }
        
        return scheme;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < fonts.size(); i++) {
            FontDescription fd = fonts.get(i);
            sb.append(fd.toString());
            // A comma goes only between entries, so there is no trailing separator.
            if(i != fonts.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
