/*
 * Variable action that replaces the current value with an empty string, whatever it held.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class Clear extends VariableAction {

	@Override
	String apply(final String value, final VariableSet variables) {
		return "";
	}

}
