/*
 * Turns a stream of touch positions on one axis into scrolling of a container, with rubber-band
 * overscroll past the limits, momentum after release and optional snapping. A caller calls init
 * first, then for each gesture startTouch, updateTouch for every move and releaseTouch, while
 * animate is called every frame to play out the momentum or the ease back from overscroll.
 * Subclasses map the abstract hooks onto one axis of the target container, so all state here is
 * one-dimensional. The state is kept in fields that startTouch resets.
 */
package de.zendemex.mtsdk.mtos.scroll;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.Animation;
import de.zendemex.mtsdk.mtos.ScrollSnap;

/**
 * This class handles scrolling functions for a MtScrollableContainer. It can be set to scroll horizontal or vertical.
 * 
 */
public abstract class Scroller {
    /**
     * Fraction of the per-frame step removed on each animate frame; the constructor also derives
     * inertiaDistance from it.
     */
    private static final double DEFAULT_INERTIA_FRICTION = 0.15;
    /**
     * Not final; it is read once per instance when releaseAnimationDurationMillis is initialised,
     * so changing it affects only scrollers built afterwards.
     */
    public static long DEFAULT_RELEASE_ANIMATION_DURATION_MILLIS = 600;

    private MtProject project;
    private MtScrollableContainer target;

    private boolean doInertia = true;
    private boolean doOverscrolling = true;
    private boolean isScrolling = false;
    private boolean isOverscrolling = false;

    /**
     * Unclamped position the drag would reach; updateTouch compares it with the limits to decide
     * whether to overscroll.
     */
    private double scrollTarget;
    private double touchValueStart;
    private double touchValueDist;
    private double touchValue;
    private double touchDx;
    /**
     * Smoothed step per move while touching and step per frame after release; zero means no
     * momentum is left.
     */
    private double inertiaDx;

    private long touchTime;
    private long touchTimeStart;
    private long touchDt;
    /**
     * Time span matching inertiaDx; -1 marks that no move has been sampled since startTouch, and 0
     * after an overscroll release turns off the inertia branch.
     */
    private long inertiaDt;

    private final Animation.EaseMethod releaseAnimationMethod = Animation.EaseMethod.CUBIC;
    /**
     * -1 while no ease-back animation is running.
     */
    private long releaseAnimationStartTime = -1;
    private final long releaseAnimationDurationMillis = DEFAULT_RELEASE_ANIMATION_DURATION_MILLIS;
    private double releaseAnimationStartValue, releaseAnimationTargetValue;

    private double inertiaFriction;
    /**
     * Total distance the inertia covers per unit of initial step; see setInertiaFriction.
     */
    private double inertiaDistance;

    protected abstract double getSnapPos(MtScrollableContainer container, ScrollSnap scrollSnap, double touchDx);

    protected abstract double getScrollPos();

    protected abstract double getScrollMin();

    protected abstract double getScrollMax();

    protected abstract void overScrollTo(double dx);

    protected abstract void scrollBy(double dx);

    protected abstract void scrollEnd();

    protected abstract void scrollStart();

    protected abstract void scrollStartInertia(double dx);

    private ScrollSnap scrollSnap;

    public Scroller() {
        setInertiaFriction(DEFAULT_INERTIA_FRICTION);
    }

    /**
     * Returns posX unchanged when there is no snap, otherwise the subclass's snap position clamped
     * into the scroll range.
     */
    private double getSnapPos(double posX) {
        if (scrollSnap == null) {
            return posX;
        }
        double snapPos = getSnapPos(target, scrollSnap, posX);
        double scrollMin = getScrollMin();
        if (snapPos < scrollMin) {
            return scrollMin;
        }
        double scrollMax = getScrollMax();
        if (snapPos > scrollMax) {
            return scrollMax;
        }
        return snapPos;
    }

    /**
     * Ignored during a touch. With inertia the step is chosen so that inertiaDx times
     * inertiaDistance equals the requested distance, so the decay in animate travels about
     * scrollDistance in total; without inertia the jump happens at once.
     */
    public void scrollByWithInertia(double scrollDistance) {
        if (isScrolling) {
            return;
        }
        scrollStart();
        if (doInertia) {
            inertiaDx = scrollDistance / inertiaDistance;
            scrollStartInertia(inertiaDx * inertiaDistance);
        } else {
            scrollBy(scrollDistance);
            scrollEnd();
        }
    }

    /**
     * Besides resetting the gesture, this stops any running momentum or ease-back, because animate
     * only acts while isScrolling is false.
     */
    public void startTouch(double valueStart, long timeStamp) {
        isScrolling = true;
        scrollTarget = getScrollPos();
        touchValueStart = valueStart;
        touchValue = valueStart;
        touchValueDist = 0;
        touchTime = timeStamp;
        touchTimeStart = timeStamp;
        touchDt = -1;
        touchDx = 0;
        isOverscrolling = false;
        releaseAnimationStartTime = -1;
        inertiaDt = -1;
        inertiaDx = 0;
    }

    public void updateTouch(double value, long timeStamp) {
        // The step is the previous value minus the new one: moving from 100 to 90 gives touchDx
        // 10, which is added to scrollTarget.
        double newTouchDx = touchValue - value;
        touchDt = timeStamp - touchTime;
        touchDx = newTouchDx;
        touchValueDist += Math.abs(touchDx);
        touchValue = value;
        touchTime = timeStamp;
        
        // Exponential smoothing keeps 90% of the previous sample: an inertiaDx of 10 and a new
        // touchDx of 20 give 11. The first move after startTouch is taken as it is.
        if(inertiaDt != -1) {
            float keepFactor = 0.9f; 
            inertiaDt = (long) ((keepFactor) * inertiaDt + (1-keepFactor) * touchDt);
            inertiaDx = ((keepFactor) * inertiaDx + (1-keepFactor) * touchDx);
        } else {
            inertiaDt = touchDt;
            inertiaDx = touchDx;    
        }

        double scrollMin = getScrollMin();
        double scrollMax = getScrollMax();
        scrollTarget += touchDx;
        // Past a limit the shown position is the limit pushed out by the damped overscroll amount,
        // while scrollTarget keeps the raw value so that dragging back moves out of the overscroll
        // without a jump.
        if (doOverscrolling && scrollTarget < scrollMin) {
            double overscrollTotal = scrollMin - scrollTarget;
            double overscroll = scrollMin - applyOverscrollFunction(overscrollTotal);
            overScrollTo(overscroll);
            isOverscrolling = true;
        } else if (doOverscrolling && scrollTarget > scrollMax) {
            double overscrollTotal = scrollTarget - scrollMax;
            double overscroll = scrollMax + applyOverscrollFunction(overscrollTotal);
            overScrollTo(overscroll);
            isOverscrolling = true;
        } else {
            scrollBy(touchDx);
            isOverscrolling = false;
        }
    }

    /**
     * Chooses how the gesture ends: finish at once, ease back from overscroll through animate, or
     * hand a per-frame step to the inertia animation.
     */
    public void releaseTouch() {
        isScrolling = false;
        
        double snapPos;
        double posX = getScrollPos();
        double scrollMin = getScrollMin();
        double scrollMax = getScrollMax();

        snapPos = getSnapPos(posX);

        // Nothing to animate: the content is not stretched, has no momentum and already sits on
        // its snap position.
        if(!isOverscrolling 
                && inertiaDx == 0.0 
                && posX == snapPos) {
            scrollEnd();
            return;
        }
        // Eases back to the snap position, or to whichever limit was crossed if the current
        // position already counts as snapped; zeroing inertiaDt skips the inertia branch below.
        if (isOverscrolling) {
            inertiaDx = 0;
            inertiaDt = 0;
            releaseAnimationStartTime = System.currentTimeMillis();
            releaseAnimationStartValue = posX;
            if(posX != snapPos) {
                releaseAnimationTargetValue = snapPos;
            } else if (releaseAnimationStartValue < scrollMin) {
                releaseAnimationTargetValue = scrollMin;
            } else {
                releaseAnimationTargetValue = scrollMax;
            }
        }
        // Rescales the smoothed step from a step per inertiaDt to a step per average frame: an
        // inertiaDx of 20 over 40 ms with 16.67 ms frames gives about 8.33 per frame. init must
        // have supplied the project before this runs.
        if (doInertia && inertiaDt != 0) {
            // interpolate speed into alternative using average milliseconds for a frame
            inertiaDx = inertiaDx * project.getAverageFrameDurationNanos() * 1e-6 / inertiaDt;
            inertiaDt = (long) (project.getAverageFrameDurationNanos() * 1e-6);

            // Predicted end of the momentum; if it leaves the range or misses a snap point, the
            // step is recomputed so that the decay lands exactly on the limit or on the snap
            // position.
            double targetX = posX + inertiaDistance * inertiaDx;
            if (targetX < scrollMin) {
                inertiaDx = (scrollMin - posX) / inertiaDistance;
            } else if (targetX > scrollMax) {
                inertiaDx = (scrollMax - posX) / inertiaDistance;
            } else {
                double targetSnapX = getSnapPos(targetX);
                if(targetSnapX != targetX) {
                    inertiaDx = (targetSnapX - posX) / inertiaDistance;
                }
            }
        } else if (!isOverscrolling) {
            // Without inertia, this sets a step sized to glide onto the snap position.
            inertiaDx = (snapPos - posX) / inertiaDistance;
        }
        scrollStartInertia(inertiaDx * inertiaDistance);
    }

    public void animate(long systemTime) {
        if (!isScrolling && (releaseAnimationStartTime != -1 || inertiaDx != 0)) {
            if (isOverscrolling && releaseAnimationStartTime != -1) {
                // Progress from 0 to 1 over the release duration; the cubic ease maps it to the
                // blend between the start and target values.
                double p = (double) (systemTime - releaseAnimationStartTime) / (double) releaseAnimationDurationMillis;
                if (p < 1.0) {
                    if (isOverscrolling) {
                        overScrollTo(releaseAnimationStartValue + releaseAnimationMethod.transformPos(p) * (releaseAnimationTargetValue - releaseAnimationStartValue));
                    }
                } else {
                    if (isOverscrolling) {
                        overScrollTo(releaseAnimationTargetValue);
                    }
                    releaseAnimationStartTime = -1;
                    isOverscrolling = false;
                    scrollEnd();
                }
            } else if (!isOverscrolling) {
                // Geometric decay: with friction 0.15 a step of 8.33 falls below the 0.01 cutoff
                // after about 42 frames.
                if (Math.abs(inertiaDx) > 0.01) {
                        inertiaDx = inertiaDx * (1.0 - inertiaFriction);
                    scrollBy(inertiaDx);
                } else {
                    inertiaDt = -1;
                    inertiaDx = 0;
                    scrollEnd();
                }
            }
        }
    }
    
    /**
     * Logarithmic damping of overscroll: 10 units past the limit show as about 6.9, and 100 units
     * as about 24.
     */
    private double applyOverscrollFunction(double in) {
        return Math.log(1 + in / 10) * 10;
    }

    public boolean isDoInertia() {
        return doInertia;
    }

    public void setDoInertia(boolean doInertia) {
        this.doInertia = doInertia;
    }

    public boolean isDoOverscrolling() {
        return doOverscrolling;
    }

    public void setDoOverscrolling(boolean doOverscrolling) {
        this.doOverscrolling = doOverscrolling;
    }

    public void init(MtProject project, MtScrollableContainer target) {
        this.project = project;
        this.target = target;
    }

    public void setScrollSnap(ScrollSnap scrollSnap) {
        this.scrollSnap = scrollSnap;
    }

    public MtScrollableContainer getTarget() {
        return target;
    }

    /**
     * inertiaDistance is the sum of the decaying steps in animate, (1-f)+(1-f)^2+... = 1/f - 1;
     * for the default 0.15 that is about 5.67 times the initial step.
     */
    public void setInertiaFriction(double inertiaFriction) {
        this.inertiaFriction = inertiaFriction;
        inertiaDistance = 1.0 / this.inertiaFriction - 1;
    }

    public double getInertiaFriction() {
        return inertiaFriction;
    }


    public double getTouchValueStart() {
        return touchValueStart;
    }

    /**
     * Sum of the absolute step sizes since startTouch, so back-and-forth movement counts in full.
     */
    public double getTouchValueDist() {
        return touchValueDist;
    }

    public double getTouchValue() {
        return touchValue;
    }

    public long getTouchTime() {
        return touchTime;
    }

    public long getTouchTimeStart() {
        return touchTimeStart;
    }

    public double getInertiaSpeed() {
        // Step per time unit of inertiaDt; 0 when inertiaDt is 0, for example after an overscroll
        // release.
        return inertiaDt != 0 ? inertiaDx / inertiaDt : 0.0;
    }
}
