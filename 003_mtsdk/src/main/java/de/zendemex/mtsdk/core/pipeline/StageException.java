package de.zendemex.mtsdk.core.pipeline;

/**
 * Thrown by a {@link Stage} when it cannot process its input.
 */
public class StageException extends Exception {

	private static final long serialVersionUID = 1L;

	public StageException() {
		super();
	}

	public StageException(String message) {
		super(message);
	}

	public StageException(Throwable cause) {
		super(cause);
	}
}
