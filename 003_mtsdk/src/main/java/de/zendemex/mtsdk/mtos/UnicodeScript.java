package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

import java.util.logging.Logger;

/**
 * A unicodeSet that is backed by a unicode-script.
 * The field "script" names the script the set is for, e.g. "Greek" or "Han".
 */
public class UnicodeScript extends MtAttributeObjectBase implements UnicodeSet {
    private static final Logger log = Logger.getLogger(UnicodeScript.class.getName());

    /**
     * Shared static sets. Every UnicodeScript with the same name points at the same instance.
     * Since contains takes a char, only code points up to 0xFFFF can be tested through it, and
     * entries from 0x10000 up are never matched that way.
     */
    public static final UnicodeSet SCRIPT_LATIN = new UnicodeSetImpl()
            .add(0x41, 0x5A)
            .add(0x61, 0x7A)
            .add(0xAA) // FEMININE ORDINAL INDICATOR
            .add(0xBA) // MASCULINE ORDINAL INDICATOR
            .add(0xC0, 0xD6)
            .add(0xD8, 0xF6)
            .add(0xF8, 0x1BA)
            .add(0x1BB, 0x2B8)
            .add(0x2E0, 0x2E4)
            .add(0x1D00, 0x1D25)
            .add(0x1D2C, 0x1D5C)
            .add(0x1D62, 0x1D65)
            .add(0x1D6B, 0x1D77)
            .add(0x1D79, 0x1D9A)
            .add(0x1D9B, 0x1DBE)
            .add(0x1E00, 0x1EFF)
            .add(0x2071)
            .add(0x207F)
            .add(0x2090, 0x209C)
            .add(0x212A, 0x212B)
            .add(0x2132)
            .add(0x214E)
            .add(0x2160, 0x2188)
            .add(0x2C60, 0x2C7F)
            .add(0xA722, 0xA787)
            .add(0xA78B, 0xA793)
            .add(0xA7A0, 0xA7AA)
            .add(0xA7F8, 0xA7FF)
            .add(0xFB00, 0xFB06); // ligatures
    /**
     * These ranges overlap others: 0x3200–0x32FF and 0x3300–0x33FF also appear in the Hangul and
     * Katakana sets, 0x3000–0x303F covers the Hangul tone marks, and 0xFF00–0xFFEF covers the
     * halfwidth Katakana and Jamo. So one character can belong to several scripts.
     */
    public static final UnicodeSet SCRIPT_HAN = new UnicodeSetImpl()
            .add(0x2E80, 0x2EFF) // Han ; Radicals supplement
            .add(0x2F00, 0x2FD5) // Han ; Kangxi radicals
            .add(0x3000, 0x303F) // Han ; CJK symbols & punctuation
            .add(0x31C0, 0x31EF) // Han ; Strokes
            .add(0x3200, 0x32FF) // Han ; Enclosed CJK
            .add(0x3300, 0x33FF) // Han ; CJK compatibility
            .add(0x3400, 0x4DBF) // Han ; Ext A
            .add(0x4E00, 0x9FFF) // Han ; CJK Unified Ideographs
            .add(0xF900, 0xFAFF) // Han ; CJK compatibility Ideographs
            .add(0xFE30, 0xFE4F) // Han ; CJK compatibility forms
            .add(0xFF00, 0xFFEF) // Han ; halfwidth and fullwidth forms
            .add(0x20000, 0x2A6DF) // Han ; Ext B
            .add(0x2A700, 0x2B73F) // Han ; Ext C
            .add(0x2B740, 0x2B81F) // Han ; Ext D
            .add(0x2F800, 0x2FA1F);// Han ; CJK compatibility Ideographs supplement

    public static final UnicodeSet SCRIPT_ARABIC = new UnicodeSetImpl()
            .add(0x600, 0x604)
            .add(0x606, 0x60B)
            .add(0x60D, 0x61A)
            .add(0x61C)
            .add(0x61E)
            .add(0x620, 0x63F)
            .add(0x641, 0x64A)
            .add(0x656, 0x65F)
            .add(0x66A, 0x66F)
            .add(0x671, 0x6DC)
            .add(0x6DE, 0x6FF)
            .add(0x750, 0x77F) // Arabic supplement
            .add(0x8A0)
            .add(0x8A2, 0x8AC)
            .add(0x8E4, 0x8FE)
            .add(0xFB50, 0xFBC1) // Arabic presentation forms A
            .add(0xFBD3, 0xFD3D)
            .add(0xFD50, 0xFD8F)
            .add(0xFD92, 0xFDC7)
            .add(0xFDF0, 0xFDFC)
            .add(0xFE70, 0xFE74) // Arabic presentation forms B
            .add(0xFE76, 0xFEFC)
            .add(0x10E60, 0x10E7E) // Rumi numeral symbols
            .add(0x1EE00, 0x1EE03) // Arabic mathematical alphabetic symbols
            .add(0x1EE05, 0x1EE1F)
            .add(0x1EE21, 0x1EE22)
            .add(0x1EE24)
            .add(0x1EE27)
            .add(0x1EE29, 0x1EE32)
            .add(0x1EE34, 0x1EE37)
            .add(0x1EE39)
            .add(0x1EE3B)
            .add(0x1EE42)
            .add(0x1EE47)
            .add(0x1EE49)
            .add(0x1EE4B)
            .add(0x1EE4D, 0x1EE4F)
            .add(0x1EE51, 0x1EE52)
            .add(0x1EE54)
            .add(0x1EE57)
            .add(0x1EE59)
            .add(0x1EE5B)
            .add(0x1EE5D)
            .add(0x1EE5F)
            .add(0x1EE61, 0x1EE62)
            .add(0x1EE64)
            .add(0x1EE67, 0x1EE6A)
            .add(0x1EE6C, 0x1EE72)
            .add(0x1EE74, 0x1EE77)
            .add(0x1EE79, 0x1EE7C)
            .add(0x1EE7E)
            .add(0x1EE80, 0x1EE89)
            .add(0x1EE8B, 0x1EE9B)
            .add(0x1EEA1, 0x1EEA3)
            .add(0x1EEA5, 0x1EEA9)
            .add(0x1EEAB, 0x1EEBB)
            .add(0x1EEF0, 0x1EEF1);

    public static final UnicodeSet SCRIPT_CYRILLIC = new UnicodeSetImpl()
            .add(0x400, 0x484)
            .add(0x487, 0x527)
            .add(0x1D2B)
            .add(0x1D78)
            .add(0x2DE0, 0x2DFF) // Cyrillic extended A
            .add(0xA640, 0xA697) // Cyrillic extended B
            .add(0xA69F);

    public static final UnicodeSet SCRIPT_HEBREW = new UnicodeSetImpl()
            .add(0x591,0x5C7)
            .add(0x5D0,0x5EA)
            .add(0x5F0,0x5F4)
            .add(0xFB1D,0xFB36) // Hebrew presentation forms
            .add(0xFB38,0xFB3C)
            .add(0xFB3E)
            .add(0xFB40,0xFB41)
            .add(0xFB43,0xFB44)
            .add(0xFB46,0xFB4F);
    public static final UnicodeSet SCRIPT_GREEK = new UnicodeSetImpl()
            .add(0x370, 0x373)
            .add(0x375, 0x377)
            .add(0x37A, 0x37D)
            .add(0x384)
            .add(0x386)
            .add(0x388, 0x38A)
            .add(0x38C)
            .add(0x38E, 0x3A1)
            .add(0x3A3, 0x3E1)
            .add(0x3F0, 0x3FF)
            .add(0x1D26, 0x1D2A)
            .add(0x1D5D, 0x1D61)
            .add(0x1D66, 0x1D6A)
            .add(0x1DBF)
            .add(0x1F00, 0x1F15) // Greek extended
            .add(0x1F18, 0x1F1D)
            .add(0x1F20, 0x1F45)
            .add(0x1F48, 0x1F4D)
            .add(0x1F50, 0x1F57)
            .add(0x1F59)
            .add(0x1F5B)
            .add(0x1F5D)
            .add(0x1F5F, 0x1F7D)
            .add(0x1F80, 0x1FB4)
            .add(0x1FB6, 0x1FC4)
            .add(0x1FC6, 0x1FD3)
            .add(0x1FD6, 0x1FDB)
            .add(0x1FDD, 0x1FEF)
            .add(0x1FF2, 0x1FF4)
            .add(0x1FF6, 0x1FFE)
            .add(0x2126)// OHM SIGN
            .add(0x10140, 0x1018A)// Ancient Greek numbers
            .add(0x1D200, 0x1D245);// Ancient Greek musical notation
    public static final UnicodeSet SCRIPT_HIRAGANA = new UnicodeSetImpl()
            .add(0x3041, 0x3096)
            .add(0x309D, 0x309F)
            .add(0x1B001)
            .add(0x1F200);
    public static final UnicodeSet SCRIPT_KATAKANA = new UnicodeSetImpl()
            .add(0x30A1, 0x30FA)
            .add(0x30FD, 0x30FF)
            .add(0x31F0, 0x31FF) // katakana phonetic extensions
            .add(0x32D0, 0x32FE)
            .add(0x3300, 0x3357)
            .add(0xFF66, 0xFF6F) // halfwidth katakana
            .add(0xFF71, 0xFF9D) // halfwidth katakana
            .add(0x1B000);

    public static final UnicodeSet SCRIPT_HANGUL = new UnicodeSetImpl()
            .add(0x1100, 0x11FF) // Hangul ; Jamo
            .add(0x302E, 0x302F) // Hangul ; tone marks
            .add(0x3131, 0x318E) // Hangul ; compatibility jamo
            .add(0x3200, 0x321E) // Hangul ; parenthesized
            .add(0x3260, 0x327E) // Hangul ; circled
            .add(0xA960, 0xA97C) // Hangul ; Jamo extended A
            .add(0xAC00, 0xD7A3) // Hangul ; complete Hangul syllables
            .add(0xD7B0, 0xD7C6) // Hangul ; Jamo extended B
            .add(0xD7CB, 0xD7FB) // Hangul ; Jamo extended B
            .add(0xFFA0, 0xFFBE) // Hangul ; halfwidth jamo
            .add(0xFFC2, 0xFFC7) // Hangul ; halfwidth jamo
            .add(0xFFCA, 0xFFCF) // Hangul ; halfwidth jamo
            .add(0xFFD2, 0xFFD7) // Hangul ; halfwidth jamo
            .add(0xFFDA, 0xFFDC); // Hangul ; halfwidth jamo

    /**
     * The name exactly as passed to setScript. scriptData is the set actually used by contains.
     */
    private String script;
    private UnicodeSet scriptData;

    @Override
    public boolean contains(char c) {
        // Before any known script has been set, scriptData is null and every character is reported
        // as absent.
        return scriptData != null && scriptData.contains(c);
    }

    public String getScript() {
        return script;
    }

    /**
     * Names are matched case-sensitively, and a null name falls through to the warning. An unknown
     * name only logs: script takes the new name, but scriptData keeps its earlier set, or stays
     * null.
     */
    public void setScript(String script) {
        this.script = script;
        if ("Han".equals(script)) {
            this.scriptData = SCRIPT_HAN;
        } else if ("Latin".equals(script)){
            this.scriptData = SCRIPT_LATIN;
        } else if ("Arabic".equals(script)){
            this.scriptData = SCRIPT_ARABIC;
        } else if ("Cyrillic".equals(script)){
            this.scriptData = SCRIPT_CYRILLIC;
        } else if ("Hebrew".equals(script)){
            this.scriptData = SCRIPT_HEBREW;
        } else if ("Greek".equals(script)){
            this.scriptData = SCRIPT_GREEK;
        } else if ("Katakana".equals(script)){
            this.scriptData = SCRIPT_KATAKANA;
        } else if ("Hiragana".equals(script)){
            this.scriptData = SCRIPT_HIRAGANA;
        } else if ("Hangul".equals(script)){
            this.scriptData = SCRIPT_HANGUL;
        } else {
            log.warning("Unknown Unicode script: " + script);
        }
    }
}
