package de.zendemex.mtide.webservice;

import de.zendemex.mtide.MTIDEException;

/**
 * Checked exception for failures while creating or running a web service.
 */
public class WebServiceException extends MTIDEException {

	private static final long serialVersionUID = 1L;

	public WebServiceException() {
		super();
	}

	public WebServiceException(String message) {
		super(message);
	}

	public WebServiceException(Throwable cause) {
		super(cause);
	}

	public WebServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
