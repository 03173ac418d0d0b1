package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.SceneGraphUtil;
import de.zendemex.mtsdk.core.util.TouchEventUtils;

import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.Set;

/**
 * A Tappable Gesture for a container.
 */
public class Tappable extends MtAttributeObjectBase implements MtScriptable, MtGesture, MtToBeDrawnBeforeContainer {

    /**
     * The default value for the tap movement threshold.
     * When a touch moved more than this amount of pixels, it can't be valid as tap.
     */
    public final static double DEFAULT_TAP_MOVEMENT_THRESHOLD = 60;

    protected MtContainer target;
    /**
     * Ids of touches that went down inside the container; used only for the single-finger check.
     * Touches outside the bounds are never added.
     */
    private final Set<Long> touchingIds = new HashSet<>();
    private TouchEvent currentTouchEvent;
    private Point2D startPoint;
    private boolean enabled;

    // configurable:
    private double tapMovementThreshold = 0;    // todo rename to distanceThreshold?
    private boolean checkValidOnlyAtTheEnd;
    private int minMillis;
    private int maxMillis;
    private long startMillis;                   // todo rename timer?
    private boolean forceSingleFingerTouch;     // todo rename onlyOnSingleTouch
    private boolean elliptical;                 // todo rename EllipticBoundaries?


    {
        // initialize with default values
        enabled = true;
        forceSingleFingerTouch = false;
        elliptical = false;
        checkValidOnlyAtTheEnd = false;
        // A minMillis of -1 means the project's tap minimum is used. Any maxMillis of 0 or less
        // turns long taps off.
        minMillis = -1;
        maxMillis = -1;
        // A threshold of 0 means the project's threshold is used.
        tapMovementThreshold = 0;

        // Keeps startPoint non-null before the first candidate exists.
        startPoint = new Point2D.Double(0.0, 0.0);
    }

    @Override
    public void onAttach(MtProject project, MtContainer container) {
        super.onAttach(project, container);
        // The target stays null until attach. The threshold lookup then falls back to
        // DEFAULT_TAP_MOVEMENT_THRESHOLD.
        target = container;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void touchAdd(TouchEvent e) {
        // Only the chosen boundary shape counts. Touches outside it are ignored entirely.
        if (elliptical && !TouchEventUtils.touchOnContainerEllipse(e, target)) {
            return;
        }
        if (!elliptical && !TouchEventUtils.touchOnContainer(e, target)) {
            return;
        }
        touchingIds.add(e.sId);

        // A second finger clears the current candidate, so the first finger's release sends no tap
        // message. The new touch does not become a candidate either.
        if (forceSingleFingerTouch && touchingIds.size() > 1) {

            forgetCandidate(e, false);

            return;
        }

        if (e.getTapMaster() == null && enabled) {
            // && binds tighter than ||. Claim the touch when it has no horizontal or vertical
            // master, or when SceneGraphUtil.masterInHierarchyOf accepts it for target.
            if (e.getHorizontalMaster() == null && e.getVerticalMaster() == null || SceneGraphUtil.masterInHierarchyOf(e, target)) {
                newCandidate(e);
            }
        }
    }


    /**
     * Replaces any previous candidate and claims the touch as tap master. The start time and start
     * point are measured from here.
     */
    private void newCandidate(TouchEvent e) {
        currentTouchEvent = e;
        startPoint = new Point2D.Double(e.x, e.y);
        startMillis = System.currentTimeMillis();
        e.setTapMaster(target);
        sendTapMessage("ACTION_TAP_HOT", e);
    }

    @Override
    public void touchUpdate(TouchEvent e) {
        if (!isCurrentTouchEvent(e)) {
            return;
        }
        // In continuous mode, a touch that leaves the threshold or the container ends the
        // candidate at once with ACTION_TAP_COLD. update=true skips the minimum-time check,
        // because the elapsed time can still grow.
        if (!checkValidOnlyAtTheEnd && !isTap(e, true)) {
            sendTapMessage("ACTION_TAP_COLD", e);
            forgetCandidate(e, false);
        }
    }


    @Override
    public void touchRemove(TouchEvent e) {
        // Removed before the candidate check so that non-candidate touches also leave the finger
        // count.
        touchingIds.remove(e.sId);

        if (!isCurrentTouchEvent(e)) {
            return;
        }
        String actionMessageType;

        // A long tap is reported only for an otherwise valid tap.
        if (isTap(e, false)) {
            if (isLongTap()) {
                actionMessageType = "ACTION_TAP_LONG";
            } else {
                actionMessageType = "ACTION_TAP";
            }
        } else {
            actionMessageType = "ACTION_TAP_COLD";
        }
        sendTapMessage(actionMessageType, e);
        // Passing true leaves the tap master of e set to target in every branch, including
        // ACTION_TAP_COLD.
        forgetCandidate(e, true);
    }

    private boolean isCurrentTouchEvent(TouchEvent e) {
        if (currentTouchEvent == null) {
            return false;
        }
        return currentTouchEvent.sId == e.sId;
    }

    private void sendTapMessage(String actionMessageType, TouchEvent e) {
        Point2D localPoint = target.globalToLocal(new Point2D.Double(e.x, e.y));
        MtProject targetProject = target.getProject();
        if (null != targetProject) {
            targetProject.distributeMessage(new ActionMessage(actionMessageType, target, "[" + localPoint.getX() + "," + localPoint.getY() + "]"));
        }
    }

    /**
     * All conditions must hold. With threshold 60 and a start at (100,100), a touch at (130,140)
     * is 50 px away and still valid. A touch at (100,160) is 60 px away and is not valid, because
     * the comparison is strict.
     */
    protected boolean isTap(TouchEvent e, boolean update) {
        return enabled &&
                !e.isCanceled() &&
                isCurrentTouchEvent(e) &&
                (update || System.currentTimeMillis() - startMillis >= getMyMinMillisOrProjectsMinMillis()) &&
                startPoint.distance(e.x, e.y) < getTapMovementThresholdOrDefault() &&
                TouchEventUtils.touchOnContainer(e, target);
    }

    private boolean isLongTap() {
        // Example: with maxMillis 800, a touch held for 800 ms or more counts as a long tap.
        return (isLongTapActivated() && System.currentTimeMillis() - startMillis >= maxMillis);
    }

    private boolean isLongTapActivated() {
        return maxMillis > 0;
    }

    private int getMyMinMillisOrProjectsMinMillis() {
        // If target or its project is null, the result is minMillis itself. When that is -1, the
        // elapsed time is always >= -1, so there is effectively no minimum.
        return ((minMillis == -1) && target != null)
                && (target.getProject() != null)
                ? target.getProject().getTapMinMillis() : minMillis;
    }

    private double getTapMovementThresholdOrDefault() {
        if (tapMovementThreshold != 0) {
            return tapMovementThreshold;
        } else {
            // Assumes an attached target has a project. Only a null target yields the constant.
            return target != null ? target.getProject().getTapMovementThreshold() : DEFAULT_TAP_MOVEMENT_THRESHOLD;
        }
    }


    private void forgetCandidate(TouchEvent e, boolean isTap) {
        currentTouchEvent = null;

        // Releases the tap master only when the candidate failed and this gesture still holds it.
        if (!isTap && target == e.getTapMaster()) {
            e.setTapMaster(null);

        }

    }

    //---- getter/setter

    public double getTapMovementThreshold() {
        return tapMovementThreshold;
    }

    /**
     * If the touch moves this distance in px from touch down, the touch event
     * will be considered invalid as a tap.
     *
     * @param tapMovementThreshold touch movement threshold in px
     */
    public void setTapMovementThreshold(double tapMovementThreshold) {
        this.tapMovementThreshold = tapMovementThreshold;
    }

    public boolean isCheckValidOnlyAtTheEnd() {
        return checkValidOnlyAtTheEnd;
    }

    /**
     * If this attribute is set to true, the touch will be checked if it is still remaining inside the movement threshold
     * at the touch up event (remove) of the stream.
     * If not, the touch will be "cancelled".
     * If this attribute is set to false, the touch will kick out of the tap as soon as the movement threshold has been
     * left.
     *
     * @param checkValidAtTheEnd if true check threshold at remove-event, else at update-events
     */
    public void setCheckValidOnlyAtTheEnd(boolean checkValidAtTheEnd) {
        this.checkValidOnlyAtTheEnd = checkValidAtTheEnd;
    }

    public int getMinMillis() {
        return getMyMinMillisOrProjectsMinMillis();
    }

    /**
     * Set the minimum amount of time the touch stream has to persist to receive a tap.
     *
     * @param inMillis minimum amount of time in milli seconds
     */
    public void setMinMillis(int inMillis) {
        this.minMillis = inMillis;
    }

    public boolean isForceSingleFingerTouch() {
        return forceSingleFingerTouch;
    }

    /**
     * If true, the tap is dropped as soon as more than one finger touches the container.
     *
     * @param forceSingleFingerTouch force the single finger touch
     */
    public void setForceSingleFingerTouch(boolean forceSingleFingerTouch) {
        this.forceSingleFingerTouch = forceSingleFingerTouch;
    }

    public boolean isElliptical() {
        return elliptical;
    }

    /**
     * If set to false, an invisible rectangular area will be used to check if the tap is inside the containers
     * borders. If set to true, the area will be an invisible ellipse.
     *
     * @param elliptical if true, inner area will be an invisible ellipse (false for rect)
     */
    public void setElliptical(boolean elliptical) {
        this.elliptical = elliptical;
    }

    /**
     * Returns the scope name of this eventlistener to be scriptable.
     *
     * @return It returns the scope name "tappable".
     */
    @Override
    public String getScopeName() {
        return "tappable";
    }

    public int getMaxMillis() {
        return maxMillis;
    }

    /**
     * Set the desired amount of time in milliseconds that the touch has to persist until a long tap
     * will be fired.
     *
     * @param inMillis time in milliseconds
     */
    public void setMaxMillis(int inMillis) {
        this.maxMillis = inMillis;
    }

    @Override
    public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {

        // Checked every frame so a long tap fires while the finger is still down. Clearing the
        // candidate makes the later touchRemove ignore this touch, so only one message is sent.
        if ((currentTouchEvent != null) && isLongTap()) {
            sendTapMessage("ACTION_TAP_LONG", currentTouchEvent);
            forgetCandidate(currentTouchEvent, true);
        }

    }
}
