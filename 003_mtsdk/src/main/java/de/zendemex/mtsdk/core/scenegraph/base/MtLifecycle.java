/*
 * Tracks one object's lifecycle state, starting at NONE, and moves to a new state only when that
 * state's transitionFrom accepts the current one. Otherwise it throws an unchecked exception
 * naming the object and both states.
 */
package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.scenegraph.model.MtLifecycleState;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;

public class MtLifecycle {
	private final MtObject object;

	public static class IllegalLifecycleTransition extends RuntimeException {
		private static final long serialVersionUID = 107274487231430095L;

		public IllegalLifecycleTransition(MtObject object, MtLifecycleState from, MtLifecycleState to) {
			super("Illegal lifecycle transition from " + from + " to " + to + " in " + object);
		}
	}

	private MtLifecycleState state = MtLifecycleState.NONE;

	public MtLifecycle(MtObject object) {
		this.object = object;
	}

	public void transition(MtLifecycleState state) {
		// The check runs before the assignment, so a rejected transition leaves the old state in
		// place.
		if(!state.transitionFrom(this.state))
			throw new IllegalLifecycleTransition(object, this.state, state);
		this.state = state;
	}

	public MtLifecycleState getState() {
		return state;
	}
}
