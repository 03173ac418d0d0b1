package de.zendemex.mtsdk.util;

import de.zendemex.mtsdk.core.jni.NativeLibrary;

/**
 * Used only for Windows: finds child windows.
 */
public class FindWindow {

	static {
		// Loaded once during class initialization, before either native method is bound.
		NativeLibrary.loadLibrary("mtutil");
	}
	
	/**
	 * Finds the window by name and class name
	 * @param hwndParent: the parent window handle
	 * @param hwndChildAfter: the child window handle after which the search begins, may be 0
	 * @param className: class name of window to be found (case-insensitve) (also known as Window class)
	 * @param windowName: window name or window title of window to be found (case-sensitive)
	 * @return The window handle
	 */
	public static native long findWindowEx(long hwndParent, long hwndChildAfter, String className, String windowName);
	
	/**
	 * Find the window by name and class name
	 * @param className: class name of window to be found (case-insensitive) (also known as Window class)
	 * @param windowName: window name or window title of window to be found (case-sensitive)
	 * @return The window handle
	 */
	public static native long findWindow(String className, String windowName);
}
