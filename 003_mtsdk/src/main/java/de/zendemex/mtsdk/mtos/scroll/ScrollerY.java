/*
 * Binds the generic scroller to the vertical axis: each hook forwards to the target's Y-axis
 * counterpart, and snapping asks the scroll snap for a Y position.
 */
package de.zendemex.mtsdk.mtos.scroll;

import de.zendemex.mtsdk.mtos.ScrollSnap;

public class ScrollerY extends Scroller {
    
    @Override
    protected double getScrollPos() {
        return getTarget().getScrollPosY();
    }
    
    @Override
    protected double getScrollMin() {
        return getTarget().getScrollMinY();
    }
    
    @Override
    protected double getScrollMax() {
        return getTarget().getScrollMaxY();
    }
    
    @Override
    protected void overScrollTo(double dy) {
        getTarget().overScrollYTo(dy);
    }
    
    @Override
    protected void scrollBy(double dy) {
        getTarget().scrollYBy(dy);
    }
    
    @Override
    protected double getSnapPos(MtScrollableContainer container, ScrollSnap scrollSnap, double touchDy) {
        // The value passed in is a position, not a step: Scroller's private getSnapPos hands it
        // the current or predicted scroll position.
        return scrollSnap.snapY(container, touchDy);
    }
    
    @Override
    protected void scrollEnd() {
        getTarget().scrollYEnd();
    }
    
    @Override
    protected void scrollStart() {
        getTarget().scrollYStart();
    }
    
    @Override
    protected void scrollStartInertia(double dy) {
        getTarget().scrollYStartInertia(dy);
    }
}
