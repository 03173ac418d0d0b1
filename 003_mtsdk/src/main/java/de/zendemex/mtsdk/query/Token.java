package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;

/**
 * Interface for token objects. A token represents a tiny piece of information
 * of a CSS selector query.
 * 
 */
interface Token {
	TokenType getType();

	String getText();

	Selector parseAfterSimpleSelector(Tokenizer tokenizer, Selector sel)
			throws MtQuerySyntaxError;

	/**
	 * With required true, a token that cannot start a direct selector throws instead of returning
	 * null.
	 */
	Selector parseAsDirectSelector(Tokenizer tokenizer, boolean required)
			throws MtQuerySyntaxError;

	boolean isListSep();

	boolean isEnd();
}
