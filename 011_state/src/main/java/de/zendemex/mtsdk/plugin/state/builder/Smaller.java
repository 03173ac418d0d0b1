/*
 * Condition that parses the named variable as a double and holds when it is below the integer
 * value, so "2.5" against 3 holds. An absent or empty variable fails, and text that cannot be
 * parsed logs a warning and fails.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

import java.util.logging.Logger;

public class Smaller extends Condition {

	private static final Logger log = Logger.getLogger(Smaller.class.getSimpleName());

	private int value;

	@Override
	protected boolean applies(String variable, VariableSet variables) {
		String variableValue = variables.getVariable(variable);
		if (variableValue == null || variableValue.isEmpty()) {
			return false;
		}
		try {
			return Double.parseDouble(variableValue) < value;
		} catch (NumberFormatException e) {
			log.warning("Unable to convert '" + variableValue + "' to a number");
		}
		return false;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
