package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;

/**
 * Interface for a class that analyzes text and splits it into token objects.
 * The tokens are requested one by one by the caller.
 * 
 */
interface Tokenizer {
	/**
	 * The token last returned by getNextToken.
	 */
	Token getCurrentToken();
	
	/**
	 * Advances and makes the returned token the current one.
	 */
	Token getNextToken() throws MtQuerySyntaxError;
}
