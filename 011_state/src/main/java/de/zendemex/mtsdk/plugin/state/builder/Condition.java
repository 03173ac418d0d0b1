/*
 * Base of builder conditions. apply asks the subclass whether the named variable passes and, if
 * so, runs its own child actions in stored order. If the test fails and an Else has registered
 * after it, the Else's child actions run instead. Child actions are kept as attribute objects of
 * type Action.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public abstract class Condition extends Action {
	
	private String variable;
	private Else elseCondition;

	@Override
	public final void apply(VariableSet variables) {
		if (applies(variable, variables)) {
			for (Action a: getActions()) {
				a.apply(variables);
			}
		} else if (elseCondition != null) {
			for (Action a: elseCondition.getActions()) {
				a.apply(variables);
			}
		}
	}

	protected abstract boolean applies(final String variable, final VariableSet variables);
	
	/**
	 * Called by the following Else during its init; a later call replaces the earlier
	 * registration.
	 */
	void registerElse(final Else elseCondition) {
		this.elseCondition = elseCondition;
	}
	
	public void addAction(final Action action) {
		addAttributeObject(action);
	}

	public void removeAction(final Action action) {
		removeAttributeObject(action);
	}
	
	public Action[] getActions() {
		return getAttributeObjects(Action.class);
	}

	public String getVariable() {
		return variable;
	}

	public void setVariable(final String variable) {
		this.variable = variable;
	}

	@Override
	public String getXsdFileName() {
		return "builder";
	}
	
}
