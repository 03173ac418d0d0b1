/*
 * Condition whose own test always fails. At init it finds itself among its carrier's actions and
 * registers with the Condition just before it, which then runs the Else's children whenever its
 * own test fails.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class Else extends Condition {

	@Override
	protected boolean applies(String variable, VariableSet variables) {
		return false;
	}

	@Override
	public void onInit(final MtCanvas canvas) {
		super.onInit(canvas);
		Action[] actions = carrier.getAttributeObjects(Action.class);
		for (int i = 0; i < actions.length; i++) {
			if (actions[i] != this) {
				continue;
			}
			// An Else that comes first, or that follows an action that is not a Condition, is
			// rejected.
			if (i == 0 || !(actions[i-1] instanceof Condition)) {
				throw new IllegalStateException("Else must follow a Condition!");
			}
			((Condition)actions[i-1]).registerElse(this);
			break;
		}
	}
	
	
}
