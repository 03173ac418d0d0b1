package de.zendemex.mtsdk.core.query;

/**
 * Interface for the QueryParser objects. 
 */
public interface MtQueryParser {
	/**
	 * Compiles the query string into an MtQuery, throwing MtQuerySyntaxError when it cannot be
	 * parsed.
	 */
	MtQuery parse(String query) throws MtQuerySyntaxError;
}
