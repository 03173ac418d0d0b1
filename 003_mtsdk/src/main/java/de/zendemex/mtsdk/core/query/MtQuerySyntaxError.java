package de.zendemex.mtsdk.core.query;

/**
 * This Exception is thrown when the MtQueryParser can't make sense of the query.
 */
public class MtQuerySyntaxError extends Exception {

	/**
	 * A fixed serial version keeps serialized instances readable across builds of this class.
	 */
	private static final long serialVersionUID = -1185789486363155217L;

	public  MtQuerySyntaxError() {		
	}

	public  MtQuerySyntaxError(String message, Throwable cause) {
		super(message, cause);
	}

	public  MtQuerySyntaxError(String message) {
		super(message);
	}

	public  MtQuerySyntaxError(Throwable cause) {
		super(cause);
	}

}
