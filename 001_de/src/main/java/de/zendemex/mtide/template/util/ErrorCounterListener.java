package de.zendemex.mtide.template.util;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * Utility class for collecting and managing errors and warnings from
 * XML transformation. An instance can be added as a listener for
 * warnings and (recoverable) errors to store transformation results
 * for later use.
 * 
 */
public class ErrorCounterListener implements ErrorListener {
	
	/**
	 * This stays null with the no-argument constructor, and every handler checks for that before
	 * logging.
	 */
	private Logger log = null;
	private List<TransformerException> errorExceptions;
	private List<TransformerException> warningExceptions;
	
	/** 
	 * Creates a new empty counter. Messages are not forwarded to a
	 * logger.
	 */
	public ErrorCounterListener() {
		errorExceptions = new LinkedList<TransformerException>();
		warningExceptions = new LinkedList<TransformerException>();
	}
	
	/** 
	 * Creates a new empty counter. Messages are forwarded to a
	 * logger.
	 * @param log the logger
	 */
	public ErrorCounterListener(Logger log) {
		this.log = log;
		errorExceptions = new LinkedList<TransformerException>();
		warningExceptions = new LinkedList<TransformerException>();
	}

	/**
	 * Recoverable errors are logged at WARNING level, the same as warnings. Only the message is
	 * logged, not the location.
	 */
	public void error(TransformerException exception)
			throws TransformerException {
		errorExceptions.add(exception);
		if (log != null) {
			log.warning(exception.getMessage());
		}
	}

	/**
	 * Nothing is rethrown, so whether the transformation stops is left to the transformer. Fatal
	 * errors are counted together with ordinary errors.
	 */
	public void fatalError(TransformerException exception)
			throws TransformerException {
		errorExceptions.add(exception);
		if (log != null) {
			log.severe(exception.getMessage());
		}
	}

	public void warning(TransformerException exception)
			throws TransformerException {
		warningExceptions.add(exception);
		if (log != null) {
			log.warning(exception.getMessage());
		}
	}
	
	/** 
	 * Returns the number of warnings reported so far.
	 * @return the number of warnings
	 */
	public int getNumWarnings() {
		return warningExceptions.size();
	}
	
	/** 
	 * Returns the number of errors reported so far.
	 * @return the number of errors
	 */
	public int getNumErrors() {
		return errorExceptions.size();
	}
	
	/** 
	 * Returns a list with the (recoverable) error exception objects.
	 * @return the list of error exceptions
	 */
	public List<TransformerException> getErrorExceptions() {
		// This is the live internal list, not a copy, so reset() also empties lists obtained
		// earlier.
		return errorExceptions;
	}
	
	/** 
	 * Returns a list with the (recoverable) warnings exception objects.
	 * @return the list of warning exceptions
	 */
	public List<TransformerException> getWarningExceptions() {
		return warningExceptions;
	}
	
	/**
	 * Clears all errors and warnings.
	 */
	public void reset() {
	    errorExceptions.clear();
		warningExceptions.clear();                 
	}
	
	/**
	 * Returns a string representation of the errors that have
	 * occurred, if any.
	 * @return the summarized error string or an empty string
	 */
	public String getErrorString() {
	    StringBuffer b = new StringBuffer();
	    
	    // Errors come first, then warnings, concatenated with no separator.
	    for(TransformerException e : errorExceptions) {
	        b.append(e.toString());
	    }
	    for(TransformerException e : warningExceptions) {
	        b.append(e.toString());
	    }
	    
	    return b.toString();
	}

}
