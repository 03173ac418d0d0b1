package de.zendemex.mtsdk.core.jni;

import java.io.File;
import java.util.logging.Logger;

public class NativeLibraryUtils {
	private static final Logger log = Logger.getLogger(NativeLibraryUtils.class.getName());

	/**
	 * Appends the folder to the java.library.path property, so that processes started from here
	 * and code that reads the property find the extracted libraries. The running JVM's loader
	 * reads that property only once at start-up, so System.loadLibrary in this JVM is not affected.
	 */
	public static synchronized void addLibraryPath(File folder) {
		String path = System.getProperty("java.library.path", "");
		String entry = folder.getAbsolutePath();
		for (String existing : path.split(File.pathSeparator)) {
			if (existing.equals(entry))
				return;
		}
		System.setProperty("java.library.path", path.isEmpty() ? entry : path + File.pathSeparator + entry);
		log.fine("added " + entry + " to java.library.path");
	}
}
