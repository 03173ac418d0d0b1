/*
 * Static helpers: detects the OS and architecture once at class load from system properties, reads
 * a package's implementation version, and opens logging to all levels for a package.
 */
package de.zendemex.mtsdk.viewer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StaticSetup {
	public static enum ARCH {
		WIN32, WIN64, LINUX32, LINUX64, MACOSX, UNKNOWN
	}
	
	public static final ARCH CURRENT_ARCH = findARCH();
	
	/**
	 * Example: os.name "Windows 10" with os.arch "amd64" gives WIN64, and with "x86" gives WIN32;
	 * any "Mac OS X" gives MACOSX whatever the arch; other systems give UNKNOWN.
	 */
	private static ARCH findARCH() {
		String sysOsName = System.getProperty("os.name").toLowerCase();
		String sysOsArch = System.getProperty("os.arch").toLowerCase();
		if (sysOsName.startsWith("windows")) {
			if (sysOsArch.contains("64")) {
				return ARCH.WIN64;
			} else {
				return ARCH.WIN32;
			}
		} else if (sysOsName.startsWith("linux")) {
			if (sysOsArch.contains("64")) {
				return ARCH.LINUX64;
			} else {
				return ARCH.LINUX32;
			}
		} else if (sysOsName.startsWith("mac os x")) {
			return ARCH.MACOSX;
		}
		return ARCH.UNKNOWN;
	}
	
	/**
	 * Returns the implementation version of the given class's package, or an
	 * empty String if none is set.
	 */
	public static String getImplementationDate(Class<?> c) {
		String date = c.getPackage().getImplementationVersion();
		return null == date ? "" : date;
	}
	
	public static void enableLoggingForPackage(Class<?> cl) {
		Logger.getLogger(cl.getPackage().getName()).setLevel(Level.ALL);
		// Handlers filter records separately from loggers, so the first handler of the root logger
		// is also set to ALL to let the finer records through.
		Logger.getLogger("").getHandlers()[0].setLevel(Level.ALL);
	}
	
}
