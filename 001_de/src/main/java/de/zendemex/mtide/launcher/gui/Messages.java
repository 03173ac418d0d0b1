package de.zendemex.mtide.launcher.gui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The launcher's texts, read from the bundle messages.properties beside this class in the default
 * locale. A missing key gives the key between exclamation marks.
 */
public class Messages {

	private static final String BUNDLE_NAME = "de.zendemex.mtide.launcher.gui.messages";

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
