/*
 * Condition that holds when the named variable is absent or does not contain the compiled value as
 * a substring. With an empty compiled value it holds only for an absent variable.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariablePattern;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class NotContains extends Condition {

	private String value;
	private VariablePattern valuePattern;

	@Override
	protected boolean applies(String variable, VariableSet variables) {
		String variableValue = variables.getVariable(variable);
		if (variableValue == null) {
			return true;
		}
		return !variableValue.contains(valuePattern.compile(variables));
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		this.valuePattern = new VariablePattern(value);
	}

}
