/*
 * Builds every typed setting on top of two string operations that subclasses supply, saveString
 * and loadString. Booleans are stored as ints, ints as decimal strings, string lists under two
 * derived keys, and component bounds under four int keys, so every value ends up as a string under
 * a key derived from the caller's key.
 */
package de.zendemex.mtide.launcher.components.impl;

import de.zendemex.mtide.launcher.components.Config;
import de.zendemex.mtide.launcher.utils.Util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractConfig implements Config {

	@Override
	public abstract void saveString(String key, String value);

	@Override
	public abstract String loadString(String key, String fallback);

	@Override
	public void saveBoolean(String key, boolean value) {
		// true is stored as 1 and false as 0.
		saveInt(key, value ? 1 : 0);
	}

	@Override
	public boolean loadBoolean(String key, boolean fallback) {
		// Any stored non-zero number reads as true, and a missing or unparsable value yields the
		// fallback's 1 or 0.
		return loadInt(key, fallback ? 1 : 0) != 0;
	}

	@Override
	public void saveInt(String key, int value) {
		saveString(key, "" + value);
	}

	@Override
	public int loadInt(String key, int fallback) {
		String intStr = loadString(key, "");
		// An absent key comes back as the empty string and yields the fallback, as does text that
		// does not parse.
		if (intStr.equals(""))
			return fallback;
		try {
			return Integer.parseInt(intStr);
		} catch (Exception e) {
			return fallback;
		}
	}

	@Override
	public void saveStrings(String key, List<String> lst) {
		// Lengths are stored apart from the text so strings containing commas survive; ["ab","c"]
		// saves lengths "2,1" and cat "abc".
		StringBuilder lengths = new StringBuilder();
		StringBuilder cat = new StringBuilder();
		int i = 0;
		for (String s : lst) {
			if (i > 0)
				lengths.append(",");
			lengths.append("" + s.length());
			cat.append(s);
			i++;
		}
		saveString(key + ".lengths", lengths.toString());
		saveString(key + ".cat", cat.toString());
	}

	@Override
	public List<String> loadStrings(String key, List<String> fallback) {
		String lengths_str = loadString(key + ".lengths", null);
		if (lengths_str == null)
			return fallback;
		String cat_str = loadString(key + ".cat", null);
		if (cat_str == null)
			return fallback;

		String[] lengths = lengths_str.split(",");
		ArrayList<String> res = new ArrayList<String>();
		int pos = 0;
		for (String l_str : lengths) {
			int l;
			try {
				l = Integer.parseInt(l_str);
			} catch (Exception e) {
				// An empty list was saved as lengths "", which splits into one empty token; that
				// fails to parse, and the empty cat then yields an empty list rather than the
				// fallback.
				if (cat_str.equals(""))
					return new ArrayList<String>();
				return fallback;
			}
			// Walks the concatenation by the stored lengths: "2,1" over "abc" gives "ab" from 0 to
			// 2, then "c" from 2 to 3.
			res.add(cat_str.substring(pos, pos + l));
			pos += l;
		}

		return res;
	}

	@Override
	public void saveFrame(String key, Component fr) {
		saveInt(key + ".x", fr.getX());
		saveInt(key + ".y", fr.getY());
		saveInt(key + ".w", fr.getWidth());
		saveInt(key + ".h", fr.getHeight());
	}

	@Override
	public void loadFrame(String key, Component fr) {
		int x, y, w, h;
		// Each coordinate missing from storage keeps the component's current value.
		x = loadInt(key + ".x", fr.getX());
		y = loadInt(key + ".y", fr.getY());
		w = loadInt(key + ".w", fr.getWidth());
		h = loadInt(key + ".h", fr.getHeight());
		fr.setBounds(x, y, w, h);
		// Runs after setBounds so that it sees the restored bounds.
		Util.ensureOnScreen(fr);
	}
}
