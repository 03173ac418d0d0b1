/*
 * An identifier token keeps its raw text. As a direct selector, it becomes a type selector that
 * compares against the container's simple class name. After another selector, it starts a
 * descendant combination.
 */
package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;

/**
 * Token implementation for {@link TokenType#ID IDs}
 */
final class IDTokenImpl implements Token {
	private final String text;

	IDTokenImpl(String text) { this.text = text; }

	@Override
	public TokenType getType() { return TokenType.ID; }

	@Override
	public String getText() { return text; }

	@Override
	public boolean isListSep() { return false; }

	@Override
	public boolean isEnd() { return false; }

	@Override
	public Selector parseAfterSimpleSelector(final Tokenizer tokenizer, final Selector sel)
	throws MtQuerySyntaxError {
		// The current token is parsed as a required direct selector and becomes the right side,
		// with sel as the ancestor.
		return NonTerminalSymbols.CHILDREN_SELECTOR.parse(sel, tokenizer.getCurrentToken()
				.parseAsDirectSelector(tokenizer, true), null);
	}

	@Override
	public Selector parseAsDirectSelector(Tokenizer tokenizer, boolean required) throws MtQuerySyntaxError {
		// This uses the tokenizer's current token text, not this instance's text.
		return NonTerminalSymbols.TYPE_SELECTOR.parse(null, null, tokenizer.getCurrentToken());
	}
}
