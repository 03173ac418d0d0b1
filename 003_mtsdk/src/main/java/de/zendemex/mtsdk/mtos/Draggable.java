/*
 * Drag behavior that moves its target by each drag delta and is exposed to scripts under the scope
 * name "draggable".
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;

public class Draggable extends AbstractDraggable implements MtScriptable {

	/**
	 * Copies only these five settings from the given instance.
	 */
	public Draggable(Draggable draggable) {
		setAllowOneFinger(draggable.isAllowOneFinger());
		setDoInertia(draggable.isDoInertia());
		setInertiaFriction(draggable.getInertiaFriction());
		setInertiaSpeedSmoothing(draggable.getInertiaSpeedSmoothing());
		setRestrictedToParent(draggable.isRestrictedToParent());
	}

	public Draggable() {
		super();
	}

	@Override
	protected void apply(double dx, double dy) {
		// Adds the delta to the position: (10, 20) plus (3, -5) gives (13, 15).
		target.setPosX(target.getPosX() + dx);
		target.setPosY(target.getPosY() + dy);
	}

	@Override
	public String getScopeName() {
		return "draggable";
	}
}
