/*
 * Applies a subclass's rule to one named variable: its current value (null when unset) and the
 * whole set go in, and the result is stored back under the same name.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public abstract class VariableAction extends Action {

    private String variable;

    @Override
    public void apply(VariableSet variables) {
        variables.setVariable(variable, apply(variables.getVariable(variable), variables));
    }

    abstract String apply(String value, VariableSet variables);

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

}
