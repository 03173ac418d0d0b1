package de.zendemex.mtsdk.query;

import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

/**
 * Tokenizer implementation based on a {@link StreamTokenizer}.
 * 
 */
class TokenizerImpl implements Tokenizer {

  StreamTokenizer streamTokenizer;
	Token currentToken = null;

	/** Constructs a Tokenizer for the selector text
	 * @param text
	 */
	public TokenizerImpl(String text) {
		this.streamTokenizer = new StreamTokenizer(new StringReader(text));
		streamTokenizer.resetSyntax();
		streamTokenizer.wordChars('0', '9');
		streamTokenizer.wordChars('A', 'Z');
		streamTokenizer.wordChars('a', 'z');
		streamTokenizer.wordChars('_', '_');
		streamTokenizer.wordChars('$', '$');
		streamTokenizer.wordChars('-', '-');
		streamTokenizer.whitespaceChars('\u0001', ' ');
	}

	private Token getNextTokenInternal() throws MtQuerySyntaxError {
		try {
			while (true) {
			  int tokenType = streamTokenizer.nextToken();
			  
			  // @todo I dont get the meaning of returning
			  // TokenType.EOF if an error occurs. Can't we just throw
			  // an exception?
			  switch(tokenType) {
	      case StreamTokenizer.TT_EOF:
	        return TokenType.EOF;
	      case StreamTokenizer.TT_EOL:
	        break;
	      case StreamTokenizer.TT_WORD:
	        return new IDTokenImpl(streamTokenizer.sval);
	      case (int) '>':
	        return TokenType.GREATER_THAN;
	      case (int) '#':
	        return TokenType.SHARP;
	      case (int) '.':
	        return TokenType.DOT;
	      case (int) '*':
	        return TokenType.ASTERISK;
	      case (int) ':':
	        return TokenType.COLON;
	      case (int) ',':
	        return TokenType.COMMA;
	      default:
	        throw new MtQuerySyntaxError("illegal token :" + streamTokenizer);
			  }
			}
		} catch (IOException e) {
			return TokenType.EOF;
		}
	}

	public Token getNextToken() throws MtQuerySyntaxError {
		return currentToken = getNextTokenInternal();
	}

	public Token getCurrentToken() {
		return currentToken;
	}
}
