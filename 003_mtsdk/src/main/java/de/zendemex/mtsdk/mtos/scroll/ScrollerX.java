/*
 * Binds the generic scroller to the horizontal axis: each hook forwards to the target's X-axis
 * counterpart, and snapping asks the scroll snap for an X position.
 */
package de.zendemex.mtsdk.mtos.scroll;

import de.zendemex.mtsdk.mtos.ScrollSnap;

public class ScrollerX extends Scroller {
    
    @Override
    protected double getScrollPos() {
        return getTarget().getScrollPosX();
    }
    
    @Override
    protected double getScrollMin() {
        return getTarget().getScrollMinX();
    }
    
    @Override
    protected double getScrollMax() {
        return getTarget().getScrollMaxX();
    }
    
    @Override
    protected void overScrollTo(double dx) {
        getTarget().overScrollXTo(dx);
    }
    
    @Override
    protected void scrollBy(double dx) {
        getTarget().scrollXBy(dx);
    }
    
    @Override
    protected double getSnapPos(MtScrollableContainer container, ScrollSnap scrollSnap, double touchDx) {
        // The value passed in is a position, not a step: Scroller's private getSnapPos hands it
        // the current or predicted scroll position.
        return scrollSnap.snapX(container, touchDx);
    }
    
    @Override
    protected void scrollEnd() {
        getTarget().scrollXEnd();
    }
    
    @Override
    protected void scrollStartInertia(double dx) {
        getTarget().scrollXStartInertia(dx);
    }

    @Override
    protected void scrollStart() {
        getTarget().scrollXStart();
    }
}
