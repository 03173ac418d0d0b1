/*
 * Settings store for strings, ints, booleans, string lists and component frames, addressed by
 * string keys. App passes a fallback such as false or "" as the second argument of the load
 * methods.
 */
package de.zendemex.mtide.launcher.components;

import java.awt.Component;
import java.util.List;

public interface Config {
	public void saveString(String key, String value);
	public String loadString(String key, String value);

	/**
	 * App also calls this to clear boolean keys when it uninstalls.
	 */
	public void removeString(String key);

	public void saveInt(String key, int value);
	public int loadInt(String key, int value);

	public void saveBoolean(String key, boolean value);
	public boolean loadBoolean(String key, boolean value);

	public void saveStrings(String key, List<String> values);
	public List<String> loadStrings(String key, List<String> defaults);

	public void saveFrame(String key, Component frame);
	public void loadFrame(String key, Component frame);
}
