/*
 * Holds one font as family, pixel size, weight, style and an optional extra string, and converts
 * it to and from a slash-separated text form. parseFontDescription reads fields in the same order
 * that toString writes them, so each can read what the other produces.
 */
package de.zendemex.mtide.template.util;

import de.zendemex.mtsdk.mtos.TextStyle;

public class FontDescription {
    public String family = "Arial";
    public double size = 20;
    public TextStyle.FontWeight weight = TextStyle.FontWeight.NORMAL;
    public TextStyle.FontStyle style = TextStyle.FontStyle.NORMAL;
    
    public String familyCSSDefaults = "";

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof FontDescription)) {
            return false;
        }
        
        final FontDescription desc2 = (FontDescription) obj;
        return (desc2.family.equals(family)
                && desc2.size == size
                && desc2.style == style
                && desc2.weight == weight
                && desc2.familyCSSDefaults.equals(familyCSSDefaults));
    }

    @Override
    public int hashCode() {
        int code = family.hashCode();
        code = (code *  31) + (int) size;
        code = (code *  31) + style.hashCode();
        code = (code *  31) + weight.hashCode();
        code = (code *  31) + family.hashCode();
        
        return code;
    }
    
    /**
     * Needs at least four slash-separated tokens, or it throws IllegalArgumentException, and
     * tokens after the fifth are ignored. For example, "Arial / 20px / normal / normal" gives
     * family "Arial", size 20.0 and NORMAL for both weight and style: "px" is stripped, and the
     * enum names are upper-cased before valueOf, which throws for unknown names.
     */
    public static FontDescription parseFontDescription(String descString) {
        // family / size / weight / style [/ familyCSSDefaults ]
        String[] tokens = descString.split("/");
        
        if(tokens.length < 4) {
            throw new IllegalArgumentException("illegal font scheme string");
        }
        
        FontDescription result = new FontDescription();
        result.family = tokens[0].trim();
        result.size = Double.parseDouble(tokens[1].replace("px", "").trim());
        result.weight = TextStyle.FontWeight.valueOf(tokens[2].toUpperCase().trim());
        result.style = TextStyle.FontStyle.valueOf(tokens[3].toUpperCase().trim());
        
        if(tokens.length >= 5) {
            result.familyCSSDefaults = tokens[4].trim();
        }
        
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(family + "/");
        // The size is a double, so 20 prints as "20.0px", which parseFontDescription reads back.
        sb.append(size + "px/");
        sb.append(weight.name().toLowerCase() + "/");
        sb.append(style.name().toLowerCase());
        if(!familyCSSDefaults.equals("")) { // optional
            sb.append("/" + familyCSSDefaults);
        }
        return sb.toString();
    }
}
