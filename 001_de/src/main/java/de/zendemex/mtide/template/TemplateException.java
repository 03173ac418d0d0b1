package de.zendemex.mtide.template;

import de.zendemex.mtide.MTIDEException;

/**
 * Checked exception for failures while loading, validating or compiling a template.
 */
public class TemplateException extends MTIDEException {

	private static final long serialVersionUID = 1L;

	public TemplateException() {
		super();
	}

	public TemplateException(String message) {
		super(message);
	}

	public TemplateException(Throwable cause) {
		super(cause);
	}

	public TemplateException(String message, Throwable cause) {
		super(message, cause);
	}
}
