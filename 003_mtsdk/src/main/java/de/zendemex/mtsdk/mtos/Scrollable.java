/*
 * Scrollable turns single-finger drags on its parent MtScrollableContainer into scrolling, by
 * handing each touch to one of three owners: the content scrollers (scrollerX, scrollerY) or the
 * horizontal or vertical scroll bar. onAttach must run first, because it binds the target that
 * nearly every other method dereferences. A new touch picks its owner. Moved touches, converted
 * into the target's coordinates, go to that owner. For content drags, the code first waits until
 * the finger has travelled past decisionDist and then chooses horizontal, vertical or free
 * scrolling. Ended or lost touches release the scrollers, and drawAfterContainer advances their
 * animation and draws both bars each frame.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;
import de.zendemex.mtsdk.mtos.scroll.ScrollBarX;
import de.zendemex.mtsdk.mtos.scroll.ScrollBarY;
import de.zendemex.mtsdk.mtos.scroll.Scroller;
import de.zendemex.mtsdk.mtos.scroll.ScrollerX;
import de.zendemex.mtsdk.mtos.scroll.ScrollerY;

import java.awt.geom.Point2D;

/**
 * A Scrollable object is an extension to a MtScrollableContainer.
 */
public class Scrollable extends AbstractGesture implements MtToBeDrawnAfterContainer, MtScriptable {

    // Ratio between the movement in both directions that decides whether a
    // touch is locked to one direction when another container masters the other
    private final static double MASTERED_DECISION_SLOPE = 1.0;
    /**
     * Default for decisionDist, measured in the target container's coordinates; a content drag
     * must move farther than this from its origin before its direction is decided.
     */
    public final static double DECISION_DIST = 20;

    protected ScrollBarStyle scrollBarStyle;
    protected ScrollerStyle scrollerStyle;
    protected ScrollFadeEffect fadeEffect;
    protected ScrollSnap scrollSnap;

    /**
     * Per-instance threshold used in handleMovedTouch; changing it affects only drags that are
     * still Undecided.
     */
    private double decisionDist = DECISION_DIST;

    /**
     * Set only in onAttach; isMastersHorizontally, doIHaveEnoughTouches and the touch handlers
     * dereference it, so they require the gesture to be attached first.
     */
    private MtScrollableContainer target;

    protected final Scroller scrollerX = new ScrollerX();
    protected final Scroller scrollerY = new ScrollerY();
    /**
     * Both bars are built in the constructor with a back reference to this gesture, before any
     * style is set, so the style setters can always forward to them.
     */
    private final ScrollBarX scrollBarX;
    private final ScrollBarY scrollBarY;

    /**
     * Receiver of the current touch, chosen anew in handleNewMasteredTouch; None means moves and
     * releases are ignored.
     */
    enum TouchOwner {
        None,
        Scrollable,
        ScrollBarX,
        ScrollBarY
    }

    /**
     * NewTouch on touch down, Undecided after the first move, then Horizontal, Vertical or Free
     * once the drag exceeds decisionDist; Horizontal blocks Y updates and Vertical blocks X
     * updates.
     */
    enum InteractionState {
        NewTouch, Undecided, Horizontal, Vertical, Free
    }

    private TouchOwner touchOwner = TouchOwner.None;
    private InteractionState interactionState;

    /**
     * Recorded at the first move rather than at touch down, so the decision distance is measured
     * from there.
     */
    private Point2D scrollOrigin;

    /**
     * Absolute time in milliseconds from System.currentTimeMillis; the default 0 means the gesture
     * is never disabled until disableForMillis is called.
     */
    private long disableUntil;

    public Scrollable() {
        scrollBarX = new ScrollBarX(this);
        scrollBarY = new ScrollBarY(this);
        setScrollBarStyle(new ScrollBarStyle());
        setScrollerStyle(new ScrollerStyle());
    }

    /**
     * Claims horizontal mastery only while the content is wide enough to scroll, so touch events
     * can offer that axis to another container otherwise.
     */
    @Override
    public boolean isMastersHorizontally() {
        return target.contentLargeEnoughForScrollingX();
    }

    @Override
    public boolean isMastersVertically() {
        return target.contentLargeEnoughForScrollingY();
    }

    /**
     * Rejects any parent that is not an MtScrollableContainer with an IllegalArgumentException;
     * otherwise binds both scrollers to the target and places the X bar at the bottom and the Y
     * bar at the right, handing them the current styles.
     */
    @Override
    public void onAttach(MtProject project, MtContainer parent) {
        super.onAttach(project, parent);
        if (parent instanceof MtScrollableContainer) {
            target = (MtScrollableContainer) parent;
            scrollerX.init(project, target);
            scrollerY.init(project, target);
            scrollBarX.setPosition(ScrollBarX.Position.Bottom).setTarget(target).setScrollBarStyle(scrollBarStyle).setScrollerStyle(scrollerStyle);
            scrollBarY.setPosition(ScrollBarY.Position.Right).setTarget(target).setScrollBarStyle(scrollBarStyle).setScrollerStyle(scrollerStyle);
        } else {
            throw new IllegalArgumentException("Can only add " + Scrollable.class.getSimpleName()
                    + " to a class implementing " + MtScrollableContainer.class.getSimpleName());
        }
    }

    @Override
    protected boolean doIHaveEnoughTouches() {
        // When the content cannot scroll on either axis, or while disabled, this returns true
        // without consulting the base check; otherwise the base class decides.
        if (target.contentLargeEnoughForScrollingX() || target.contentLargeEnoughForScrollingY()) {
            if (isDisabled()) return true;
            return super.doIHaveEnoughTouches();
        } else {
            return true;
        }
    }

    @Override
    protected void handleNewMasteredTouch(MyTouch mt) {
        // Every new touch resets the state, so a new finger always starts a fresh direction
        // decision.
        interactionState = InteractionState.NewTouch;
        // The scroll bar thumbs are tested before the content area, so a touch on a thumb goes to
        // its bar even though touchesMySource would also match it.
        if (scrollBarX.touchesScroller(mt.getTouchEvent())) {
            touchOwner = TouchOwner.ScrollBarX;
        } else if (scrollBarY.touchesScroller(mt.getTouchEvent())) {
            touchOwner = TouchOwner.ScrollBarY;
        } else if (super.touchesMySource(mt.getTouchEvent())) {
            touchOwner = TouchOwner.Scrollable;
        } else {
            touchOwner = TouchOwner.None;
        }
        long touchTime = System.currentTimeMillis();
        // Position is read from touch1 and converted into the target's own coordinates, the same
        // space the scrollers and scroll bars work in.
        Point2D curr = ContainerUtils.parentToContainer(target, touch1.getCurrentParentRelativeCoords());
        if (touchOwner == TouchOwner.Scrollable) {
            scrollerX.startTouch(curr.getX(), touchTime);
            scrollerY.startTouch(curr.getY(), touchTime);
        } else if (touchOwner == TouchOwner.ScrollBarX) {
            scrollBarX.startTouch(curr.getX());
        } else if (touchOwner == TouchOwner.ScrollBarY) {
            scrollBarY.startTouch(curr.getY());
        }
    }

    @Override
    public void handleMovedTouch(MyTouch mt) {
        // A second finger or an active disable period suspends scrolling; returning early also
        // leaves interactionState unchanged.
        if (touch2 != null || isDisabled()) return;
        boolean canScrollHorizontally = target.contentLargeEnoughForScrollingX();
        boolean canScrollVertically = target.contentLargeEnoughForScrollingY();
        if (!canScrollHorizontally && !canScrollVertically) return;
        Point2D curr = ContainerUtils.parentToContainer(target, touch1.getCurrentParentRelativeCoords());
        if (touchOwner == TouchOwner.Scrollable) {
            if (interactionState == InteractionState.NewTouch) {
                scrollOrigin = curr;
                interactionState = InteractionState.Undecided;
            }
            // Example with decisionDist 20 and origin (0,0): a move to (15,10) is about 18 away
            // and stays Undecided; a move to (25,5) is about 25.5 away, so a direction is chosen
            // with dx=25 and dy=5.
            if (interactionState == InteractionState.Undecided && curr.distance(scrollOrigin) > decisionDist) {
                double dx = Math.abs(curr.getX() - scrollOrigin.getX());
                double dy = Math.abs(curr.getY() - scrollOrigin.getY());
                // If another container masters horizontal movement and the drag is more horizontal
                // than vertical (dy < dx with slope 1), this gesture locks to Horizontal and stops
                // driving Y; X scrolling starts only if the content can scroll that way.
                if (canScrollVertically && null != mt.getTouchEvent().getHorizontalMaster() &&
                        target != mt.getTouchEvent().getHorizontalMaster() &&
                        dy < dx * MASTERED_DECISION_SLOPE) {
                    interactionState = InteractionState.Horizontal;
                    if (canScrollHorizontally) {
                        target.scrollXStart();
                    }
                } else if (canScrollHorizontally && null != mt.getTouchEvent().getVerticalMaster() &&
                        target != mt.getTouchEvent().getVerticalMaster() && dx < dy * MASTERED_DECISION_SLOPE) {
                    interactionState = InteractionState.Vertical;
                    if (canScrollVertically) {
                        target.scrollYStart();
                    }
                } else {
                    // No foreign master applies, so both scrollable axes start together.
                    interactionState = InteractionState.Free;
                    if (canScrollHorizontally) {
                        target.scrollXStart();
                    }
                    if (canScrollVertically) {
                        target.scrollYStart();
                    }
                }
            }
            long touchTime = System.currentTimeMillis();
            // While Undecided, neither axis is blocked, so both scrollers already follow the
            // finger before the decision is made.
            if (canScrollHorizontally && interactionState != InteractionState.Vertical) {
                scrollerX.updateTouch(curr.getX(), touchTime);
            }
            if (canScrollVertically && interactionState != InteractionState.Horizontal) {
                scrollerY.updateTouch(curr.getY(), touchTime);
            }
        } else if (touchOwner == TouchOwner.ScrollBarX) {
            scrollBarX.updateTouch(curr.getX());
        } else if (touchOwner == TouchOwner.ScrollBarY) {
            scrollBarY.updateTouch(curr.getY());
        }
    }

    private boolean isDisabled() {
        // Compares against the current clock on each call, so disabling ends by itself with no
        // reset step.
        return disableUntil > System.currentTimeMillis();
    }

    @Override
    protected void handleEndedTouch(MyTouch mt) {
        // The base class is notified first; the scrollers are released only for content drags,
        // because scroll bar drags never started them.
        super.handleEndedTouch(mt);
        if (touchOwner == TouchOwner.Scrollable) {
            scrollerX.releaseTouch();
            scrollerY.releaseTouch();
        }
    }

    @Override
    protected void handleLostTouch(MyTouch mt) {
        super.handleLostTouch(mt);
        if (touchOwner == TouchOwner.Scrollable) {
            scrollerX.releaseTouch();
            scrollerY.releaseTouch();
        }
    }

    @Override
    public void drawAfterContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        // The fade effect is drawn before the bars, so the bars end up on top of it.
        if (fadeEffect != null) {
            fadeEffect.drawAfterChildren(containingContainer, mtCanvas);
        }
        // Both scrollers advance with one shared timestamp, so the two axes stay in step within a
        // frame.
        long timestamp = System.currentTimeMillis();
        scrollerX.animate(timestamp);
        scrollerY.animate(timestamp);
        scrollBarX.draw(mtCanvas);
        scrollBarY.draw(mtCanvas);
    }

    /**
     * Delegates to scrollerX; together with scrollYByWithInertia it scrolls the content from code
     * rather than from touch.
     */
    public void scrollXByWithInertia(double dx) {
        scrollerX.scrollByWithInertia(dx);
    }

    public void scrollYByWithInertia(double dy) {
        scrollerY.scrollByWithInertia(dy);
    }

    public ScrollBarStyle getScrollBarStyle() {
        return scrollBarStyle;
    }

    /**
     * The old style is detached from both bars before the new one is attached. Passing null leaves
     * both bars without a style, and the scroll bar color, alpha, width, margin and autohide
     * accessors below need a non-null style.
     */
    public void setScrollBarStyle(ScrollBarStyle scrollBarStyle) {
        if (this.scrollBarStyle != null) {
            this.removeAttributeObject(this.scrollBarStyle);
            this.scrollBarX.setScrollBarStyle(null);
            this.scrollBarY.setScrollBarStyle(null);
        }
        this.scrollBarStyle = scrollBarStyle;
        if (this.scrollBarStyle != null) {
            this.addAttributeObject(this.scrollBarStyle);
            this.scrollBarX.setScrollBarStyle(scrollBarStyle);
            this.scrollBarY.setScrollBarStyle(scrollBarStyle);
        }
    }

    public ScrollerStyle getScrollerStyle() {
        return scrollerStyle;
    }

    public void setScrollerStyle(ScrollerStyle scrollerStyle) {
        if (this.scrollerStyle != null) {
            this.removeAttributeObject(this.scrollerStyle);
            this.scrollBarX.setScrollerStyle(null);
            this.scrollBarY.setScrollerStyle(null);
        }
        this.scrollerStyle = scrollerStyle;
        if (this.scrollerStyle != null) {
            this.addAttributeObject(this.scrollerStyle);
            this.scrollBarX.setScrollerStyle(scrollerStyle);
            this.scrollBarY.setScrollerStyle(scrollerStyle);
        }
    }

    public ScrollFadeEffect getScrollFadeEffect() {
        return fadeEffect;
    }

    public void setScrollFadeEffect(ScrollFadeEffect fadeEffect) {
        // Swaps the attribute registration before the field changes, so the old effect is
        // unregistered; null turns the fade off in drawAfterContainer.
        this.replaceAttributeObject(this.fadeEffect, fadeEffect);
        this.fadeEffect = fadeEffect;
    }

    public ScrollSnap getScrollSnap() {
        return scrollSnap;
    }

    /**
     * Reads the snap orientation once, at this call. For example, HORIZONTAL gives scrollerX the
     * snap and scrollerY null, and a null orientation falls to the last branch, giving both null.
     * A later setOrientation on the same ScrollSnap does not reroute it unless it is set again.
     */
    public void setScrollSnap(ScrollSnap scrollSnap) {
        if (this.scrollSnap != null) {
            this.removeAttributeObject(this.scrollSnap);
            this.scrollerX.setScrollSnap(null);
            this.scrollerY.setScrollSnap(null);
        }
        this.scrollSnap = scrollSnap;
        if (this.scrollSnap != null) {
            this.addAttributeObject(this.scrollSnap);
            ScrollSnap scrollSnapHorizontal;
            ScrollSnap scrollSnapVertical;
            if (scrollSnap.snapOrientation == ScrollSnap.SnapOrientation.BOTH) {
                scrollSnapHorizontal = scrollSnap;
                scrollSnapVertical = scrollSnap;
            } else if (scrollSnap.snapOrientation == ScrollSnap.SnapOrientation.HORIZONTAL) {
                scrollSnapHorizontal = scrollSnap;
                scrollSnapVertical = null;
            } else if (scrollSnap.snapOrientation == ScrollSnap.SnapOrientation.VERTICAL) {
                scrollSnapHorizontal = null;
                scrollSnapVertical = scrollSnap;
            } else {
                scrollSnapHorizontal = null;
                scrollSnapVertical = null;
            }
            this.scrollerX.setScrollSnap(scrollSnapHorizontal);
            this.scrollerY.setScrollSnap(scrollSnapVertical);
        }
    }

    public void setDoInertia(boolean doInertia) {
        scrollerX.setDoInertia(doInertia);
        scrollerY.setDoInertia(doInertia);
    }

    /**
     * Reports scrollerX only; setDoInertia always sets both scrollers to the same value, so they
     * agree unless changed elsewhere.
     */
    public boolean isDoInertia() {
        return scrollerX.isDoInertia();
    }

    public void setDoOverscrolling(boolean doOverscrolling) {
        scrollerX.setDoOverscrolling(doOverscrolling);
        scrollerY.setDoOverscrolling(doOverscrolling);
    }

    public boolean isDoOverscrolling() {
        return scrollerX.isDoOverscrolling();
    }

    public void setInertiaFriction(double friction) {
        scrollerX.setInertiaFriction(friction);
        scrollerY.setInertiaFriction(friction);
    }

    public double getInertiaFriction() {
        return scrollerX.getInertiaFriction();
    }


    /**
     * Lists the bar and scroller styles, in that order, through their own toString.
     */
    @Override
    protected String parametersToString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(scrollBarStyle);
        buffer.append(", ");
        buffer.append(scrollerStyle);

        return buffer.toString();
    }

    /**
     * Like the other scroll bar accessors below, this assumes scrollBarStyle is non-null.
     */
    public int getScrollBarColor() {
        return scrollBarStyle.getColor();
    }

    public void setScrollBarColor(int color) {
        scrollBarStyle.setColor(color);
    }

    public double getScrollBarAlpha() {
        return scrollBarStyle.getAlpha();
    }

    public void setScrollBarAlpha(double alpha) {
        scrollBarStyle.setAlpha(alpha);
    }

    public double getScrollBarWidth() {
        return scrollBarStyle.getWidth();
    }

    public void setScrollBarWidth(double width) {
        scrollBarStyle.setWidth(width);
    }

    public double getScrollBarMargin() {
        return scrollBarStyle.getMargin();
    }

    public void setScrollBarMargin(double margin) {
        scrollBarStyle.setMargin(margin);
    }

    public boolean isScrollBarAutohide() {
        return scrollBarStyle.isAutohide();
    }

    public void setScrollBarAutohide(boolean autohide) {
        scrollBarStyle.setAutohide(autohide);
    }

    /**
     * Like the other scroller accessors below, this assumes scrollerStyle is non-null.
     */
    public boolean isScrollerDraggable() {
        return scrollerStyle.isDraggable();
    }

    public void setScrollerDraggable(boolean draggable) {
        scrollerStyle.setDraggable(draggable);
    }

    public int getScrollerColor() {
        return scrollerStyle.getColor();
    }

    public void setScrollerColor(int color) {
        scrollerStyle.setColor(color);
    }

    public double getScrollerAlpha() {
        return scrollerStyle.getAlpha();
    }

    public void setScrollerAlpha(double alpha) {
        scrollerStyle.setAlpha(alpha);
    }

    public double getScrollerWidth() {
        return scrollerStyle.getWidth();
    }

    public double getScrollerExpand() {
        return scrollerStyle.getExpand();
    }

    public void setScrollerWidth(double width) {
        scrollerStyle.setWidth(width);
    }

    public void setScrollerExpand(double expand) {
        scrollerStyle.setExpand(expand);
    }

    /**
     * Widens the hit area to include both scroll bar thumbs, so touches on a thumb reach this
     * gesture.
     */
    @Override
    protected boolean touchesMySource(TouchEvent e) {
        return super.touchesMySource(e) || scrollBarX.touchesScroller(e) || scrollBarY.touchesScroller(e);
    }

    /**
     * True only while exactly one touch belongs to this gesture.
     */
    public boolean isActive() {
        return getMyTouchesCount() == 1;
    }

    /**
     * Example: disableForMillis(300) makes moves ignored for the next 300 ms; during that time
     * doIHaveEnoughTouches also reports true whenever the content can scroll.
     */
    public void disableForMillis(long millis) {
        this.disableUntil = System.currentTimeMillis() + millis;
    }

    @Override
    public String getScopeName() {
        return "scrollable";
    }

    public double getDecisionDist() {
        return decisionDist;
    }

    public void setDecisionDist(double decisionDist) {
        this.decisionDist = decisionDist;
    }
}
