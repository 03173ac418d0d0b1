/*
 * Condition that holds when the named variable is present and contains the compiled value as a
 * substring. An absent variable fails, and an empty compiled value matches any present variable.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariablePattern;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class Contains extends Condition {

	private String value;
	private VariablePattern valuePattern;

	@Override
	protected boolean applies(String variable, VariableSet variables) {
		String variableValue = variables.getVariable(variable);
		if (variableValue == null) {
			return false;
		}
		return variableValue.contains(valuePattern.compile(variables));
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		this.valuePattern = new VariablePattern(value);
	}

}
