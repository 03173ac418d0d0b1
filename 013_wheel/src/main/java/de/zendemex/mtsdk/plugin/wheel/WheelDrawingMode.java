/*
 * Base for pluggable wheel layouts: WheelContainer calls positionChildren on each draw and then
 * uses getDrawingOrder to restack the children.
 */
package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

public abstract class WheelDrawingMode extends MtAttributeObjectBase implements MtExtension, MtScriptable {
	public abstract void positionChildren(WheelContainer wheel, MtContainer[] children, MtContainer activeContainer, double slotPos, Orientation orientation, Alignment alignment);

	public abstract WheelDrawingOrder getDrawingOrder();

	public static MtContainer getChild(MtContainer[] children, int idx) {
		return children[normalizeIndex(children, idx)];
	}

	/**
	 * Wraps any index, negative ones included, into the array: with 5 children, -7 becomes -2 and
	 * then 3.
	 */
	public static int normalizeIndex(MtContainer[] children, int idx) {
		idx %= children.length;
		if (idx<0) {
			idx = (children.length + idx)%children.length;
		}
		return idx;
	}

	public String getXsdFileName() {
		return "wheel";
	}

	public String getScopeName() {
		return "drawingMode";
	}
}
