/*
 * Implements a scrollable container by routing every added child into an inner content container
 * nested in a private mask container; scrolling shifts the content by the negative scroll
 * position. The mask measures the content's bounding box from its visible children after each
 * transform and each child addition. It then clamps the scroll position to the new range, masks
 * only when content overflows, and broadcasts scroll and size-change messages through the project.
 * A Scrollable gesture added in the constructor holds all scroll bar and scroller settings, and
 * the public accessors delegate to it. A Draggable gesture, when present, may drag with one finger
 * only while nothing can scroll.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;

public class ScrollContainer extends Container implements MtScrollableContainer {
	
	/**
	 * onAddChild and getChildrenArray dereference the mask, and field initializers run before the
	 * constructor body adds it.
	 */
	private final Mask mask = new Mask(); // wichtig: VOR allen Businessmethoden initialisieren
	
	/**
	 * Set only when a Draggable gesture is added and cleared again when that gesture is removed.
	 */
	private Draggable draggable = null;
	/**
	 * The scroll bar and scroller accessors dereference this, so they need a Scrollable gesture to
	 * be attached.
	 */
	protected Scrollable scrollable;
	
	// ===================================================================================================================================================
	// M I S C
	// ===================================================================================================================================================
	public ScrollContainer() {
		// FACTORY INITIALIZATION
		// ---------------------------------------------------------------------------------------------
		super.addChild(mask);
		// Content is added to the mask only after the mask itself is a child, for the reason given
		// at initContent.
		mask.initContent();
		
		// GESTURE INITIALIZATION
		// ---------------------------------------------------------------------------------------------
		addMtGesture(new Scrollable());
	}

	// ===================================================================================================================================================
	// G E S T U R E
	// ===================================================================================================================================================
	@Override
	public void addMtGesture(MtGesture gesture) {
		// Gestures are cached before delegating to super so later permission and setting calls can
		// reach them. A newly added Scrollable has its own scroller expand value applied back to
		// it through setScrollerExpand.
		if (gesture instanceof Draggable) {
			this.draggable = (Draggable) gesture;
			this.updateDragableOneFingerPermission();
		} else if (gesture instanceof Scrollable) {
			this.scrollable = (Scrollable) gesture;
			setScrollerExpand(scrollable.getScrollerExpand());
		}
		super.addMtGesture(gesture);
	}
	
	@Override
	public void removeMtGesture(MtGesture gesture) {
		super.removeMtGesture(gesture);
		// Fields are cleared only when the removed gesture is the cached instance; removing any
		// other gesture leaves them untouched.
		if (gesture == draggable) {
			draggable = null;
		} else if (gesture == scrollable) {
			scrollable = null;
		}
	}
	
	// ===================================================================================================================================================
	// C O N D I T I O N
	// ===================================================================================================================================================
	protected final void updateDragableOneFingerPermission() {
		// No draggable set up yet?
		if (draggable != null) {
			// Only allow one-finger-dragging if no content scrolling is possible
			draggable.setAllowOneFinger(!contentLargeEnoughForScrolling());
		}
	}
	
	/**
	 * True when either axis overflows by more than one unit, per the X and Y checks below.
	 */
	protected boolean contentLargeEnoughForScrolling() {
		return contentLargeEnoughForScrollingX() || contentLargeEnoughForScrollingY();
	}
	
	// ===================================================================================================================================================
	// A D D S   C H I L D   A S   C H I L D   O F   M A S K
	// ===================================================================================================================================================
	@Override
	public void onAddChild(MtContainer child) {
		// Super runs first for every child, the mask included; every other child is forwarded to
		// the mask, which forwards it on to content.
		super.onAddChild(child);
		if (child != mask) {
			// Add all others to content
			mask.addChild(child);
		}
	}
	
	@Override
	public MtContainer[] getChildrenArray() {
		// Reports content's children instead of this container's own, so callers see the children
		// they added and not the mask.
		return mask.content.getChildrenArray();
	}
	
	// ===================================================================================================================================================
	// M A S K
	// ===================================================================================================================================================
	private class Mask extends Container {
		
		/**
		 * -1.0 marks a size not yet measured, and the content getters measure lazily when they see
		 * it. Measured sizes are never negative because the bounding box starts at 0.
		 */
		private double contentWidth = -1.0;
		private double contentHeight = -1.0;
		
		/**
		 * Holds the actual children and is shifted to scroll; it also borrows the outer id.
		 */
		Container content = new Container() {
			@Override
			public String getId() {
				// Delegate id of parent since it is needed for init of factory
				return ScrollContainer.this.getId();
			}
		};

		// This has to prevent NPE since super constructor needs
		// getId() method which itself needs this initialization
		// but is also called in
		// addChildInternal -> super.onAddChild(child) -> [...] -> this.getId()
		// This means: initialize content after constructor returned
		// and NOT within MtAttributeObjectBase.initContent()
		private void initContent() {
			// The onAddChild override below recognizes content and does not forward it into
			// itself.
			super.addChild(content);
		}
		
		// ===========================================================================================================
		// M I S C
		// ===========================================================================================================
		@Override
		protected void onAfterTransform(MtCanvas transform) {
			// After each transform the bounding box is remeasured, and masking turns on only when
			// some axis can scroll, so content that fits is not clipped.
			super.onAfterTransform(transform);
			updateContentBB();
			Mask.this.setMasking(ScrollContainer.this.contentLargeEnoughForScrolling());
		}
		
		// ===========================================================================================================
		// M y s e l f   S c r o l l i n g
		// ===========================================================================================================
		@Override
		public String getId() {
			return ScrollContainer.this.getId();
		}
		
		@Override
		public double getHeight() {
			return ScrollContainer.this.getHeight();
		}
		
		@Override
		public double getWidth() {
			return ScrollContainer.this.getWidth();
		}
		
		double getScrollMaxX() {
			// With the minimum fixed at 0, the maximum equals the range: content 500 wide in a
			// 300-wide container gives 200, and content narrower than the container gives 0.
			return getScrollMinX() + getScrollRangeX();
		}
		
		double getScrollRangeX() {
		    return Math.max(0.0, getContentWidth() - mask.getWidth());
		}
		
		double getScrollMinX() {
		    return 0.0d;
		}
		
		void scrollXBy(double delta) {
			setScrollPosX(getScrollPosX() + delta);
		}
		
		/**
		 * The overScroll variants skip clamping, so content can move outside 0..max; the outer
		 * class guards them with the overflow check.
		 */
		void overScrollXBy(double delta) {
			setScrollPosXInternal(getScrollPosX() + delta);
		}
		
		void overScrollXTo(double x) {
			setScrollPosXInternal(x);
		}
		
		void setScrollRelPosX(double rel) {
			// Values outside 0..1 are ignored rather than clamped; 0.5 with a range of 200 scrolls
			// to 100.
			if (rel >= 0 && rel <= 1) {
				setScrollPosX(getScrollRangeX() * rel);
			}
		}
		
		/**
		 * Clamps before moving content: with a max of 200, 250 becomes 200 and -10 becomes 0.
		 */
		void setScrollPosX(final double pos) {
			double positionX = pos;
			if (positionX < getScrollMinX()) {
				positionX = getScrollMinX();
			} else if (positionX > getScrollMaxX()) {
				positionX = getScrollMaxX();
			}
			setScrollPosXInternal(positionX);
		}
		
		private void setScrollPosXInternal(double pos) {
			double oldPos = content.getPosX();
			// Content moves opposite to the scroll position, so scrolling to 80 puts content at x
			// = -80. A message goes out only if the position changed and the mask belongs to a
			// project.
			content.setPosX(-pos);
			if (oldPos != content.getPosX() && null != getProject()) {
				getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_HORIZONTAL", ScrollContainer.this));
			}
		}
		
		double getScrollPosX() {
		    return -content.getPosX();
		}
		
		double getScrollRelPosX() {
			// Returns 0 when the X overflow is at most one unit, which also avoids dividing by a
			// zero range.
			if (!ScrollContainer.this.contentLargeEnoughForScrollingX()) {
				return 0d;
			}
			// Position 50 with a range of 200 gives 0.25; overscrolled positions give values below
			// 0 or above 1.
			return (getScrollPosX() - getScrollMinX()) / getScrollRangeX();
		}
		
		double getScrollMaxY() {
			return getScrollMinY() + getScrollRangeY();
		}
		
		double getScrollRangeY() {
		    return Math.max(0.0, getContentHeight() - mask.getHeight());
		}
		
		double getScrollMinY() {
		    return 0d;
		}
		
		void scrollYBy(double delta) {
			setScrollPosY(getScrollPosY() + delta);
		}
		
		void overScrollYBy(double delta) {
			setScrollPosYInternal(getScrollPosY() + delta);
		}
		
		void overScrollYTo(double y) {
			setScrollPosYInternal(y);
		}
		
		void setScrollRelPosY(double rel) {
			if (rel >= 0 && rel <= 1) {
				setScrollPosY(getScrollRangeY() * rel);
			}
		}
		
		/**
		 * Same clamping to 0..max as the X axis, applied to the vertical position.
		 */
		void setScrollPosY(double pos) {
			double positionY = pos;
			if (positionY < getScrollMinY()) {
				positionY = getScrollMinY();
			} else if (positionY > getScrollMaxY()) {
				positionY = getScrollMaxY();
			}
			setScrollPosYInternal(positionY);
		}
		
		/**
		 * Mirrors the horizontal internal setter, broadcasting the vertical scroll message only on
		 * an actual change.
		 */
		void setScrollPosYInternal(double pos) {
			double oldPos = content.getPosY();
			content.setPosY(-pos);
			if (oldPos != content.getPosY() && null != getProject()) {
				getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_VERTICAL", ScrollContainer.this));
			}
		}
		
		double getScrollPosY() {
		    return -content.getPosY();
		}
		
		double getScrollRelPosY() {
			if (!ScrollContainer.this.contentLargeEnoughForScrollingY()) {
				return 0d;
			}
			return (getScrollPosY() - getScrollMinY()) / getScrollRangeY();
		}
		
		// ===========================================================================================================
		// M y s e l f   S i z e
		// ===========================================================================================================
		@Override
		protected void onAddChild(MtContainer child) {
			super.onAddChild(child);
			
			// Content itself arrives here once from initContent and stays the mask's child; any
			// other child is handed on to content and the bounding box is remeasured at once.
			if (child != content) {
				content.addChild(child);
				updateContentBB();
			}
		}

		/**
		 * Extends from the content origin to the farthest right and bottom edges of visible
		 * children: children at x 0 and x 150, each 100 wide, give width 250. Hidden children do
		 * not count, and empty or all-hidden content measures 0 by 0.
		 */
		void updateContentBB() {
			double width = 0d;
			double height = 0d;
			// Bounding box of all visible children

			MtContainer[] children = content.getChildrenArray();
			for (MtContainer child : children) {
				if (child.isVisible()) {
					width = Math.max(width, child.getPosX() + child.getWidth());
					height = Math.max(height, child.getPosY() + child.getHeight());
				}
			}
			// Only an actual change resizes content, re-clamps the position and broadcasts;
			// shrinking content from 500 to 350 in a 300-wide view lowers the max to 50, so a
			// position of 200 snaps to 50.
			if (width != contentWidth) {
				content.setWidth(width);
				contentWidth = width;
				// Recompute scroll posX for algorithm stability
				Mask.this.setScrollPosX(Mask.this.getScrollPosX());
				if (null != project) {
					getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_WIDTH_CHANGED", ScrollContainer.this));
				}
			}
			if (height != contentHeight) {
				content.setHeight(height);
				contentHeight = height;
				// Recompute scroll posY for algorithm stability
				Mask.this.setScrollPosY(Mask.this.getScrollPosY());
				if (null != project) {
					getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_HEIGHT_CHANGED", ScrollContainer.this));
				}
			}
			// Runs on every measurement, changed or not, so the one-finger permission follows the
			// current overflow.
			ScrollContainer.this.updateDragableOneFingerPermission();
		}

		double getContentHeight() {
			// Measured only on first use; afterwards the size stored on content is returned
			// without remeasuring.
			if (contentHeight == -1.0) {
				updateContentBB();
			}
			return content.getHeight();
		}
		
		double getContentWidth() {
			if (contentWidth == -1.0) {
				updateContentBB();
			}
			return content.getWidth();
		}
	}
	
	// ===================================================================================================================================================
	// S T Y L E / S C R O L L A B L E
	// ===================================================================================================================================================
	
	// ===========================================================================================================
	// X M L   C O N F I G
	// ===========================================================================================================
	// Scrolling
	public void setDoInertia(boolean doInertia) {
		scrollable.setDoInertia(doInertia);
	}

	public boolean isDoInertia() {
		return scrollable.isDoInertia();
	}

	public void setDoOverscrolling(boolean doOverscrolling) {
		scrollable.setDoOverscrolling(doOverscrolling);
	}

	public boolean isDoOverscrolling() {
		return scrollable.isDoOverscrolling();
	}

	// ScrollBar
	public int getScrollBarColor() {
		return scrollable.getScrollBarColor();
	}
	
	public void setScrollBarColor(int color) {
		scrollable.setScrollBarColor(color);
	}

	public double getScrollBarAlpha() {
		return scrollable.getScrollBarAlpha();
	}
	
	public void setScrollBarAlpha(double alpha) {
		scrollable.setScrollBarAlpha(alpha);
	}

	public double getScrollBarWidth() {
		return scrollable.getScrollBarWidth();
	}

	public void setScrollBarWidth(double width) {
		scrollable.setScrollBarWidth(width);
	}

	public double getScrollBarMargin() {
		return scrollable.getScrollBarMargin();
	}
	
	public void setScrollBarMargin(double margin) {
		scrollable.setScrollBarMargin(margin);
	}

	public boolean isScrollBarAutohide() {
		return scrollable.isScrollBarAutohide();
	}
	
	public void setScrollBarAutohide(boolean autohide) {
		scrollable.setScrollBarAutohide(autohide);
	}
	
	// Scroller
	public void setScrollerDraggable(boolean draggable) {
		scrollable.setScrollerDraggable(draggable);
	}
	
	public boolean isScrollerDraggable() {
		return scrollable.isScrollerDraggable();
	}
	
	public int getScrollerColor() {
		return scrollable.getScrollerColor();
	}
	
	public void setScrollerColor(int color) {
		scrollable.setScrollerColor(color);
	}

	public double getScrollerAlpha() {
		return scrollable.getScrollerAlpha();
	}
	
	public void setScrollerAlpha(double alpha) {
		scrollable.setScrollerAlpha(alpha);
	}

	public double getScrollerWidth() {
		// A scroller width of -1 means unset, in which case the scroll bar width is reported
		// instead.
		return scrollable.getScrollerWidth() == -1 ? scrollable.getScrollBarWidth() : scrollable.getScrollerWidth();
	}

	public void setScrollerWidth(double width) {
		scrollable.setScrollerWidth(width);
	}
	
	public void setScrollerExpand(double expand) {
		scrollable.setScrollerExpand(expand);
	}
	
	public double getScrollerExpand() {
		return scrollable.getScrollerExpand();
	}
	
	// ===================================================================================================================================================
	// S C R O L L
	// ===================================================================================================================================================
	@Override
	public void scrollXStart() {
		// Start and end notifications are broadcast only while attached to a project; the inertia
		// callbacks below do nothing.
		if (null != getProject()) {
			getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_HORIZONTAL_START", this));
		}
	}
	
	@Override
	public void scrollXEnd() {
		if (null != getProject()) {
			getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_HORIZONTAL_END", this));
		}
	}
	
	@Override
	public void scrollYStart() {
		if (null != getProject()) {
			getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_VERTICAL_START", this));
		}
	}
	
	@Override
	public void scrollYEnd() {
		if (null != getProject()) {
			getProject().distributeMessage(new ActionMessage("ACTION_SCROLL_VERTICAL_END", this));
		}
	}
	
	@Override
	public void scrollXStartInertia(double velX) {
	}

	@Override
	public void scrollYStartInertia(double velY) {
	}
	
	// ===================================================================================================================================================
	// S C R O L L  --- M A S K   D E L E G A T E   F u n c t i o n a l
	// ===================================================================================================================================================
	@Override
	public void scrollXTo(double scrollX) {
		// Absolute scrolls always go through the mask's clamp, which yields 0 when content fits.
		// Relative and overscroll calls instead return early when their axis overflows by no more
		// than one unit.
		mask.setScrollPosX(scrollX);
	}
	
	@Override
	public void scrollXBy(double delta) {
		if (!contentLargeEnoughForScrollingX()) {
			return;
		}
		mask.scrollXBy(delta);
	}

	@Override
	public void scrollYTo(double scrollY) {
		mask.setScrollPosY(scrollY);
	}
	
	@Override
	public void scrollYBy(double delta) {
		if (!contentLargeEnoughForScrollingY()) {
			return;
		}
		mask.scrollYBy(delta);
	}
	
	/**
	 * Moves content by delta without clamping, and only when the X axis can scroll.
	 */
	void overScrollXBy(double delta) {
		if (!contentLargeEnoughForScrollingX()) {
			return;
		}
		mask.overScrollXBy(delta);
	}

	void overScrollYBy(double delta) {
		if (!contentLargeEnoughForScrollingY()) {
			return;
		}
		mask.overScrollYBy(delta);
	}
	
	@Override
	public void overScrollXTo(double x) {
		if (!contentLargeEnoughForScrollingX()) {
			return;
		}
		mask.overScrollXTo(x);
	}
	
	@Override
	public void overScrollYTo(double y) {
		if (!contentLargeEnoughForScrollingY()) {
			return;
		}
		mask.overScrollYTo(y);
	}
	
	@Override
	public boolean contentLargeEnoughForScrollingX() {
		// Overflow must exceed one unit: content 301 wide in a 300-wide container does not scroll,
		// while 301.5 does.
		return 	mask.getContentWidth()  - mask.getWidth()  > 1;
	}
	
	@Override
	public boolean contentLargeEnoughForScrollingY() {
		return 	mask.getContentHeight() - mask.getHeight() > 1;
	}
		
	// ===================================================================================================================================================
	// S I Z E  ---  überschreiben materials interface
	// ===================================================================================================================================================
	@Override
	public double getScrollMaxX() {
		// The range and position accessors below only delegate to the mask, which holds the
		// clamping and message logic.
		return mask.getScrollMaxX();
	}
	
	@Override
	public double getScrollMinX() {
	    return mask.getScrollMinX();
	}
	
	@Override
	public double getScrollPosX() {
	    return mask.getScrollPosX();
	}
	
	public void setScrollPosX(double x) {
		mask.setScrollPosX(x);
	}
	
	public void setScrollRelPosX(double rel) {
		mask.setScrollRelPosX(rel);
	}
	
	public double getScrollRelPosX() {
		return mask.getScrollRelPosX();
	}
	
	@Override
	public double getScrollMaxY() {
		return mask.getScrollMaxY();
	}
	
	@Override
	public double getScrollMinY() {
	    return mask.getScrollMinY();
	}
	
	@Override
	public double getScrollPosY() {
	    return mask.getScrollPosY();
	}
	
	public void setScrollPosY(double y) {
		mask.setScrollPosY(y);
	}
	
	public void setScrollRelPosY(double rel) {
		mask.setScrollRelPosY(rel);
	}
	
	public double getScrollRelPosY() {
		return mask.getScrollRelPosY();
	}
	
	// ===================================================================================================================================================
	// O V E R R I D E S
	// ===================================================================================================================================================
	@Override
	public void setHeight(double height) {
		// A resize changes the range, so the current position is re-clamped: content 500 high in a
		// view growing from 300 to 450 lowers the max from 200 to 50.
		super.setHeight(height);
		this.setScrollPosY(getScrollPosY());
	}
	
	@Override
	public void setWidth(double width) {
		super.setWidth(width);
		this.setScrollPosX(getScrollPosX());
	}
}
