package de.zendemex.mtide.exporter;

/**
 * Separate exception for exceptions specifically thrown
 * by the exporter related classes.
 * Basic application specific exception.
 */
public class ExporterException extends Exception {

	/**
	 * Keep this id unchanged so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -8949707012607112624L;

	public ExporterException() {
	}
	
	public ExporterException(String message, Throwable cause) {
			super(message, cause);
	}
	
	public ExporterException(String message) {
		super(message);
	}
	
	public ExporterException(Throwable cause) {
		super(cause);
	}
}
