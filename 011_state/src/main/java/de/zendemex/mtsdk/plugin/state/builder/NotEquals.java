/*
 * Negation of Equals: it holds when the named variable differs from the compiled value. For an
 * absent variable it holds only when the compiled value is non-empty, so absent with "x" holds and
 * absent with "" does not.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariablePattern;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class NotEquals extends Condition {

	private String value;
	private VariablePattern valuePattern;

	@Override
	protected boolean applies(String variable, VariableSet variables) {
		String variableValue = variables.getVariable(variable);
		String value = valuePattern.compile(variables);
		if (variableValue == null) {
			return !value.isEmpty();
		}
		return !variableValue.equals(value);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		this.valuePattern = new VariablePattern(value);
	}

}
