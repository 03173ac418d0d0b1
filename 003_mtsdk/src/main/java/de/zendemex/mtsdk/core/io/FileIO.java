package de.zendemex.mtsdk.core.io;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.logging.Logger;

public class FileIO {
	private static final Logger log = Logger.getLogger(FileIO.class.getSimpleName());

	/**
	 * Stores the writable folder in which user data files should be stored.
	 */
	public static final File WRITABLE_APP_DATA_FOLDER;
	
	static {
		// Try the current working directory
		File dir = new File(".").getAbsoluteFile();
		if (!isWritable(dir)) {
			// Not writable, fall back to user home directory
			dir = new File(System.getProperty("user.home"));
			if (isWritable(dir)) {
				// Append '.easire'
				dir = new File(dir, ".easire");
				dir.mkdir();
				
				// The result of mkdir is not checked, so existence and writability are tested here
				// instead.
				if (!dir.exists() || !dir.canWrite()) {
					dir = null;
				} else {
					// Append the hash code of the working directory path
					dir = new File(dir, Integer.toHexString(new File(".").getAbsolutePath().hashCode()));
					dir.mkdir();
					
					if (!dir.exists() || !dir.canWrite()) {
						dir = null;
					}
				}
			} else {
				dir = null;
			}
		}
		
		if (dir == null) {
			log.severe("Unable to locate a writable user data folder");
		} else {
			log.warning("Writing user data to " + dir);
		}
		
		// This stays null when neither the working directory nor the home subfolder is writable.
		WRITABLE_APP_DATA_FOLDER = dir;
	}
	
	public static boolean isWritable(File file) {
		return Files.isWritable(FileSystems.getDefault().getPath(file.getAbsolutePath()));
	}

}
