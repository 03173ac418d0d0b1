/*
 * Stand-in for Android's android.icu.text.ArabicShaping (not served outside Android): the members
 * the typography Bidifiers call, handed on to ICU4J's com.ibm.icu.text.ArabicShaping, with the
 * checked ArabicShapingException rethrown unchecked.
 */
package android.icu.text;

import com.ibm.icu.text.ArabicShapingException;

public class ArabicShaping {

	public static final int LETTERS_SHAPE = com.ibm.icu.text.ArabicShaping.LETTERS_SHAPE;
	public static final int TEXT_DIRECTION_LOGICAL = com.ibm.icu.text.ArabicShaping.TEXT_DIRECTION_LOGICAL;
	public static final int LENGTH_GROW_SHRINK = com.ibm.icu.text.ArabicShaping.LENGTH_GROW_SHRINK;

	private final com.ibm.icu.text.ArabicShaping shaping;

	public ArabicShaping(int options) {
		shaping = new com.ibm.icu.text.ArabicShaping(options);
	}

	/**
	 * @throws IllegalArgumentException
	 *             when ICU cannot shape the text with these options
	 */
	public String shape(String text) {
		try {
			return shaping.shape(text);
		} catch (ArabicShapingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
