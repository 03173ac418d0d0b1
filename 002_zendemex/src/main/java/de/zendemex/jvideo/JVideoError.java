/*
 * Error subclass carrying a message, a cause, or both; every constructor is private, so only code
 * inside this class can create one.
 */
package de.zendemex.jvideo;

public class JVideoError extends Error {

	private static final long serialVersionUID = 1172098846104255601L;

	
	@SuppressWarnings("unused")
	private JVideoError() {
		
	}
	
	private JVideoError(String s, Throwable cause) {
		super(s,cause);
	}
	
	private JVideoError(String s) {
		super(s);
	}
	
	@SuppressWarnings("unused")
	private JVideoError(Throwable cause) {
		super(cause);
	}

}
