/*
 * Stacking strategies that call forceFocusTo on the children in sequence, so the last child
 * forced, the active one, ends up last in the wheel's anti-focus list.
 */
package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public enum WheelDrawingOrder {
	LEFT_TO_RIGHT {
		@Override
		public void adjustFocus(WheelContainer wheel, MtContainer[] children, MtContainer activeContainer, int activeIdx) {
			// Covers children.length + 1 indices, so the active child is forced both first and
			// last; the children just before it in index order end up next to it.
			for (int idx = activeIdx-children.length; idx <= activeIdx; idx++) {
				wheel.forceFocusTo(getChild(children, idx));
			}
		}
	},
	
	RIGHT_TO_LEFT {
		@Override
		public void adjustFocus(WheelContainer wheel, MtContainer[] children, MtContainer activeContainer, int activeIdx) {
			for (int idx = activeIdx+children.length; idx >= activeIdx; idx--) {
				wheel.forceFocusTo(getChild(children, idx));
			}
		}
	},
	
	CENTERED {
		@Override
		public void adjustFocus(WheelContainer wheel, MtContainer[] children, MtContainer activeContainer, int activeIdx) {
			// With 5 children and active index 0, the calls go 3, 4, 2, 1, 0, so the nearest
			// neighbors on both sides end up closest to the active child. With an even count, the
			// opposite child is forced twice.
			for (int idx = activeIdx-children.length/2; idx < activeIdx; idx++) {
				wheel.forceFocusTo(getChild(children, idx));
			}
			for (int idx = activeIdx+children.length/2; idx > activeIdx; idx--) {
				wheel.forceFocusTo(getChild(children, idx));
			}
			wheel.forceFocusTo(activeContainer);
		}
	};
	
	private static MtContainer getChild(MtContainer[] children, int idx) {
		idx %= children.length;
		if (idx<0) {
			idx = (children.length + idx)%children.length;
		}
		return children[idx];
	}

	public abstract void adjustFocus(WheelContainer wheel, MtContainer[] children, MtContainer activeContainer, int activeIndex);
	/**
	 * Rounds the fractional slot to the nearest index; 2.5 becomes 3.
	 */
	public void adjustFocus(WheelContainer wheel, MtContainer[] children, MtContainer activeContainer, double slotPos) {
		adjustFocus(wheel, children, activeContainer, (int) Math.round(slotPos));
	}
}
