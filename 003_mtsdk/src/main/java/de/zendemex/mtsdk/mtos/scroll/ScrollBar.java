/*
 * Draws a scroll track and a draggable scroller for one axis of a container and turns scroller
 * drags into content scrolling. Subclasses supply the axis-specific position, range, window and
 * length plus a canvas transform. All layout here is computed in a local frame where the track
 * runs along y from 0 to its length and its thickness lies along x. Each draw first advances the
 * fading alpha from the visibility rules, then paints the track and the scroller. touchesScroller
 * decides whether a touch grabs the scroller; the drag then needs one startTouch call followed by
 * updateTouch for each move.
 */
package de.zendemex.mtsdk.mtos.scroll;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.Animation;
import de.zendemex.mtsdk.mtos.ScrollBarStyle;
import de.zendemex.mtsdk.mtos.Scrollable;
import de.zendemex.mtsdk.mtos.ScrollerStyle;

import java.awt.geom.Point2D;

/**
 * Push and pop matrices must be called in subclasses!
 */
public abstract class ScrollBar
{
	public static enum Alignment
	{
		INSIDE, OUTSIDE, CENTERED
	}
	
	/**
	 * Fade timings in milliseconds, measured against System.currentTimeMillis differences in fade.
	 */
	private static final int FADE_IN_DURATION = 100;
	private static final int FADE_OUT_DURATION = 500;
	private static final int FADE_OUT_DELAY = 750;
	
	private static final Animation.EaseMethod EASE_METHOD = Animation.EaseMethod.SINE;
	
	private final Scrollable scrollable;
	protected MtScrollableContainer target;
	protected ScrollBarStyle scrollBarStyle;
	protected ScrollerStyle scrollerStyle;
	/**
	 * Current visibility from 0 to 1; it scales every drawn alpha, and at 0 the scroller cannot be
	 * grabbed.
	 */
	private double alpha = 0;
	/**
	 * Start time of the running fade, or -1 when no fade is in progress.
	 */
	private long fadeStartTime = -1;
	private long fadeDuration;
	private long fadeDelay;
	private double fadeOrigin;
	private double fadeTarget;
	/**
	 * Last touch coordinate along the track, kept so updateTouch can work with deltas.
	 */
	private double touchValue;
	/**
	 * Fixed at OUTSIDE; each subclass turns it into an offset factor for its side.
	 */
	private final Alignment alignment = Alignment.OUTSIDE;
	
	protected ScrollBar(final Scrollable theScrollable)
	{
		scrollable = theScrollable;
	}
	
	public ScrollBar setTarget(final MtScrollableContainer theTarget)
	{
		target = theTarget;
		return this;
	}
	
	public ScrollBar setScrollBarStyle(final ScrollBarStyle theStyle)
	{
		scrollBarStyle = theStyle;
		return this;
	}
	
	public ScrollBar setScrollerStyle(final ScrollerStyle theStyle)
	{
		scrollerStyle = theStyle;
		return this;
	}
	
	protected abstract void scrollBy(double amount);
	
	protected abstract double getScrollMin();
	
	protected abstract double getScrollMax();
	
	protected abstract double getScrollPos();
	
	protected abstract double getScrollWindow();
	
	protected abstract double getScrollBarLength();
	
	protected abstract boolean isScrollable();
	
	protected abstract double getAlignmentOffsetFactor(Alignment alignment);
	
	protected abstract void draw(MtCanvas g);
	
	/**
	 * return true if touch point is on the scroller and therefore captures the touch event for a scrolling gesture
	 * 
	 * @param ev the touch event
	 * @return true if the touch point lies on the scroller
	 */
	protected abstract boolean touchesScroller(final TouchEvent ev);
	
	protected void drawInternal(final MtCanvas g, final MtContainer theParent)
	{
		// Alpha is only updated from here, so fades advance only while the bar is being drawn.
		computeAlpha();
		// The parent's effective alpha multiplies the fade alpha. A fully transparent result skips
		// drawing, and blending is switched on only for partial transparency and switched off
		// again afterwards.
		final float a = (float) (theParent.getEffectiveAlpha() * alpha);
		if (a == 0)
		{
			return;
		}
		if (a != 1)
		{
			g.setBlendingEnabled(true);
			
		}
		drawScrollBar(g, getScrollBarWidth(), getScrollBarLength(), getScrollBarX(), getScrollBarY(), a);
		drawScroller(g, getScrollerWidth(), getScrollerHeight(), getScrollerX(), getScrollerY(), a);
		if (a != 1)
		{
			g.setBlendingEnabled(false);
			
		}
	}
	
	private double getScrollBarY()
	{
		return 0;
	}
	
	private double getScrollerY()
	{
		// Maps the scroll fraction onto the free track length, clamped to 0..1 so overscrolling
		// cannot push the scroller off the track. Example: min 0, max 1200 and pos 300 give 0.25;
		// with track 400 and scroller 100 the scroller sits at 0.25 * 300 = 75.
		return Math.max(0, Math.min(1, (getScrollPos() - getScrollMin()) / getScrollRange()))
				* (getScrollBarLength() - getScrollerHeight());
	}
	
	private double getScrollBarWidth()
	{
		return scrollBarStyle.getWidth();
	}
	
	private double getScrollerWidth()
	{
		// A scroller width of -1 means the scroller takes the track width.
		return scrollerStyle.getWidth() != -1 ? scrollerStyle.getWidth() : scrollBarStyle.getWidth();
	}
	
	private double getScrollerHeight()
	{
		// Scroller length is the visible share of the total content. Example: window 400, range
		// 1200 and track 400 give 400 / 1600 * 400 = 100.
		return getScrollWindow() / (getScrollWindow() + getScrollRange()) * getScrollBarLength();
	}
	
	private double getScrollerX()
	{
		// Centers the scroller across the track whether it is narrower or wider than the track.
		return getScrollBarX() + (getScrollBarWidth() - getScrollerWidth()) / 2;
	}
	
	private double getScrollBarX()
	{
		// Factor -1 places the track wholly before the anchor line, -0.5 centers it on the line,
		// and 0 places it after the line.
		return getScrollBarWidth() * getAlignmentOffsetFactor(alignment);
	}
	
	private double getScrollRange()
	{
		return getScrollMax() - getScrollMin();
	}
	
	private void computeAlpha()
	{
		double alphaTarget = alpha;
		long delay = 0;
		long duration;
		// Target is 0 when the content does not need scrolling. Otherwise it is 1, or with
		// autohide 1 only while the scrollable is active. The fade-out delay applies only when
		// leaving full visibility, so a bar caught halfway through fading in fades out at once.
		if (!isScrollable())
		{
			alphaTarget = 0;
			duration = FADE_OUT_DURATION;
		}
		else if (scrollBarStyle.isAutohide())
		{
			alphaTarget = scrollable.isActive() ? 1 : 0;
			delay = alphaTarget == 0 && alpha == 1 ? FADE_OUT_DELAY : 0;
			duration = alphaTarget == 1 ? FADE_IN_DURATION : FADE_OUT_DURATION;
			
		}
		else
		{
			alphaTarget = 1;
			duration = FADE_IN_DURATION;
		}
		// Without alwaysFade, alpha jumps straight to the target.
		if (scrollBarStyle.isAlwaysFade())
		{
			startFadingIfNecessary(alphaTarget, duration, delay);
			if (isFading())
			{
				fade();
			}
		}
		else
		{
			alpha = alphaTarget;
		}
	}
	
	private boolean isFading()
	{
		return fadeStartTime != -1;
	}
	
	private void startFadingIfNecessary(final double theAlphaTarget, final long theDuration, final long theDelay)
	{
		// A running fade is kept unless the target changed, so the per-frame call does not restart
		// it. If alpha already equals the target, any running fade is cleared.
		if (fadeStartTime == -1 || fadeTarget != theAlphaTarget)
		{
			if (alpha != theAlphaTarget)
			{
				fadeStartTime = System.currentTimeMillis();
				fadeOrigin = alpha;
				fadeTarget = theAlphaTarget;
				fadeDelay = theDelay;
				fadeDuration = theDuration;
			}
			else
			{
				fadeStartTime = -1;
			}
		}
	}
	
	private void fade()
	{
		// Progress counts from the end of the delay and is clamped at 0, so alpha stays at the
		// origin during the delay. Example: delay 750, duration 500 and 1000 ms elapsed give p =
		// 0.5.
		final float p = Math.max(0, (float) (System.currentTimeMillis() - fadeStartTime - fadeDelay) / fadeDuration);
		if (p >= 1)
		{
			// Setting the exact target and clearing the start time ends the fade.
			alpha = fadeTarget;
			fadeStartTime = -1;
			
		}
		else
		{
			alpha = (float) (fadeOrigin + (fadeTarget - fadeOrigin) * EASE_METHOD.transformPos(p));
		}
	}
	
	private void drawScrollBar(final MtCanvas g, final double theLength, final double theWidth, final double theX,
			final double theY, final float theAlpha)
	{
		g.translate((float) theX, (float)theY);
		// Track alpha is further scaled by the style alpha. The previous blending state is
		// restored so the change does not carry over to the caller.
		final boolean wasBlendingEnabled = g.isBlendingEnabled();
		final int finalAlpha = (int) (255 * scrollBarStyle.getAlpha() * theAlpha);
		if (finalAlpha < 255)
		{
			g.setBlendingEnabled(true);
		}
		g.fill(scrollBarStyle.getColor(), finalAlpha );
		g.rect(0, 0, (float)theLength, (float)theWidth);
		g.translate((float)-theX, (float)-theY);
		g.setBlendingEnabled(wasBlendingEnabled);
	}
	
	private void drawScroller(final MtCanvas g, final double theScrollerWidth, final double theScrollerHeight,
			final double theScrollerX, final double theScrollerY, final float theAlpha)
	{
		
		// This translation is not undone here, so the subclass's pushMatrix and popMatrix must
		// enclose the drawing.
		g.translate((float)theScrollerX, (float)theScrollerY);
		g.fill(scrollerStyle.getColor(), (int) (255 * scrollerStyle.getAlpha() * theAlpha));
		g.rect(0,0,(float)theScrollerWidth, (float)theScrollerHeight);
	}
	
	protected boolean touchesScroller(final Point2D.Double p)
	{
		// Expects a point already in the track's local frame and enlarges the scroller box by the
		// style's expand margin on every side.
		if (!scrollerStyle.isDraggable() || !isScrollable() || alpha == 0)
		{
			return false;
		}
		final double expand = scrollerStyle.getExpand();
		final double x = p.x - getScrollerX();
		final double y = p.y - getScrollerY();
		return x >= -expand && y >= -expand && x <= getScrollerWidth() + expand && y <= getScrollerHeight() + expand;
	}
	
	public void startTouch(final double d)
	{
		touchValue = d;
	}
	
	public void updateTouch(final double d)
	{
		// Movement is measured since the previous call, so startTouch must set the reference
		// first.
		final double dx = d - touchValue;
		touchValue = d;
		// Converts track movement into content movement. Example: bar 400, scroller 100, range
		// 1200, so a 30 px drag scrolls 30 / 300 * 1200 = 120.
		final double scrollDx = dx / (getScrollBarLength() - getScrollerHeight()) * getScrollRange();
		// A step that would pass the maximum or minimum is shortened to land exactly on that
		// bound.
		if (scrollDx > 0 && getScrollPos() + scrollDx > getScrollMax())
		{
			scrollBy(getScrollMax() - getScrollPos());
		}
		else if (scrollDx < 0 && getScrollPos() + scrollDx < getScrollMin())
		{
			scrollBy(getScrollMin() - getScrollPos());
		}
		else
		{
			scrollBy(scrollDx);
		}
	}
}
