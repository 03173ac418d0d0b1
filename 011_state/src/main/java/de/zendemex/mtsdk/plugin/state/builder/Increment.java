/*
 * Variable action that adds the integer value to the current value, so "4" with value 2 gives "6".
 * Text that is not an integer, such as "1.5", is logged and returned unchanged.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

import java.util.logging.Logger;

public class Increment extends VariableAction {

	private static final Logger log = Logger.getLogger(Increment.class.getSimpleName());

	private int value;

	public Increment() {
		super();
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	String apply(String value, VariableSet variables) {
		try {
			// The sum uses int arithmetic and wraps on overflow.
			return String.valueOf(Integer.parseInt(value) + this.value);
		} catch (NumberFormatException e) {
			log.warning("Unable to convert '" + value + "' to a number");
			return value;
		}
	}

}
