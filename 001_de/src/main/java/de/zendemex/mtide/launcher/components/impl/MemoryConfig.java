/*
 * Keeps settings in a HashMap for the lifetime of this object only, so nothing persists across
 * runs; a missing key, or one stored as null, returns the fallback.
 */
package de.zendemex.mtide.launcher.components.impl;

import java.util.HashMap;

public class MemoryConfig extends AbstractConfig {

	private HashMap<String, String> map = new HashMap<String, String>();

	@Override
	public void saveString(String key, String value) {
		map.put(key, value);
	}

	@Override
	public String loadString(String key, String fallback) {
		String res = map.get(key);
		if (res == null)
			return fallback;
		return res;
	}

	@Override
	public void removeString(String key) {
		map.remove(key);
	}

}
