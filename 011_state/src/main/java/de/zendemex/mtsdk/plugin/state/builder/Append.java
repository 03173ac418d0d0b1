/*
 * Variable action that appends the compiled value pattern to the current value, treating a missing
 * value as empty: "ab" with value "c" gives "abc".
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariablePattern;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class Append extends VariableAction {

	private String value;
	private VariablePattern valuePattern;

	public Append() {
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
	String apply(String value, final VariableSet variables) {
		return (value != null ? value : "") + valuePattern.compile(variables);
	}

}
