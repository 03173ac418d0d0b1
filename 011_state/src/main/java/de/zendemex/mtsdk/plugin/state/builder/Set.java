/*
 * Variable action that replaces the current value with the compiled value pattern, ignoring what
 * was there before.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariablePattern;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class Set extends VariableAction {

	private String value;
	private VariablePattern valuePattern;

	public Set() {
		super();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		this.valuePattern = new VariablePattern(value);
	}
	
	@Override
	String apply(String value, VariableSet variables) {
		return valuePattern.compile(variables);
	}

}
