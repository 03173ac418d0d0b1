package de.zendemex.mtide.template.util;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Utility class for collecting and managing errors and warnings from XML
 * validation. An instance can be added as a listener for XML errors to
 * store validation results for later use.
 *
 */
public class ErrorCounterHandler implements ErrorHandler {
    
	/**
	 * Both lists grow until reset() is called, and nothing is deduplicated.
	 */
	private List<SAXParseException> errorExceptions;
	private List<SAXParseException> warningExceptions;
        
	/** 
         * Creates a new empty counter.
         */
	public ErrorCounterHandler() {
		errorExceptions = new LinkedList<SAXParseException>();
		warningExceptions = new LinkedList<SAXParseException>();
	}

	
	/**
	 * Nothing is rethrown, so the parser can carry on after a recoverable error and one run can
	 * collect several.
	 */
	public void error(SAXParseException exception) throws SAXParseException {
		errorExceptions.add(exception);
	}

	/**
	 * Fatal errors go into the same list as ordinary errors, so getNumErrors() counts both.
	 */
	public void fatalError(SAXParseException exception) throws SAXParseException {
		errorExceptions.add(exception);
	}

	public void warning(SAXParseException exception) throws SAXParseException {
		warningExceptions.add(exception);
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
	public List<SAXParseException> getErrorExceptions() {
		// This is the live internal list, not a copy. reset() empties a list obtained earlier, and
		// changes made through it alter the counts.
		return errorExceptions;
	}
        
        /** 
         * Returns a list with the (recoverable) warnings exception objects.
         * @return the list of warning exceptions
         */
	public List<SAXParseException> getWarningExceptions() {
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
         * Errors come first, then warnings, joined with no separator. An empty string means
         * nothing was reported.
         */
        public String getErrorString() {
            StringBuffer b = new StringBuffer();
            
            for(SAXParseException e : errorExceptions) {
                b.append(e.toString());
            }
            for(SAXParseException e : warningExceptions) {
                b.append(e.toString());
            }
            
            return b.toString();
        }
}
