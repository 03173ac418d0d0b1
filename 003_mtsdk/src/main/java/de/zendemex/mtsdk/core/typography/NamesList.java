/*
 * Lazily parses the bundled resource NamesList.txt into a static map from code point to GlyphInfo,
 * the first time getGlyphs or getGlyphByCode is called. A line that starts with neither a tab, '@'
 * nor ';' opens a new entry from a hex code and a name separated by a tab. Tab-indented lines that
 * follow add super or sub decompositions to the latest entry.
 */
package de.zendemex.mtsdk.core.typography;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class NamesList {
	public static class GlyphInfo {
		int code;
		String name;
		List<Integer> superDecomposition;
		List<Integer> subDecomposition;
	}

	/**
	 * A null value means the map is not loaded yet. initIfNeeded assigns the map before reading,
	 * so a read error leaves it partly filled and later calls do not retry.
	 */
	private static HashMap<Number, GlyphInfo> glyphs = null;

	private static String superDecompositionPrefix = "\t# <super> ";
	private static String subDecompositionPrefix = "\t# <sub> ";

	private static void initIfNeeded() {
		if(null != glyphs) return;

		InputStream is = NamesList.class.getResourceAsStream("NamesList.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		GlyphInfo currentGlyph = null;

		glyphs = new HashMap<>();

		while(true) {
			try {
				line = reader.readLine();
			} catch(IOException e) {
				e.printStackTrace();
				closeReader(reader);
				return;
			}

			if(null == line) {
				closeReader(reader);
				return;
			}

			// For example, a line "00B2<tab>NAME" yields code 0xB2 = 178 and puts the entry under
			// that key, replacing any earlier entry with the same code.
			if(line.charAt(0) != '\t' && line.charAt(0) != '@' && line.charAt(0) != ';') {
				String[] l = line.split("\t");
				currentGlyph = new GlyphInfo();
				currentGlyph.code = Integer.parseInt(l[0], 16);
				currentGlyph.name = l[1];
				glyphs.put(currentGlyph.code, currentGlyph);
				continue;
			}

			// Lines starting with '@' or ';', and tab lines that appear before the first entry,
			// are skipped.
			if(line.charAt(0) == '\t' && null != currentGlyph) {
				if(line.startsWith(superDecompositionPrefix)) {
					// For example, "\t# <super> 0032" gives the list [0x32 = 50]; a second
					// matching line replaces the list rather than extending it.
					String[] decomposition = line.substring(superDecompositionPrefix.length()).split(" ");
					currentGlyph.superDecomposition = new ArrayList<>();
					for(String c : decomposition) {
						currentGlyph.superDecomposition.add(Integer.parseInt(c, 16));
					}
				} else if(line.startsWith(subDecompositionPrefix)) {
					String[] decomposition = line.substring(subDecompositionPrefix.length()).split(" ");
					currentGlyph.subDecomposition = new ArrayList<>();
					for(String c : decomposition) {
						currentGlyph.subDecomposition.add(Integer.parseInt(c, 16));
					}
				}
			}
		}
	}

	private static void closeReader(BufferedReader reader) {
		try {
			reader.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public static Collection<GlyphInfo> getGlyphs() {
		initIfNeeded();
		// The values view of the shared map is returned, so it reflects the parsed data directly.
		return glyphs.values();
	}

	public static GlyphInfo getGlyphByCode(int code) {
		initIfNeeded();
		return glyphs.get(code);
	}

	public static void main(String[] args) {
		Collection<GlyphInfo> gs = getGlyphs();

		for(GlyphInfo g : gs) {
			if(null != g.superDecomposition) {
				System.out.println("G: " + g.name + "(" + new String(Character.toChars(g.code)) +")");
			}
		}
	}
}
