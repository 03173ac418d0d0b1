/*
 * Arranges its children as a wheel along one axis and converts between a scroll position and a
 * fractional slot index. calcContainerRanges lays the children end to end, with the first one
 * centered on 0. getSlotForScrollPos, getScrollPosForSlot and getSnapPosition all read those
 * boundaries, and wrap positions when looping is on. The scroll methods update scrollPosX/Y and
 * slotPos and broadcast scroll actions. Each draw rebuilds the boundaries, takes the child under
 * the rounded slot as active, sends foreground/background actions when it changes, and hands
 * layout and stacking to the current WheelDrawingMode.
 */
package de.zendemex.mtsdk.plugin.wheel;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtos.ScrollSnap;
import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

public class WheelContainer extends Container implements
		MtExtension, MtScrollableContainer, MtSwipableContainer,
		ScrollSnap.HasHorizontalSnapPositions, ScrollSnap.HasVerticalSnapPositions {
	/**
	 * Action names sent together with the affected child when that child becomes, or stops being,
	 * the active one.
	 */
	private static final String ACTION_MOVE_TO_FOREGROUND = "ACTION_MOVE_TO_FOREGROUND";
	private static final String ACTION_MOVE_TO_BACKGROUND = "ACTION_MOVE_TO_BACKGROUND";
	
	private Orientation orientation = Orientation.HORIZONTAL;
	private Alignment alignment = Alignment.CENTER;
	
	/**
	 * Total length of all children on the primary axis, the last range entry minus the first. It
	 * is refreshed on every draw and serves as the modulus for looping.
	 */
	private double contentDimension = 0;
	
	private double scrollPosX = 0;
	private double scrollPosY = 0;
	
	/**
	 * Fractional slot index: the integer part picks a child and the fraction is the offset from
	 * that child's center in child widths, so 1.25 is a quarter width past child 1's center.
	 */
	private double slotPos = 0;
	
	private MtContainer activeContainer;
	
	/**
	 * Child boundaries on the primary axis, with one more entry than there are children. Entry i
	 * is where child i starts and the last entry is where the final child ends.
	 */
	private double[] ranges;
	
	/**
	 * When true, positions wrap modulo contentDimension and the scroll minimum is unbounded; when
	 * false, they are clamped at the ends.
	 */
	private boolean looping = true;
	
	private WheelDrawingMode drawingMode = new LinearDrawingMode();
	
	public WheelContainer() {
		// The default mode is registered as an attribute object here; setWheelDrawingMode later
		// swaps it out through replaceAttributeObject.
		addAttributeObject(drawingMode);
	}
	
	@Override
	public void onDrawBeforeChildren(MtCanvas canvas) {
		super.onDrawBeforeChildren(canvas);

		// With no children there is nothing to lay out, and getChildForSlot would take a remainder
		// by zero.
		if (getChildren().size() == 0) {
			return;
		}
		
		// First draw only: picks the initial active child and tells every child whether it starts
		// in the foreground or the background, so later draws only have to report changes.
		if (activeContainer == null) {
			calcContainerRanges();
			
			findActiveContainer();
			for (MtContainer c : this.getChildrenArray()) {
				if (activeContainer == c) {
					sendMoveToForgroundMessage(c);
				} else {
					sendMoveToBackgroundMessage(c);
				}
			}
		}

		// Rebuilt on every draw, because child sizes can change between draws.
		calcContainerRanges();

		contentDimension = ranges[ranges.length-1] - ranges[0];

		// A zero total length would make moduloContentDimension divide by zero, so positioning is
		// skipped.
		if (contentDimension == 0) {
			return;
		}

		positionChildren();
	}

	/**
	 * Example: widths 100, 100 and 60 give ranges -50, 50, 150, 210, so child 0's center sits at
	 * scroll position 0 and contentDimension is 260.
	 */
	private void calcContainerRanges() {
		MtContainer[] children = getChildrenArray();
		
		if (ranges == null || children.length+1 != ranges.length) {
			ranges = new double[children.length+1];
		}

		double d = 0;
		
		if (children.length>0) {
			d = -orientation.getDimensionPrimary(children[0])/2;
			for (int i=0; i<children.length; i++) {
				ranges[i] = d;
				d += orientation.getDimensionPrimary(children[i]);
			}
		}

		// With no children, d stays 0 and the single entry is 0, so contentDimension becomes 0.
		ranges[children.length] = d;
	}
	
	/**
	 * Compares the active child before and after re-reading the slot, so the foreground/background
	 * actions go out only on a change, with the old child's action first.
	 */
	private void positionChildren() {
		MtContainer oldActiveContainer = activeContainer;
		findActiveContainer();
		
		if (activeContainer != oldActiveContainer)  {
			if (oldActiveContainer != null) {
				sendMoveToBackgroundMessage(oldActiveContainer);
			}
			sendMoveToForgroundMessage(activeContainer);
		}
		
		// Layout comes first; then the drawing order restacks the children around the same active
		// child and slot.
		drawingMode.positionChildren(this, getChildrenArray(), activeContainer, slotPos, orientation, alignment);
		
		drawingMode.getDrawingOrder().adjustFocus(this, getChildrenArray(), activeContainer, slotPos);
	}

	private void findActiveContainer() {
		slotPos = getSlotForScrollPos(orientation.getScrollPrimary(this));
		activeContainer = getChildForSlot(slotPos);
	}
	
	/**
	 * Example with 3 children: slot 2.6 rounds to 3 and wraps to 0, and slot -1.2 rounds to -1 and
	 * wraps to 2.
	 */
	public MtContainer getChildForSlot(double slot) {
		MtContainer[] children = getChildrenArray();
		// wrap the rounded slot into the index range, also for negative slots
		return children[(int) ((children.length + Math.round(slot) % children.length) % children.length)];
	}
	
	/**
	 * Inverse of getScrollPosForSlot. Example with ranges -50, 50, 150: position 75 lies in child
	 * 1's range 50..150, giving 1 + (75-100)/100 = 0.75. With looping, 275 wraps to 75 and gives
	 * the same slot.
	 */
	@Override
	public double getSlotForScrollPos(double pos) {
		if (ranges == null) {
			calcContainerRanges();
		}
		
		double actualScrollPos;
		if (!looping) {
			// Without looping, the position is clamped to between the first boundary and one unit
			// before the last boundary.
			actualScrollPos = ranges[0] + Math.max(0.0, Math.min(contentDimension-1.0, pos-ranges[0]));
		} else {
			actualScrollPos = ranges[0] + moduloContentDimension(pos-ranges[0]);
		}

		MtContainer[] children = getChildrenArray();
		for (int idx=0; idx<children.length; idx++) {
			double from = ranges[idx];
			double to   = ranges[idx+1];
			// A position on a shared boundary matches the earlier child first, so it maps to that
			// child's slot plus 0.5.
			if (actualScrollPos>=from && actualScrollPos<=to) {
				return idx + (actualScrollPos-(to+from)/2)/(to-from);
			} 
		}
		
		// Reached only when no range contains the position, for example when there are no
		// children.
		return 0;
	}

	/**
	 * Keeps the result in 0..contentDimension even for negative input: -50 with a dimension of 200
	 * gives 150.
	 */
	private double moduloContentDimension(double value) {
		double dimension = contentDimension;
		return ((value%dimension) + dimension) % dimension;
	}
	
	@Override
	public double getContentDimension() {
		return contentDimension;
	}
	
	public String getXsdFileName() {
		return "wheel";
	}

	/**
	 * Scrolling is allowed only along the wheel's own axis, whatever the content size.
	 */
	public boolean contentLargeEnoughForScrollingX() {
		return orientation == Orientation.HORIZONTAL;
	}

	public boolean contentLargeEnoughForScrollingY() {
		return orientation == Orientation.VERTICAL;
	}

	/**
	 * Scroll limits have no real upper bound; the lower bound is likewise open when looping and 0
	 * otherwise.
	 */
	public double getScrollMaxX() {
		return Double.MAX_VALUE;
	}

	public double getScrollMaxY() {
		return Double.MAX_VALUE;
	}

	public double getScrollMinX() {
		return looping ? -Double.MAX_VALUE : 0;
	}

	public double getScrollMinY() {
		return looping ? -Double.MAX_VALUE : 0;
	}

	@Override
	public double getScrollPosX() { 
		return scrollPosX;
	}

	@Override
	public double getScrollPosY() { 
		return scrollPosY;
	}

	public void setScrollPosX(double x) {
		scrollXTo(x);
	}

	public void setScrollPosY(double y) {
		scrollYTo(y);
	}

	public void overScrollXTo(double x) {
		scrollXTo(x);
	}

	public void overScrollYTo(double y) {
		scrollYTo(y);
	}

	public void scrollXBy(double dx) {
		scrollXTo(scrollPosX + dx);
	}

	@Override
	public void scrollXTo(double x) {
		if (scrollPosX != x) {
			// Without looping, x is held to 0..maxScroll, where maxScroll is the active child's
			// width times the number of children minus one. Because overscrollFunction returns 0
			// whenever looping is off, any excess is cut away completely; with 4 children of width
			// 100, x = 350 becomes 300.
			if (!looping && activeContainer != null) {
				int maxScroll = (int) Math.round((getChildren().size()-1)*activeContainer.getWidth());
				if (x>maxScroll) {
					x = maxScroll + overscrollFunction(x-maxScroll);
				}
				if (x<0) {
					x = -overscrollFunction(-x);
				}
			}
			
			scrollPosX = x;
			
			// slotPos follows only the axis the wheel turns on; scrolling the other axis just
			// stores the value and sends the action.
			if (orientation == Orientation.HORIZONTAL) {
				slotPos = getSlotForScrollPos(scrollPosX);
			}
			
			getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_HORIZONTAL", this));
		}
	}
	
	/**
	 * Returns 0 whenever looping is off, the only case in which the scroll methods call it. With
	 * looping on, it damps the excess as log(1 + o/dim) * dim and caps it at a third of the active
	 * child's primary size; dim 90 and o 90 give about 62.4, which is capped to 30.
	 */
	private double overscrollFunction(double overscroll) {
		if (!looping) {
			return 0;
		}
		
		double dim = orientation.getDimensionPrimary(activeContainer);
		
		overscroll = Math.log(1+overscroll/dim)*dim;
		overscroll = Math.min(Math.max(overscroll, -dim/3), dim/3);
		return overscroll;
	}

	public void scrollYBy(double dy) {
		scrollYTo(scrollPosY + dy);
	}

	@Override
	public void scrollYTo(double y) {
		if (scrollPosY != y) {
			// Same limit as in scrollXTo, but applied only to a vertical wheel and based on the
			// active child's primary dimension.
			if (!looping && activeContainer != null && orientation == Orientation.VERTICAL) {
				int maxScroll = (int) Math.round((getChildren().size()-1)*orientation.getDimensionPrimary(activeContainer));
				if (y>maxScroll) {
					y = maxScroll + overscrollFunction(y-maxScroll);
				}
				if (y<0) {
					y = -overscrollFunction(-y);
				}
			}
			
			scrollPosY = y;

			if (orientation == Orientation.VERTICAL) {
				slotPos = getSlotForScrollPos(scrollPosY);
			}

			getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_VERTICAL", this));
		}
	}

	public void scrollXStart() {
		getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_HORIZONTAL_START", this));
	}

	public void scrollXStartInertia(double dx) {
	}

	public void scrollXEnd() {
		getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_HORIZONTAL_END", this));
	}

	public void scrollYStart() {
		getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_VERTICAL_START", this));
	}

	public void scrollYStartInertia(double dy) {
	}

	public void scrollYEnd() {
		getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_VERTICAL_END", this));
	}

	/**
	 * Drawing orders call this repeatedly. Each call rolls the child from its last index in the
	 * anti-focus list to the final index, so the child forced last ends up last in that list. A
	 * child that is not in the list causes an IllegalArgumentException.
	 */
	public void forceFocusTo(MtContainer c) {
		ArrayListWithAccessibleArray<MtContainer> childrenInAntiFocusOrder = getChildrenInAntiFocusOrder();
		
		int i = childrenInAntiFocusOrder.lastIndexOf(c, false);
		
		if (i == -1) {
			throw new IllegalArgumentException();
		}
		
		childrenInAntiFocusOrder.roll(i, childrenInAntiFocusOrder.size() - 1);
	}
	
	private void sendMoveToForgroundMessage(MtContainer c) {
		getProject().distributeMessage(new ActionMessage(ACTION_MOVE_TO_FOREGROUND, this, c));
	}

	private void sendMoveToBackgroundMessage(MtContainer c) {
		getProject().distributeMessage(new ActionMessage(ACTION_MOVE_TO_BACKGROUND, this, c));
	}

	public double horizontalSnapPositionFor(double v) {
		if (orientation == Orientation.HORIZONTAL) {
			return getSnapPosition(v);
		}
		return v;
	}

	public double verticalSnapPositionFor(double v) {
		if (orientation == Orientation.VERTICAL) {
			return getSnapPosition(v);
		}
		return v;
	}

	/**
	 * Moves v to the center of the child range it falls in, keeping v's loop offset. Example with
	 * ranges -50, 50, 150: v = 230 wraps to 30, which lies in child 0, so the result is 230 - 30 -
	 * 50 + 50 = 200.
	 */
	public double getSnapPosition(double v) {
		if (ranges == null) {
			calcContainerRanges();
		}
		double actual = ranges[0] + moduloContentDimension(v-ranges[0]);

		MtContainer[] children = getChildrenArray();
		for (int idx=0; idx<children.length; idx++) {
			double from = ranges[idx];
			double to   = ranges[idx+1];
			if (actual>=from && actual<=to) {
				return v-actual+from+(to-from)/2;
			}
			
		}
		
		return v;
	}

	
	public WheelDrawingMode getWheelDrawingMode() {
		return drawingMode;
	}
	
	public void setWheelDrawingMode(WheelDrawingMode drawingMode) {
		// The old mode has to be read from the field before the field is overwritten.
		replaceAttributeObject(this.drawingMode, drawingMode);
		this.drawingMode = drawingMode;
	}
	
	@Override
	public double getScrollPosForSlot(double slotPos) {
		if (ranges == null) {
			calcContainerRanges();
		}

		MtContainer[] children = getChildrenArray();
		double roundedSlotPos = Math.round(slotPos);
		// fract lies in 0..1 and gives how far into the slot's range the position sits; 0.5 is the
		// center.
		double fract = 0.5 + slotPos - roundedSlotPos;
		int slot;
		if (!looping) {
			slot = Math.max(0, Math.min(children.length-1, (int) roundedSlotPos));
		} else {
			slot = (children.length + (int) roundedSlotPos % children.length) % children.length;
		}
		return ranges[slot] + fract * (ranges[slot+1]-ranges[slot]);
	}
	
	/**
	 * Equal values return early, so WheelSyncFrom does not re-scroll on every frame while its
	 * target stays still.
	 */
	public void setSlotPos(double slotPos) {
		if (this.slotPos == slotPos) {
			return;
		}
		this.slotPos = slotPos;
		
		orientation.setScrollPrimary(this, getScrollPosForSlot(slotPos));
	}
	
	@Override
	public double getSlotPos() {
		return slotPos;
	}
	
	@Override
	public Orientation getOrientation() {
		return orientation;	
	}
	
	/**
	 * Takes effect at the next draw, when the ranges are rebuilt along the new axis.
	 */
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public Alignment getAlignment() {
		return alignment;
	}
	
	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public MtContainer getActiveContainer() {
		return activeContainer;
	}
	
	public boolean isLooping() {
		return looping;
	}
	
	public void setLooping(boolean looping) {
		this.looping = looping;
	}
}
