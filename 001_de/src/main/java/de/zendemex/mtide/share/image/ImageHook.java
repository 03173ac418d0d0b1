package de.zendemex.mtide.share.image;

import java.awt.Image;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the images that sit beside this class by file name. A missing image is logged and gives
 * null; nothing here throws.
 */
public class ImageHook {

	private static final Logger log = Logger.getLogger(ImageHook.class.getName());

	private static URL find(String name) {
		URL url = ImageHook.class.getResource(name);
		if (url == null) {
			log.warning("Image not found: " + name);
		}
		return url;
	}

	public static Image getImage(String name) {
		URL url = find(name);
		return url == null ? null : new ImageIcon(url).getImage();
	}

	public static Icon getIcon(String name) {
		URL url = find(name);
		return url == null ? null : new ImageIcon(url);
	}
}
