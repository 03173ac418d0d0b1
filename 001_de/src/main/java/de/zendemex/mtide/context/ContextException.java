package de.zendemex.mtide.context;

import de.zendemex.mtide.MTIDEException;

/**
 * Checked exception for failures of a context (content server or local files).
 */
public class ContextException extends MTIDEException {

	private static final long serialVersionUID = 1L;

	public ContextException() {
		super();
	}

	public ContextException(String message) {
		super(message);
	}

	public ContextException(Throwable cause) {
		super(cause);
	}

	public ContextException(String message, Throwable cause) {
		super(message, cause);
	}
}
