package de.zendemex.mtide;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The IDE's texts, read from the bundle translations.properties beside this class in the default
 * locale. A missing key gives the key between exclamation marks.
 */
public class MTIDETranslations {

	private static final String BUNDLE_NAME = "de.zendemex.mtide.translations";

	private MTIDETranslations() {
	}

	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
