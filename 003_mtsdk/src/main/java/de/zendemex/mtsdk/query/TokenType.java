/*
 * Enum of the punctuation token kinds, which also serves as their Token implementation; each
 * constant overrides only the parse steps it supports. By default, parseAsDirectSelector returns
 * null or throws a syntax error when a selector is required, and parseAfterSimpleSelector throws.
 * DOT and SHARP read the following word as a class or id name. After a simple selector, DOT, SHARP
 * and ASTERISK build a CHILDREN_SELECTOR, GREATER_THAN builds a DIRECT_CHILDREN_SELECTOR and COLON
 * builds a PARENT_SELECTOR. COMMA and EOF are list separators, and only EOF also ends the list.
 */
package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;

/**
 * Types of tokens.
 * 
 */
enum TokenType implements Token {
	ID, DOT {
		@Override
		public Selector parseAsDirectSelector(Tokenizer tokenizer,
				boolean required) throws MtQuerySyntaxError {
			return NonTerminalSymbols.CLASS_SELECTOR.parse(null, null,
					tokenizer.getNextToken());
		}

		@Override
		public Selector parseAfterSimpleSelector(Tokenizer tokenizer,
				Selector sel) throws MtQuerySyntaxError {
			// getCurrentToken is this DOT itself, so the call below runs DOT's own
			// parseAsDirectSelector and reads the class name; for ".a.b" this pairs the selector
			// for a with a class selector for b.
			return NonTerminalSymbols.CHILDREN_SELECTOR.parse(sel, tokenizer
					.getCurrentToken().parseAsDirectSelector(tokenizer, true),
					null);
		}
	},
	SHARP {
		@Override
		public Selector parseAsDirectSelector(Tokenizer tokenizer,
				boolean required) throws MtQuerySyntaxError {
			return NonTerminalSymbols.ID_SELECTOR.parse(null, null,
					tokenizer.getNextToken());
		}

		@Override
		public Selector parseAfterSimpleSelector(Tokenizer tokenizer,
				Selector sel) throws MtQuerySyntaxError {
			return NonTerminalSymbols.CHILDREN_SELECTOR.parse(sel, tokenizer
					.getCurrentToken().parseAsDirectSelector(tokenizer, true),
					null);
		}
	},
	ASTERISK {
		@Override
		public Selector parseAfterSimpleSelector(Tokenizer tokenizer,
				Selector sel) throws MtQuerySyntaxError {
			return NonTerminalSymbols.CHILDREN_SELECTOR.parse(sel, null, null);
		}
	},
	GREATER_THAN {
		@Override
		public Selector parseAfterSimpleSelector(Tokenizer tokenizer,
				Selector sel) throws MtQuerySyntaxError {
			Token tok = tokenizer.getNextToken();
			// A '*' after '>' passes null as the second selector, as ASTERISK alone does; any
			// other token must parse as a direct selector, so "a > ," throws a syntax error.
			return NonTerminalSymbols.DIRECT_CHILDREN_SELECTOR
					.parse(sel, (tok.getType() == TokenType.ASTERISK) ? null
							: tok.parseAsDirectSelector(tokenizer, true), null);
		}
	},
	COLON {
		@Override
		public Selector parseAfterSimpleSelector(Tokenizer tokenizer,
				Selector sel) throws MtQuerySyntaxError {
			return NonTerminalSymbols.PARENT_SELECTOR.parse(sel, null,
					tokenizer.getNextToken());
		}
	},
	COMMA {
		@Override
		public boolean isListSep() {
			return true;
		}
	},
	EOF {
		@Override
		public boolean isListSep() {
			return true;
		}

		@Override
		public boolean isEnd() {
			return true;
		}

	};

	public TokenType getType() {
		return this;
	}

	public String getText() {
		return toString();
	}

	public Selector parseAsDirectSelector(Tokenizer tokenizer, boolean required)
			throws MtQuerySyntaxError {
		// With required false, a null result lets SelectorListSelector.parse report the token as
		// wrong.
		if (required) {
			throw new MtQuerySyntaxError("wrong token: "
					+ tokenizer.getCurrentToken() + ", expected direct selector!");
		}
		return null;
	}

	public Selector parseAfterSimpleSelector(Tokenizer tokenizer, Selector sel)
			throws MtQuerySyntaxError {
		throw new RuntimeException("BUG in QueryParser: this method should not be called on "
						+ this + "!");
	}

	public boolean isListSep() {
		return false;
	}

	public boolean isEnd() {
		return false;
	}
}
