/*
 * Stores settings in a java.util.prefs node and puts the prefix in front of every key, so with
 * prefix "app1." the key "a.x" is stored as "app1.a.x".
 */
package de.zendemex.mtide.launcher.components.impl;

import java.util.prefs.Preferences;

public class PreferencesBackedConfig extends AbstractConfig {

	final Preferences prefs;
	final String prefix;

	public PreferencesBackedConfig(Preferences prefs, String prefix) {
		this.prefs = prefs;
		this.prefix = prefix;
	}

	@Override
	public void saveString(String key, String value) {
		prefs.put(prefix + key, value);
	}

	@Override
	public String loadString(String key, String fallback) {
		return prefs.get(prefix + key, fallback);
	}

	@Override
	public void removeString(String key) {
		prefs.remove(prefix + key);
	}
}
