package de.zendemex.mtsdk.core.typography;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps a code point to the characters it is built from and whether they are drawn raised (SUPER)
 * or lowered (SUB). CharacterDecompositionGenerator emits a class with this package, name and
 * layout, so changes made only here are replaced when it runs.
 */
public class CharacterDecomposition {

	/**
	 * Entries commented as SUPERSCRIPT or MODIFIER use SUPER; those commented as SUBSCRIPT use
	 * SUB.
	 */
	public static enum Method {
		SUPER,
		SUB,
	};

	public static class Decomposition {
		public Method method;

		/**
		 * One or more characters in display order; 0x2122 yields 0x54 followed by 0x4D.
		 */
		public List<Character> characters;
	}

	/**
	 * Keyed by int code point rather than char, so keys above 0xFFFF such as 0x1F16A fit; they
	 * must be looked up by full code point, not by a single UTF-16 unit.
	 */
	private static HashMap<Integer, Decomposition> demap = new HashMap<Integer, Decomposition>();
	/**
	 * Each component is narrowed to a char, so one above 0xFFFF would lose its high bits; every
	 * component in this table is at most 0xFFFF.
	 */
	private static Decomposition mkDe(Method m, int ...chars) {
		Decomposition de = new Decomposition();
		de.method = m;
		de.characters = new ArrayList<Character>();
		for (int c : chars) {
			// Components keep the order in which they are passed.
			de.characters.add((char)c);
		}
		return de;
	}

	static {
		// Each key appears once; a repeated put would silently replace the earlier entry.
		// Different keys may share a component: 0xAA and 0x1D43 both yield 0x61.
		demap.put(0xAA, mkDe(Method.SUPER, 0x61)); // FEMININE ORDINAL INDICATOR
		demap.put(0xBA, mkDe(Method.SUPER, 0x6F)); // MASCULINE ORDINAL INDICATOR
		demap.put(0xB9, mkDe(Method.SUPER, 0x31)); // SUPERSCRIPT ONE
		demap.put(0xB2, mkDe(Method.SUPER, 0x32)); // SUPERSCRIPT TWO
		demap.put(0xB3, mkDe(Method.SUPER, 0x33)); // SUPERSCRIPT THREE
		demap.put(0x2B8, mkDe(Method.SUPER, 0x79)); // MODIFIER LETTER SMALL Y
		// Entries without a trailing comment behave exactly like the rest; the comments are
		// informational only.
		demap.put(0x2B6, mkDe(Method.SUPER, 0x281));
		demap.put(0x2B7, mkDe(Method.SUPER, 0x77)); // MODIFIER LETTER SMALL W
		demap.put(0x2B4, mkDe(Method.SUPER, 0x279)); // MODIFIER LETTER SMALL TURNED R
		demap.put(0x2B5, mkDe(Method.SUPER, 0x27B));
		demap.put(0x2B2, mkDe(Method.SUPER, 0x6A)); // MODIFIER LETTER SMALL J
		demap.put(0x2B3, mkDe(Method.SUPER, 0x72)); // MODIFIER LETTER SMALL R
		demap.put(0x2B0, mkDe(Method.SUPER, 0x68)); // MODIFIER LETTER SMALL H
		demap.put(0x2B1, mkDe(Method.SUPER, 0x266));
		demap.put(0x2E3, mkDe(Method.SUPER, 0x78)); // MODIFIER LETTER SMALL X
		demap.put(0x2E2, mkDe(Method.SUPER, 0x73)); // MODIFIER LETTER SMALL S
		demap.put(0x2E1, mkDe(Method.SUPER, 0x6C)); // MODIFIER LETTER SMALL L
		demap.put(0x2E0, mkDe(Method.SUPER, 0x263));
		demap.put(0x2E4, mkDe(Method.SUPER, 0x295));
		demap.put(0x10FC, mkDe(Method.SUPER, 0x10DC)); // MODIFIER LETTER GEORGIAN NAR
		demap.put(0x1DA0, mkDe(Method.SUPER, 0x66));
		demap.put(0x1DA1, mkDe(Method.SUPER, 0x25F));
		demap.put(0x1DA2, mkDe(Method.SUPER, 0x261));
		demap.put(0x1DA3, mkDe(Method.SUPER, 0x265));
		demap.put(0x1DA4, mkDe(Method.SUPER, 0x268));
		demap.put(0x1DA5, mkDe(Method.SUPER, 0x269));
		demap.put(0x1DA6, mkDe(Method.SUPER, 0x26A));
		demap.put(0x1DA7, mkDe(Method.SUPER, 0x1D7B));
		demap.put(0x1DA8, mkDe(Method.SUPER, 0x29D));
		demap.put(0x1DA9, mkDe(Method.SUPER, 0x26D));
		demap.put(0x1DAA, mkDe(Method.SUPER, 0x1D85));
		demap.put(0x1DAB, mkDe(Method.SUPER, 0x29F));
		demap.put(0x1DAC, mkDe(Method.SUPER, 0x271));
		demap.put(0x1DAD, mkDe(Method.SUPER, 0x270));
		demap.put(0x1DAE, mkDe(Method.SUPER, 0x272));
		demap.put(0x1DAF, mkDe(Method.SUPER, 0x273));
		demap.put(0x1DB1, mkDe(Method.SUPER, 0x275));
		demap.put(0x1DB0, mkDe(Method.SUPER, 0x274));
		demap.put(0x1DB3, mkDe(Method.SUPER, 0x282));
		demap.put(0x1DB2, mkDe(Method.SUPER, 0x278));
		demap.put(0x1DB5, mkDe(Method.SUPER, 0x1AB));
		demap.put(0x1DB4, mkDe(Method.SUPER, 0x283));
		demap.put(0x1DB7, mkDe(Method.SUPER, 0x28A));
		demap.put(0x1DB6, mkDe(Method.SUPER, 0x289));
		demap.put(0x1DB9, mkDe(Method.SUPER, 0x28B));
		demap.put(0x1DB8, mkDe(Method.SUPER, 0x1D1C));
		demap.put(0x1DBB, mkDe(Method.SUPER, 0x7A));
		demap.put(0x1DBA, mkDe(Method.SUPER, 0x28C));
		demap.put(0x1DBD, mkDe(Method.SUPER, 0x291));
		demap.put(0x1DBC, mkDe(Method.SUPER, 0x290));
		demap.put(0x1DBF, mkDe(Method.SUPER, 0x3B8));
		demap.put(0x1DBE, mkDe(Method.SUPER, 0x292));
		demap.put(0x1D9B, mkDe(Method.SUPER, 0x252));
		demap.put(0x1D9F, mkDe(Method.SUPER, 0x25C));
		demap.put(0x1D9E, mkDe(Method.SUPER, 0xF0));
		demap.put(0x1D9D, mkDe(Method.SUPER, 0x255));
		demap.put(0x1D9C, mkDe(Method.SUPER, 0x63));
		demap.put(0x1D69, mkDe(Method.SUB, 0x3C6));
		demap.put(0x1D68, mkDe(Method.SUB, 0x3C1));
		demap.put(0x1D6A, mkDe(Method.SUB, 0x3C7));
		demap.put(0x1D65, mkDe(Method.SUB, 0x76));
		demap.put(0x1D64, mkDe(Method.SUB, 0x75));
		demap.put(0x1D67, mkDe(Method.SUB, 0x3B3));
		demap.put(0x1D66, mkDe(Method.SUB, 0x3B2));
		demap.put(0x1D61, mkDe(Method.SUPER, 0x3C7));
		demap.put(0x1D60, mkDe(Method.SUPER, 0x3C6));
		demap.put(0x1D63, mkDe(Method.SUB, 0x72));
		demap.put(0x1D62, mkDe(Method.SUB, 0x69));
		demap.put(0x1D78, mkDe(Method.SUPER, 0x43D));
		demap.put(0x1D4F, mkDe(Method.SUPER, 0x6B));
		demap.put(0x1D4D, mkDe(Method.SUPER, 0x67));
		demap.put(0x1D4C, mkDe(Method.SUPER, 0x25C));
		demap.put(0x1D4B, mkDe(Method.SUPER, 0x25B));
		demap.put(0x1D4A, mkDe(Method.SUPER, 0x259));
		demap.put(0x1D49, mkDe(Method.SUPER, 0x65));
		demap.put(0x1D48, mkDe(Method.SUPER, 0x64));
		demap.put(0x1D47, mkDe(Method.SUPER, 0x62));
		demap.put(0x1D46, mkDe(Method.SUPER, 0x1D02));
		demap.put(0x1D45, mkDe(Method.SUPER, 0x251));
		demap.put(0x1D44, mkDe(Method.SUPER, 0x250));
		demap.put(0x1D43, mkDe(Method.SUPER, 0x61));
		demap.put(0x1D42, mkDe(Method.SUPER, 0x57));
		demap.put(0x1D41, mkDe(Method.SUPER, 0x55));
		demap.put(0x1D40, mkDe(Method.SUPER, 0x54));
		demap.put(0x1D5E, mkDe(Method.SUPER, 0x3B3));
		demap.put(0x1D5F, mkDe(Method.SUPER, 0x3B4));
		demap.put(0x1D5C, mkDe(Method.SUPER, 0x1D25));
		demap.put(0x1D5D, mkDe(Method.SUPER, 0x3B2));
		demap.put(0x1D5A, mkDe(Method.SUPER, 0x26F));
		demap.put(0x1D5B, mkDe(Method.SUPER, 0x76));
		demap.put(0x1D58, mkDe(Method.SUPER, 0x75));
		demap.put(0x1D59, mkDe(Method.SUPER, 0x1D1D));
		demap.put(0x1D56, mkDe(Method.SUPER, 0x70));
		demap.put(0x1D57, mkDe(Method.SUPER, 0x74));
		demap.put(0x1D54, mkDe(Method.SUPER, 0x1D16));
		demap.put(0x1D55, mkDe(Method.SUPER, 0x1D17));
		demap.put(0x1D52, mkDe(Method.SUPER, 0x6F));
		demap.put(0x1D53, mkDe(Method.SUPER, 0x254));
		demap.put(0x1D50, mkDe(Method.SUPER, 0x6D));
		demap.put(0x1D51, mkDe(Method.SUPER, 0x14B));
		demap.put(0x1D2D, mkDe(Method.SUPER, 0xC6));
		demap.put(0x1D2C, mkDe(Method.SUPER, 0x41));
		demap.put(0x1D2E, mkDe(Method.SUPER, 0x42));
		demap.put(0x1D38, mkDe(Method.SUPER, 0x4C));
		demap.put(0x1D39, mkDe(Method.SUPER, 0x4D));
		demap.put(0x1D3A, mkDe(Method.SUPER, 0x4E));
		demap.put(0x1D3C, mkDe(Method.SUPER, 0x4F));
		demap.put(0x1D3D, mkDe(Method.SUPER, 0x222));
		demap.put(0x1D3E, mkDe(Method.SUPER, 0x50));
		demap.put(0x1D3F, mkDe(Method.SUPER, 0x52));
		demap.put(0x1D30, mkDe(Method.SUPER, 0x44));
		demap.put(0x1D31, mkDe(Method.SUPER, 0x45));
		demap.put(0x1D32, mkDe(Method.SUPER, 0x18E));
		demap.put(0x1D33, mkDe(Method.SUPER, 0x47));
		demap.put(0x1D34, mkDe(Method.SUPER, 0x48));
		demap.put(0x1D35, mkDe(Method.SUPER, 0x49));
		demap.put(0x1D36, mkDe(Method.SUPER, 0x4A));
		demap.put(0x1D37, mkDe(Method.SUPER, 0x4B));
		demap.put(0x2075, mkDe(Method.SUPER, 0x35)); // SUPERSCRIPT FIVE
		demap.put(0x2074, mkDe(Method.SUPER, 0x34)); // SUPERSCRIPT FOUR
		demap.put(0x2077, mkDe(Method.SUPER, 0x37)); // SUPERSCRIPT SEVEN
		demap.put(0x2076, mkDe(Method.SUPER, 0x36)); // SUPERSCRIPT SIX
		demap.put(0x2071, mkDe(Method.SUPER, 0x69)); // SUPERSCRIPT LATIN SMALL LETTER I
		demap.put(0x2070, mkDe(Method.SUPER, 0x30)); // SUPERSCRIPT ZERO
		demap.put(0x207D, mkDe(Method.SUPER, 0x28)); // SUPERSCRIPT LEFT PARENTHESIS
		demap.put(0x207C, mkDe(Method.SUPER, 0x3D)); // SUPERSCRIPT EQUALS SIGN
		demap.put(0x207F, mkDe(Method.SUPER, 0x6E)); // SUPERSCRIPT LATIN SMALL LETTER N
		demap.put(0x207E, mkDe(Method.SUPER, 0x29)); // SUPERSCRIPT RIGHT PARENTHESIS
		demap.put(0x2079, mkDe(Method.SUPER, 0x39)); // SUPERSCRIPT NINE
		demap.put(0x2078, mkDe(Method.SUPER, 0x38)); // SUPERSCRIPT EIGHT
		demap.put(0x207B, mkDe(Method.SUPER, 0x2212)); // SUPERSCRIPT MINUS
		demap.put(0x207A, mkDe(Method.SUPER, 0x2B)); // SUPERSCRIPT PLUS SIGN
		demap.put(0x208B, mkDe(Method.SUB, 0x2212)); // SUBSCRIPT MINUS
		demap.put(0x208A, mkDe(Method.SUB, 0x2B)); // SUBSCRIPT PLUS SIGN
		demap.put(0x2089, mkDe(Method.SUB, 0x39)); // SUBSCRIPT NINE
		demap.put(0x2088, mkDe(Method.SUB, 0x38)); // SUBSCRIPT EIGHT
		demap.put(0x208E, mkDe(Method.SUB, 0x29)); // SUBSCRIPT RIGHT PARENTHESIS
		demap.put(0x208D, mkDe(Method.SUB, 0x28)); // SUBSCRIPT LEFT PARENTHESIS
		demap.put(0x208C, mkDe(Method.SUB, 0x3D)); // SUBSCRIPT EQUALS SIGN
		demap.put(0x2083, mkDe(Method.SUB, 0x33)); // SUBSCRIPT THREE
		demap.put(0x2082, mkDe(Method.SUB, 0x32)); // SUBSCRIPT TWO
		demap.put(0x2081, mkDe(Method.SUB, 0x31)); // SUBSCRIPT ONE
		demap.put(0x2080, mkDe(Method.SUB, 0x30)); // SUBSCRIPT ZERO
		demap.put(0x2087, mkDe(Method.SUB, 0x37)); // SUBSCRIPT SEVEN
		demap.put(0x2086, mkDe(Method.SUB, 0x36)); // SUBSCRIPT SIX
		demap.put(0x2085, mkDe(Method.SUB, 0x35)); // SUBSCRIPT FIVE
		demap.put(0x2084, mkDe(Method.SUB, 0x34)); // SUBSCRIPT FOUR
		demap.put(0x209A, mkDe(Method.SUB, 0x70)); // LATIN SUBSCRIPT SMALL LETTER P
		demap.put(0x209B, mkDe(Method.SUB, 0x73)); // LATIN SUBSCRIPT SMALL LETTER S
		demap.put(0x2098, mkDe(Method.SUB, 0x6D)); // LATIN SUBSCRIPT SMALL LETTER M
		demap.put(0x2099, mkDe(Method.SUB, 0x6E)); // LATIN SUBSCRIPT SMALL LETTER N
		demap.put(0x209C, mkDe(Method.SUB, 0x74)); // LATIN SUBSCRIPT SMALL LETTER T
		demap.put(0x2092, mkDe(Method.SUB, 0x6F)); // LATIN SUBSCRIPT SMALL LETTER O
		demap.put(0x2093, mkDe(Method.SUB, 0x78)); // LATIN SUBSCRIPT SMALL LETTER X
		demap.put(0x2090, mkDe(Method.SUB, 0x61)); // LATIN SUBSCRIPT SMALL LETTER A
		demap.put(0x2091, mkDe(Method.SUB, 0x65)); // LATIN SUBSCRIPT SMALL LETTER E
		demap.put(0x2096, mkDe(Method.SUB, 0x6B)); // LATIN SUBSCRIPT SMALL LETTER K
		demap.put(0x2097, mkDe(Method.SUB, 0x6C)); // LATIN SUBSCRIPT SMALL LETTER L
		demap.put(0x2094, mkDe(Method.SUB, 0x259)); // LATIN SUBSCRIPT SMALL LETTER SCHWA
		demap.put(0x2095, mkDe(Method.SUB, 0x68)); // LATIN SUBSCRIPT SMALL LETTER H
		// With the two entries at the end, these are the only keys that expand to two components.
		demap.put(0x2122, mkDe(Method.SUPER, 0x54, 0x4D)); // TRADE MARK SIGN
		demap.put(0x2120, mkDe(Method.SUPER, 0x53, 0x4D)); // SERVICE MARK
		demap.put(0xA770, mkDe(Method.SUPER, 0xA76F)); // MODIFIER LETTER US
		demap.put(0xA7F8, mkDe(Method.SUPER, 0x126)); // MODIFIER LETTER CAPITAL H WITH STROKE
		demap.put(0xA7F9, mkDe(Method.SUPER, 0x153)); // MODIFIER LETTER SMALL LIGATURE OE
		demap.put(0x2C7D, mkDe(Method.SUPER, 0x56)); // MODIFIER LETTER CAPITAL V
		demap.put(0x2C7C, mkDe(Method.SUB, 0x6A)); // LATIN SUBSCRIPT SMALL LETTER J
		demap.put(0x2D6F, mkDe(Method.SUPER, 0x2D61));
		demap.put(0x3199, mkDe(Method.SUPER, 0x7532));
		demap.put(0x3198, mkDe(Method.SUPER, 0x4E0B));
		demap.put(0x319B, mkDe(Method.SUPER, 0x4E19));
		demap.put(0x319A, mkDe(Method.SUPER, 0x4E59));
		demap.put(0x319D, mkDe(Method.SUPER, 0x5929));
		demap.put(0x319C, mkDe(Method.SUPER, 0x4E01));
		demap.put(0x319F, mkDe(Method.SUPER, 0x4EBA));
		demap.put(0x319E, mkDe(Method.SUPER, 0x5730));
		demap.put(0x3193, mkDe(Method.SUPER, 0x4E8C));
		demap.put(0x3192, mkDe(Method.SUPER, 0x4E00));
		demap.put(0x3195, mkDe(Method.SUPER, 0x56DB));
		demap.put(0x3194, mkDe(Method.SUPER, 0x4E09));
		demap.put(0x3197, mkDe(Method.SUPER, 0x4E2D));
		demap.put(0x3196, mkDe(Method.SUPER, 0x4E0A));
		// The only keys above 0xFFFF; each expands to two components.
		demap.put(0x1F16A, mkDe(Method.SUPER, 0x4D, 0x43));
		demap.put(0x1F16B, mkDe(Method.SUPER, 0x4D, 0x44));
	}

	/**
	 * Returns null for any code point without an entry. The returned object and its list are the
	 * stored ones, shared by every caller, so modifying them changes later lookups.
	 */
	public static Decomposition find(int code) {
		return demap.get(code);
	}
}
