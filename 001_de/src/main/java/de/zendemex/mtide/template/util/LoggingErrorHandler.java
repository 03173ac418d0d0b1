/*
 * Forwards transformation warnings and errors to a Logger, at WARNING for warnings and recoverable
 * errors and at SEVERE for fatal ones. It never rethrows them, and only the message text is
 * logged.
 */
package de.zendemex.mtide.template.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * Utility class for logging errors and warnings from XML
 * transformation.
 * 
 */
public class LoggingErrorHandler implements ErrorListener {

	private Logger log = null;
	
	/**
	 * The logger is used without a null check.
	 */
	public LoggingErrorHandler(Logger log) {
		this.log = log;
	}
	
	public void error(TransformerException exception)
			throws TransformerException {
		log.log(Level.WARNING, exception.getMessage());
	}

	public void fatalError(TransformerException exception)
			throws TransformerException {
		log.log(Level.SEVERE, exception.getMessage());
	}

	public void warning(TransformerException exception)
			throws TransformerException {
		log.log(Level.WARNING, exception.getMessage());
	}

}
