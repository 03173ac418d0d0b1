/*
 * Variable action that deletes every match of the compiled value, read as a regular expression,
 * from the current value: "a1b2" with "\d" gives "ab". A null value stays null.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariablePattern;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class Remove extends VariableAction {

	private String value;
	private VariablePattern valuePattern;

	public Remove() {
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
		if (value == null) {
			return null;
		}
		return value.replaceAll(valuePattern.compile(variables), "");
	}

}
