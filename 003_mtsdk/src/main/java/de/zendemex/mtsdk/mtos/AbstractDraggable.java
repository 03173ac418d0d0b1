package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.util.MathUtils;

import java.awt.geom.Point2D;

/**
 * Default behaviour:
 *      no inertia (unless the system property "mtsdk.gesture.inertia" is set)
 *      one and more fingers
 */
public abstract class AbstractDraggable extends AbstractMultiFingerGesture implements MtToBeDrawnAfterChildren {
    // the following constants can be set from the outside via system properties
    private static final boolean DO_INERTIA_COOLDOWN_DEFAULT = System.getProperty("mtsdk.gesture.inertia") != null;
    /**
     * Fraction of the inertia speed lost per frame. With 0.12, a speed of 10 falls to 8.8, then
     * 7.744.
     */
    private static final double INERTIA_FRICTION_DEFAULT = Double.parseDouble(System.getProperty("mtsdk.gesture.inertiafriction", "0.12"));
    /**
     * Weight of the previous speed in the per-frame speed average. Double.parseDouble ignores the
     * surrounding whitespace.
     */
    private static final double SPEED_SMOOTHING_DEFAULT = Double.parseDouble(System.getProperty("mtsdk.gesture.inertiaspeedsmoothing", "0.7 "));
    // behaviour attributes
    private boolean allowOneFinger = true;
    private boolean restrictedToParent = false;
    private boolean doInertia = DO_INERTIA_COOLDOWN_DEFAULT;
    private double inertiaFriction = INERTIA_FRICTION_DEFAULT;
    private double inertiaSpeedSmoothing = SPEED_SMOOTHING_DEFAULT;
    private boolean dragHorizontally = true;
    private boolean dragVertically = true;
    private boolean stopCurrentInertiaDrag = false;
    // state attributes
    private double dragx = 0;
    private double dragy = 0;
    private double relDragX = 0;
    private double relDragY = 0;
    private boolean isDragging = false;
    private boolean isApplyingInertia = false;
    private Point2D lastFrame;
    private double frameDtX;
    private double frameDtY;
    private double inertiaDtX;
    private double inertiaDtY;

    @Override
    protected void handleNewMasteredTouch(MyTouch mt) {
        super.handleNewMasteredTouch(mt);
    }

    @Override
    protected void handleMovedTouch(MyTouch mt) {
        super.handleMovedTouch(mt);
        // Without one-finger mode, a single touch does not move the object.
        if (allowOneFinger == false && touch2 == null) {
            return;
        }
        double divide = 0;
        double dx = 0;
        double dy = 0;
        for (TouchInfo i : infos.values()) {
            // Displacements are measured in the parent's coordinates from each touch's start
            // point. The sum is then averaged, so several fingers moving together do not multiply
            // the drag.
            Point2D orig = target.getParent().globalToLocal(i.startX, i.startY);
            Point2D now = target.getParent().globalToLocal(i.currentGlobalX, i.currentGlobalY);
            dx += now.getX() - orig.getX();
            dy += now.getY() - orig.getY();
            divide++;
        }
        // if there are touches, add their average movement to drag
        if (divide > 0) {
            dragx += dx / divide;
            dragy += dy / divide;
            relDragX += dx / divide;
            relDragY += dy / divide;
        }
        // This runs after the deltas have been read from startX/startY, since it changes the touch
        // state they come from.
        relaxTouches();
        if (restrictedToParent) {
            Point2D oldAnchor = new Point2D.Double();
            for (TouchInfo i : infos.values()) {
                Point2D old = i.mt.getPreviousParentRelativeCoords();
                oldAnchor.setLocation(oldAnchor.getX() + old.getX(), oldAnchor.getY() + old.getY());
            }
            // The anchor is the average of the touches' previous parent-relative positions.
            oldAnchor.setLocation(oldAnchor.getX() / infos.size(), oldAnchor.getY() / infos.size());
            // The drag is clipped so that the anchor stays in [0, width]. For example, width 100,
            // anchor 90 and drag 20 give clamp(110) - clamp(90) = 10.
            dragx = MathUtils.clampTo(oldAnchor.getX() + dragx, 0, source.getParent().getWidth()) - MathUtils.clampTo(oldAnchor.getX(), 0, source.getParent().getWidth());
            dragy = MathUtils.clampTo(oldAnchor.getY() + dragy, 0, source.getParent().getHeight()) - MathUtils.clampTo(oldAnchor.getY(), 0, source.getParent().getHeight());
        }
        // With factor 1 the drag is applied at once on each move. Otherwise the per-frame call in
        // drawAfterChildren applies it gradually.
        if (getValueTransferFactor() == 1) {
            doTransferStep();
        }
    }

    private void doTransferStep() {
        if (stopCurrentInertiaDrag) {
            dragx = 0;
            dragy = 0;
        }
        // Values below 0.001 count as no movement. With no touches, no drag is applied here.
        if (Math.abs(dragx) + Math.abs(dragy) > 0.001 && getMyTouchesCount() > 0) {
            // Only a fraction of the pending drag is applied and the rest carries over. With
            // factor 0.5 and drag 10, 5 is applied now and 5 stays.
            double partialToDragX = dragx * getValueTransferFactor();
            double partialToDragY = dragy * getValueTransferFactor();
            apply(dragHorizontally ? partialToDragX : 0, dragVertically ? partialToDragY : 0);
            dragx -= partialToDragX;
            dragy -= partialToDragY;
            // The start message is sent only on the first applied movement of a drag.
            if (isDragging == false) {
                sendDragStartMessage();
            }
            sendDragMessage();
            isDragging = true;
        } else {
            // A drag ends when all touches are gone, or when one touch is left and one-finger
            // drags are not allowed.
            if (isDragging && (getMyTouchesCount() == 0 || (!isAllowOneFinger() && getMyTouchesCount() == 1))) {
                isDragging = false;
                dragx = 0;
                dragy = 0;
                if (doInertia) {
                    // Inertia starts from the smoothed per-frame speed, measured in global
                    // coordinates.
                    inertiaDtX = frameDtX;
                    inertiaDtY = frameDtY;
                    isApplyingInertia = true;
                    sendInertiaStartMessage();
                } else
                    sendDragEndMessage();
            }
        }
    }

    /**
     * @param deltaX change as defined by the client code
     * @param deltaY change as defined by the client code
     */
    protected abstract void apply(double deltaX, double deltaY);

    @Override
    public void drawAfterChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        // Runs every frame, so a pending drag with a factor below 1 is still transferred without
        // new touch moves.
        doTransferStep();
        if (doInertia) {
            if (!isDragging && isApplyingInertia) {
                // Zeroing the deltas makes the sum drop below 1.0 below, which ends the inertia in
                // this same frame.
                if (stopCurrentInertiaDrag || !isEnabled()) {
                    inertiaDtX = 0;
                    inertiaDtY = 0;
                }
                // Both points are mapped and then subtracted, so the parent's translation cancels
                // out. Only its scale and rotation affect the delta.
                Point2D ze = target.getParent().globalToLocal(0, 0);
                Point2D in = target.getParent().globalToLocal(inertiaDtX, inertiaDtY);
                apply(dragHorizontally ? (in.getX() - ze.getX()) : 0, dragVertically ? (in.getY() - ze.getY()) : 0);
                if (Math.abs(inertiaDtX) + Math.abs(inertiaDtY) < 1.0) {
                    isApplyingInertia = false;
                    sendInertiaEndMessage();
                    sendDragEndMessage();
                } else
                    sendDragMessage();
            }
            // relDragX/Y accumulate the total drag. Their change between frames is the drag speed.
            Point2D thisFrame = target.getParent().localToGlobal(relDragX, relDragY);
            if (lastFrame != null) {
                double speedSmoothing = inertiaSpeedSmoothing;
                // Exponential smoothing: with smoothing 0.7, a jump of 10 from 0 gives 0.3 * 10 =
                // 3.
                frameDtX = (thisFrame.getX() - lastFrame.getX()) * (1 - speedSmoothing) + frameDtX * speedSmoothing;
                frameDtY = (thisFrame.getY() - lastFrame.getY()) * (1 - speedSmoothing) + frameDtY * speedSmoothing;
            }
            lastFrame = thisFrame;

            // adapt deltas for inertiaCooldown
            inertiaDtX *= (1 - inertiaFriction);
            inertiaDtY *= (1 - inertiaFriction);
        }
        // The stop request is cleared at the end of each frame, so it acts for at most one frame.
        stopCurrentInertiaDrag = false;
    }

    private void sendInertiaStartMessage() {
        de.zendemex.mtsdk.core.scenegraph.model.MtProject project = source.getProject();
        if (project != null)
            project.distributeMessage(new ActionMessage(
                    "ACTION_INERTIA_DRAG_START",
                    target));
    }

    private void sendInertiaEndMessage() {
        de.zendemex.mtsdk.core.scenegraph.model.MtProject project = source.getProject();
        if (project != null)
            project.distributeMessage(new ActionMessage(
                    "ACTION_INERTIA_DRAG_END",
                    target));
    }

    private void sendDragMessage() {
        {
            distributeMessageWithTouchPoints(new ActionMessage(
                    "ACTION_DRAG",
                    target));
        }
    }

    private void sendDragStartMessage() {
        {
            distributeMessageWithTouchPoints(new ActionMessage(
                    "ACTION_DRAG_START",
                    target));
        }
    }

    private void sendDragEndMessage() {
        {
            distributeMessageWithTouchPoints(new ActionMessage(
                    "ACTION_DRAG_END",
                    target));
        }
    }

    @Override
    protected boolean doIHaveEnoughTouches() {
        return false;
    }

    @Override
    public void touchRemove(TouchEvent e) {
        // The transfer step runs right away on release, so the drag-end or inertia-start message
        // does not wait for the next frame.
        super.touchRemove(e);
        doTransferStep();
    }

    @Override
    protected void sendGestureEnd() {
        // do nothing
    }

    @Override
    public boolean isMastersHorizontally() {
        return dragHorizontally;
    }

    @Override
    public boolean isMastersVertically() {
        return dragVertically;
    }

    /**
     * Stops the pending drag movement and any running inertia in the next
     * transfer step.
     */
    public void stopCurrentInertiaDrag() {
        stopCurrentInertiaDrag = true;
    }

    /**
     * @return allow one finger gestures
     */
    public boolean isAllowOneFinger() {
        return allowOneFinger;
    }

    /**
     * @param allowOneFinger allow one finger gestures
     */
    public void setAllowOneFinger(boolean allowOneFinger) {
        this.allowOneFinger = allowOneFinger;
    }

    /**
     * @return does the logic enforce, that the dragged container must stay
     *         inside of the parent container?
     */
    public boolean isRestrictedToParent() {
        return restrictedToParent;
    }

    /**
     * @param restrictedToParent does the logic enforce, that the dragged
     *            container must stay inside of the parent container?
     */
    public void setRestrictedToParent(boolean restrictedToParent) {
        this.restrictedToParent = restrictedToParent;
    }

    /**
     * @return does the object continue dragging, if every touch has been
     *         released? (Continue means interpolating from last change of
     *         positions)
     */
    public boolean isDoInertia() {
        return doInertia;
    }

    /**
     * @param doInertia does the object continue dragging, if every touch has
     *            been released? (Continue means interpolating from last change
     *            of positions)
     */
    public void setDoInertia(boolean doInertia) {
        this.doInertia = doInertia;
    }

    /**
     * @return the strength of the friction (e.g. used during inertia)
     */
    public double getInertiaFriction() {
        return inertiaFriction;
    }

    /**
     * @param inertiaFriction the strength of the friction (e.g. used during
     *            inertia)
     */
    public void setInertiaFriction(double inertiaFriction) {
        this.inertiaFriction = inertiaFriction;
    }

    /**
     * @return the smoothing factor applied to the drag speed used for inertia
     */
    public double getInertiaSpeedSmoothing() {
        return inertiaSpeedSmoothing;
    }

    /**
     * @param inertiaSpeedSmoothing the smoothing factor applied to the drag
     *            speed used for inertia
     */
    public void setInertiaSpeedSmoothing(double inertiaSpeedSmoothing) {
        this.inertiaSpeedSmoothing = inertiaSpeedSmoothing;
    }

    /**
     * @return do we use touches to move horizontally?
     */
    public boolean isDragHorizontally() {
        return dragHorizontally;
    }

    /**
     * @param dragHorizontally do we use touches to move horizontally?
     */
    public void setDragHorizontally(boolean dragHorizontally) {
        this.dragHorizontally = dragHorizontally;
    }

    /**
     * @return do we use touches to move vertically?
     */
    public boolean isDragVertically() {
        return dragVertically;
    }

    /**
     * @param dragVertically do we use touches to move vertically?
     */
    public void setDragVertically(boolean dragVertically) {
        this.dragVertically = dragVertically;
    }
}
