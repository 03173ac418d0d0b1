/*
 * Horizontal scroll bar that reuses ScrollBar's vertical layout by turning the local frame a
 * quarter turn, so the track length becomes the container width. Scroll values and scrolling use
 * the target's X axis. The chosen Position puts the bar above or below the container. It applies
 * the same translation and rotation to the canvas for drawing and their inverse to touch points
 * for hit testing, so what is drawn and what is hit agree.
 */
package de.zendemex.mtsdk.mtos.scroll;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.ScrollBarStyle;
import de.zendemex.mtsdk.mtos.Scrollable;

import java.awt.geom.Point2D;

public class ScrollBarX extends ScrollBar
{
	/**
	 * Each side supplies a canvas transform, the matching inverse transform for points, and an
	 * alignment factor.
	 */
	public static enum Position
	{
		Top
		{
			@Override
			protected void transform(final MtContainer theTarget, final MtCanvas thePDescriptor,
					final ScrollBarStyle theScrollBarStyle)
			{
				// Moves to the margin above the top edge and rotates by -90 degrees, so local y
				// runs along the container's x axis.
				thePDescriptor.translate(0, (float) -theScrollBarStyle.getMargin());
				thePDescriptor.rotateDegree(-90f);
			}
			
			@Override
			protected void transform(final MtContainer theTarget, final Point2D.Double p,
					final ScrollBarStyle theScrollBarStyle)
			{
				// Undoes the translation, then maps (x, y) to (-y, x), the inverse of the
				// rotation. Example: (10, -4) becomes (4, 10).
				p.y -= (-theScrollBarStyle.getMargin());
				final double x = p.x;
				p.x = -p.y;
				p.y = x;
			}
			
			@Override
			protected double getAlignmentOffsetFactor(final Alignment theAlignment)
			{
				// After the rotation local x points upward, so -1 moves the track down into the
				// container for INSIDE, while 0 lays it upward from the anchor line.
				if (theAlignment == Alignment.INSIDE)
				{
					
					return -1;
					
				}
				else if (theAlignment == Alignment.CENTERED)
				{
					
					return -.5;
				}
				return 0;
			}
		},
		Bottom
		{
			@Override
			protected void transform(final MtContainer theTarget, final MtCanvas thePDescriptor,
					final ScrollBarStyle theScrollBarStyle)
			{
				// Moves to the margin below the bottom edge before applying the same rotation.
				thePDescriptor.translate( 0,(float) (theTarget.getHeight() + theScrollBarStyle.getMargin()));
				thePDescriptor.rotateDegree(-90f);
			}
			
			@Override
			protected void transform(final MtContainer theTarget, final Point2D.Double p,
					final ScrollBarStyle theScrollBarStyle)
			{
				p.y -= (theTarget.getHeight() + theScrollBarStyle.getMargin());
				final double x = p.x;
				p.x = -p.y;
				p.y = x;
			}
			
			@Override
			protected double getAlignmentOffsetFactor(final Alignment theAlignment)
			{
				// Local x points upward here too, so OUTSIDE uses -1 to move the track wholly
				// below the anchor line.
				if (theAlignment == Alignment.OUTSIDE)
				{
					
					return -1;
					
				}
				else if (theAlignment == Alignment.CENTERED)
				{
					return -.5;
				}
				return 0;
			}
		};
		protected abstract void transform(final MtContainer theTarget, MtCanvas thePDescriptor,
				ScrollBarStyle theScrollBarStyle);
		
		protected abstract void transform(MtContainer theTarget, Point2D.Double p, ScrollBarStyle theScrollBarStyle);
		
		protected abstract double getAlignmentOffsetFactor(Alignment theAlignment);
	}
	
	/**
	 * Defaults to Bottom.
	 */
	private Position position = Position.Bottom;
	
	public ScrollBarX(final Scrollable theScrollable)
	{
		super(theScrollable);
	}
	
	public void draw(MtCanvas g)
	{
		g.pushMatrix();
		try  {
			// The transform sits between push and pop because drawInternal leaves its last
			// translation on the matrix.
			position.transform(target, g, scrollBarStyle);
			drawInternal(g, target);
		} finally {
			g.popMatrix();
		}
	
	}
	
	public boolean touchesScroller(final TouchEvent ev)
	{
		final Point2D.Double p = new Point2D.Double(ev.x, ev.y);
		// Converts the touch from global coordinates into the target's frame, then into the
		// rotated track frame, before the shared hit test.
		ContainerUtils.globalToLocalInplace(target, p);
		position.transform(target, p, scrollBarStyle);
		return super.touchesScroller(p);
	}
	
	public ScrollBarX setPosition(final Position thePosition)
	{
		position = thePosition;
		return this;
	}
	
	public void scrollBy(double theAmount)
	{
		target.scrollXBy(theAmount);
	}
	
	@Override
	protected double getScrollMin()
	{
		return target.getScrollMinX();
	}
	
	@Override
	protected double getScrollMax()
	{
		return target.getScrollMaxX();
	}
	
	@Override
	protected double getScrollPos()
	{
		return target.getScrollPosX();
	}
	
	@Override
	protected double getScrollWindow()
	{
		// Window and track length are both the target width, so the scroller's share of the track
		// equals the visible share of the content.
		return target.getWidth();
	}
	
	@Override
	protected double getScrollBarLength()
	{
		return target.getWidth();
	}
	
	@Override
	protected boolean isScrollable()
	{
		return target.contentLargeEnoughForScrollingX();
	}
	
	@Override
	protected double getAlignmentOffsetFactor(final Alignment theAlignment)
	{
		return position.getAlignmentOffsetFactor(theAlignment);
	}
	
}
