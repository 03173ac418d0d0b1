/*
 * Checked exception type with the four standard constructor forms, carrying an optional message
 * and an optional cause.
 */
package de.zendemex.mtide.launcher;

public class LauncherException extends Exception {
	private static final long serialVersionUID = 1L;

	public LauncherException() {}
	public LauncherException(String msg) { super(msg); }	
	public LauncherException(Throwable parent) { super(parent); }
	public LauncherException(String msg, Throwable parent) { super(msg, parent); } 
}
