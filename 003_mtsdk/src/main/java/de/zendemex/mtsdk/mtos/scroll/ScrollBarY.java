/*
 * Vertical scroll bar: ScrollBar's local layout already runs along y, so each Position only shifts
 * the frame sideways to the left or right edge. Scroll values and scrolling use the target's Y
 * axis. Touch points get the opposite shift so they land in the same frame the bar is drawn in.
 */
package de.zendemex.mtsdk.mtos.scroll;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.ScrollBarStyle;
import de.zendemex.mtsdk.mtos.Scrollable;

import java.awt.geom.Point2D;

public class ScrollBarY extends ScrollBar
{
	public static enum Position
	{
		Left
		{
			@Override
			protected void transform(MtContainer target,
					MtCanvas g, ScrollBarStyle theScrollBarStyle)
			{
				// Shifts left by the margin; no rotation is needed.
				g.translate((float) -theScrollBarStyle.getMargin(), 0);
			}
			
			@Override
			protected void transform(MtContainer target, Point2D.Double p, ScrollBarStyle theScrollBarStyle)
			{
				// Subtracting the negative margin reverses the leftward canvas shift.
				p.x -= (-theScrollBarStyle.getMargin());
			}
			
			@Override
			protected double getAlignmentOffsetFactor(Alignment theAlignment)
			{
				// OUTSIDE uses -1 to put the track wholly left of the anchor line, and 0 lays it
				// rightward into the container.
				if (theAlignment == Alignment.OUTSIDE) {
					
					return -1;
					
				} 
				else if (theAlignment == Alignment.CENTERED) {
					
					return -.5;
				}
				return 0;
			}
		},
		Right
		{
			@Override
			protected void transform(MtContainer target,
					MtCanvas g, ScrollBarStyle theScrollBarStyle)
			{
				// Shifts to the right edge plus the margin.
				g.translate( (float) (target.getWidth() + theScrollBarStyle.getMargin()), 0);
			}
			
			@Override
			protected void transform(MtContainer target, Point2D.Double p, ScrollBarStyle theScrollBarStyle)
			{
				p.x -= (target.getWidth() + theScrollBarStyle.getMargin());
			}
			
			@Override
			protected double getAlignmentOffsetFactor(Alignment theAlignment)
			{
				// INSIDE uses -1 to pull the track left of the anchor line into the container, and
				// OUTSIDE's 0 extends it rightward.
				if (theAlignment == Alignment.INSIDE) {
					
					return -1;
					
				} 
				else if (theAlignment == Alignment.CENTERED) {
					
					return -.5;
				}
				return 0;
			}
		};
		protected abstract void transform(MtContainer target,
				MtCanvas g, ScrollBarStyle theScrollBarStyle);
		
		protected abstract void transform(MtContainer target, Point2D.Double p, ScrollBarStyle theScrollBarStyle);
		
		protected abstract double getAlignmentOffsetFactor(Alignment theAlignment);
	}
	
	/**
	 * Defaults to Right.
	 */
	private Position position = Position.Right;
	
	public ScrollBarY(Scrollable theScrollable)
	{
		super(theScrollable);
	}
	
	public void draw(MtCanvas g)
	{
		g.pushMatrix();
		try {
			// The shift sits between push and pop because drawInternal leaves its last translation
			// on the matrix.
			position.transform(target, g, scrollBarStyle);
			drawInternal(g, target);
			
		} finally {
			g.popMatrix();
		}
	}
	
	public boolean touchesScroller(final TouchEvent ev)
	{
		final Point2D.Double p = new Point2D.Double(ev.x, ev.y);
		// Converts the touch into the target's frame, then applies the side's shift before the
		// shared hit test.
		ContainerUtils.globalToLocalInplace(target, p);
		position.transform(target, p, scrollBarStyle);
		return super.touchesScroller(p);
	}
	
	public ScrollBarY setPosition(Position thePosition)
	{
		position = thePosition;
		return this;
	}
	
	public void scrollBy(double theAmount)
	{
		// During a scroller drag the amount arrives already shortened by updateTouch so it stays
		// within the minimum and maximum.
		target.scrollYBy(theAmount);
	}
	
	@Override
	protected double getScrollMin()
	{
		return target.getScrollMinY();
	}
	
	@Override
	protected double getScrollMax()
	{
		return target.getScrollMaxY();
	}
	
	@Override
	protected double getScrollPos()
	{
		return target.getScrollPosY();
	}
	
	@Override
	protected double getScrollWindow()
	{
		// Window and track length are both the target height, so the scroller length reflects the
		// visible share of the content.
		return target.getHeight();
	}
	
	@Override
	protected double getScrollBarLength()
	{
		return target.getHeight();
	}
	
	@Override
	protected boolean isScrollable()
	{
		return target.contentLargeEnoughForScrollingY();
	}
	
	@Override
	protected double getAlignmentOffsetFactor(Alignment theAlignment)
	{
		return position.getAlignmentOffsetFactor(theAlignment);
	}
}
