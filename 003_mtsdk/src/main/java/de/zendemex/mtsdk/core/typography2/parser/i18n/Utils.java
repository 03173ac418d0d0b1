package de.zendemex.mtsdk.core.typography2.parser.i18n;

import de.zendemex.mtsdk.mtos.UnicodeScript;

/**
 * Utilities for supporting internationalization aspects.
 */
public class Utils {

    /**
     * The four per-language tables on each side are merged in the static block below. Entries may
     * repeat across languages, and order within a table does not matter because lookups only test
     * membership.
     */
    private static final String SIMPLIFIED_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_START =
            "!%),.:;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019" +
                    "\u201d\u201e\u201f\u2020\u2021\u203a\u2103\u2236\u3001\u3002\u3003" +
                    "\u3006\u3008\u300a\u300c\u300e\u3015\u3017\u301e\ufe35\ufe39\ufe3d" +
                    "\ufe3f\ufe43\ufe58\ufe5a\ufe5c\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e" +
                    "\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e";

    private static final String SIMPLIFIED_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_END =
            "$(*,\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a" +
                    "\u300c\u300e\u3010\u3014\u3016\u301d\ufe57\ufe59\ufe5b\uff04\uff08" +
                    "\uff0e\uff3b\uff5b\uffe1\uffe5";

    private static final String TRADITIONAL_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_START =
            "!),.:;?]}\u00a2\u00b7\u2013\u2014 \u2019\u201d\u2022\u2025" +
                    "\u201e\u2027 \u2020\u2574 \u3001\u3002\u3006\u3008\u300a\u300c\u300e" +
                    "\u3015\u301e\ufe30\ufe31\ufe32\ufe33\ufe35\ufe37\ufe39\ufe3b\ufe3d\ufe3f" +
                    "\ufe41\ufe43\ufe4f\ufe50\ufe51\ufe52\ufe53\ufe54\ufe55\ufe56\ufe58\ufe5a" +
                    "\ufe5c\uff01\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5c\uff5d\uff64";

    private static final String TRADITIONAL_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_END =
            "([{\u00a3\u00a5\u2018\u201c\u2035\u3005\u3007\u3009\u300b" +
                    "\u300d\u3014\u301d\ufe34\ufe36\ufe38\ufe3a\ufe3c\ufe3e\ufe40\ufe42\ufe57" +
                    "\ufe59\ufe5b\uff08\uff5b";

    private static final String JAPANESE_CHARS_NOT_ALLOWED_AT_LINE_START =
            ")]\uff5d\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u2019\u201d\uff60\u00bb" +
                    "\u30fd\u30fe\u30fc\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6" +
                    "\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2" +
                    "\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005\u303b" +
                    "\u2010\u30a0\u2013\u301c ?!\u203c\u2047\u2048\u2049\u30fb\u3001:;,\u3002.";

    private static final String JAPANESE_CHARS_NOT_ALLOWED_AT_LINE_END =
            "([\uff5b\u3014\u3008\u300a\u300c\u300e\u3010\u3018\u3016\u301d\u2018\u201c\uff5f\u00ab";

    private static final String KOREAN_CHARS_NOT_ALLOWED_AT_LINE_START =
            "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2020\u2021\u2103\u3006\u3008\u300a\u300c" +
                    "\u300e\u3015\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d";

    private static final String KOREAN_CHARS_NOT_ALLOWED_AT_LINE_END =
            "$([\\{\u00a3\u00a5\u2018\u201c\u3005\u3007\u3009\u300b\u300d\u3014" +
                    "\uff04\uff08\uff3b\uff5b\uff60\uffe5\uffe6 #";

    /**
     * Union of the start tables of all four languages, so a character barred in any one language
     * is barred for every script.
     */
    private static final String ASIAN_CHARS_NOT_ALLOWED_AT_LINE_START;
    private static final String ASIAN_CHARS_NOT_ALLOWED_AT_LINE_END;

    static {
        // Tables are merged Traditional Chinese first, then Simplified Chinese, Japanese and
        // Korean. The order only affects where a character sits in the merged string, not whether
        // it is included.
        StringBuilder charsThatCantBeAtLineStart = new StringBuilder();

        addNonDuplicateCharacters(charsThatCantBeAtLineStart,
                TRADITIONAL_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_START);
        addNonDuplicateCharacters(charsThatCantBeAtLineStart,
                SIMPLIFIED_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_START);
        addNonDuplicateCharacters(charsThatCantBeAtLineStart,
                JAPANESE_CHARS_NOT_ALLOWED_AT_LINE_START);
        addNonDuplicateCharacters(charsThatCantBeAtLineStart,
                KOREAN_CHARS_NOT_ALLOWED_AT_LINE_START);

        ASIAN_CHARS_NOT_ALLOWED_AT_LINE_START = charsThatCantBeAtLineStart.toString();

        StringBuilder charsThatCantBeAtLineEnd = new StringBuilder();

        addNonDuplicateCharacters(charsThatCantBeAtLineEnd,
                TRADITIONAL_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_END);
        addNonDuplicateCharacters(charsThatCantBeAtLineEnd,
                SIMPLIFIED_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_END);
        addNonDuplicateCharacters(charsThatCantBeAtLineEnd,
                JAPANESE_CHARS_NOT_ALLOWED_AT_LINE_END);
        addNonDuplicateCharacters(charsThatCantBeAtLineEnd,
                KOREAN_CHARS_NOT_ALLOWED_AT_LINE_END);

        ASIAN_CHARS_NOT_ALLOWED_AT_LINE_END = charsThatCantBeAtLineEnd.toString();
    }

    /**
     * Appends each char of newContent that base does not yet hold, so every char appears once in
     * the result. Because base is checked after each append, repeats inside newContent are dropped
     * too. An empty newContent leaves base unchanged. Matching is per UTF-16 code unit, not per
     * code point.
     */
    private static void addNonDuplicateCharacters(
            StringBuilder base,
            String newContent) {

        int newContentLength = newContent.length();
        for (int i = 0; i < newContentLength; i++) {
            char c = newContent.charAt(i);
            // StringBuilder.indexOf only accepts a String, hence the wrapping. Each check scans
            // all of base, which is acceptable because this runs once at class load.
            if (base.indexOf(Character.toString(c)) == -1) { // no character found
                base.append(c);
            }
        }
    }

    /**
     * Checks if the given {@code char} is a character that requires some special handling
     * because it belongs to certain Asian scripts. By default, the following scripts are
     * being supported:
     * <ul>
     *     <li><code>SCRIPT_HAN</code></li>
     *     <li><code>SCRIPT_HANGUL</code></li>
     *     <li><code>SCRIPT_HIRAGANA</code></li>
     *     <li><code>SCRIPT_KATAKANA</code></li>
     * </ul>
     *
     * @return  True if the given character needs to be treated so some non-default behavior
     *          because it is an Asian character, otherwise false.
     */
    public static boolean isAsianCharacter(char c) {
        // Returns true as soon as one of the four script checks matches.
        return UnicodeScript.SCRIPT_HAN.contains(c) || UnicodeScript.SCRIPT_HANGUL.contains(c)
                || UnicodeScript.SCRIPT_HIRAGANA.contains(c)
                || UnicodeScript.SCRIPT_KATAKANA.contains(c);
    }

    /**
     * Checks if the given {@code char} c may appear at the start of a line.
     * <p>
     * Every character is valid by default and just a subset of Asian characters
     * mustn't be at the beginning of a particular string.
     * @param c The given character.
     * @return True if the given character may be at the start of a line, otherwise false.
     */
    public static boolean isAsianCharacterAllowedAtLineStart(char c) {
        // The merged table also holds ASCII punctuation, so this applies to any char, not only
        // Asian ones. For example, ',' returns false.
        return ASIAN_CHARS_NOT_ALLOWED_AT_LINE_START.indexOf(c) == -1;
    }

    /**
     * Checks if the given {@code char} c may appear at the end of a line.
     * <p>
     * Every character is valid by default and just a subset of Asian characters
     * mustn't be at the end of a particular string.
     * @param c The given character.
     * @return True if the given character may be at the end of a line, otherwise false.
     */
    public static boolean isAsianCharacterAllowedAtLineEnd(char c) {
        // As with the start table, ASCII chars are affected too. For example, '(' returns false.
        return ASIAN_CHARS_NOT_ALLOWED_AT_LINE_END.indexOf(c) == -1;
    }
}
