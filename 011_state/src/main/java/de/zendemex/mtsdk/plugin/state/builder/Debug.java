/*
 * Action that prints the variable set's string form to standard output when applied.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class Debug extends Action {

	@Override
	public void apply(VariableSet variables) {
		System.out.println(variables.toString());
	}

}
