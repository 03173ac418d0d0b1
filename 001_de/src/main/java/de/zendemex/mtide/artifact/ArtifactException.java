package de.zendemex.mtide.artifact;

import de.zendemex.mtide.MTIDEException;

/**
 * Checked exception for failures while reading or writing artifacts; the message is passed on unchanged.
 */
public class ArtifactException extends MTIDEException {

	private static final long serialVersionUID = 1L;

	public ArtifactException() {
		super();
	}

	public ArtifactException(String message) {
		super(message);
	}

	public ArtifactException(Throwable cause) {
		super(cause);
	}

	public ArtifactException(String message, Throwable cause) {
		super(message, cause);
	}
}
