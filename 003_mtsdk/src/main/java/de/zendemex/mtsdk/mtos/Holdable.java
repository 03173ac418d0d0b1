package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.DictionaryScope;
import de.zendemex.mtsdk.core.util.SceneGraphUtil;
import de.zendemex.mtsdk.core.util.TouchEventUtils;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Invokes {@link ActionMessage} if a long touch is triggered on the corresponding {@link de.zendemex.mtsdk.core.scenegraph.model.MtContainer}.
 */
public class Holdable extends MtAttributeObjectBase implements MtGesture, MtScriptable {

    private static final int    DEFAULT_HOLD_MOVEMENT_THRESHOLD         = 50;
    private static final Object holdableTimerCreationLock               = new Object();
    /**
     * Timer for holdable control visitors waiting for a long touch.
     * <p/>
     * Generated in {@link #createTimer()} and referenced by all Holdables in charge.
     */
    private static volatile Timer holdableTimer                         = null;
    // Mandatory fields
    private MtContainer target;
    /**
     * One candidate per touch id, which is also its timer task.
     */
    private final HashMap<Long, Candidate> candidates = new HashMap<>();
    private final boolean enabled = true;
    // properties
    /** Delay for the longclick trigger in milliseconds. */
    private long delayMillis                    = 1000;
    /** Execution each X ms until the hold is lost and the Touch gets removed. */
    private long periodMillis                   = 500;
    private double movementThreshold            = DEFAULT_HOLD_MOVEMENT_THRESHOLD;
    private boolean ignoreLaterMovement         = false;
    /** Hold message distribution is delayed randomly between zero and x percent rest time
     *  recommended value is .1 (10%) @see setRelativePeriodMax
     */
    private double relativePeriodMax            = 0.1;
    /** Used to generate random delays for hold message distributions, in order to add some fuzzing.
     */
    private static final Random random    = new Random();
    private class Candidate extends TimerTask {

        final long startTime;
        private final TouchEvent e;
        private Point2D.Double startPoint   = null;
        private Point2D.Double currentPos;
        private boolean isHold              = false;
        private boolean currentIsTouchOnContainer = false;
        /**
         * Starts true but is recomputed by updateCurrentPoint before the constructor returns.
         */
        private boolean currentMovedTooFar = true;

        public Candidate(final TouchEvent e) {
            this.e       = e;
            startTime    = System.currentTimeMillis();
            // startPoint is still null here, so the distance is 0 and the candidate starts as not
            // moved. The first position then becomes the start point.
            updateCurrentPoint(e);
            startPoint  = currentPos;
        }

        public Candidate(final Candidate copyFrom) {
            this.e = copyFrom.e;
            startTime = copyFrom.startTime;
            isHold = copyFrom.isHold;
            currentIsTouchOnContainer = copyFrom.currentIsTouchOnContainer;
            currentMovedTooFar = copyFrom.currentMovedTooFar;
            startPoint = copyFrom.startPoint;
            // The copy keeps the original start time and start point, so a rescheduled task
            // continues the same hold.
            updateCurrentPoint(e);
        }

        public double getStartPosDistance(final TouchEvent e) {
            return startPoint == null ? 0 : startPoint.distance(e.x, e.y);
        }

        public void updateCurrentPoint(final TouchEvent e) {
            currentPos = new Point2D.Double(e.x, e.y);
            currentIsTouchOnContainer = TouchEventUtils.touchOnContainer(e, target);
            currentMovedTooFar = getStartPosDistance(e) > getMovementThreshold();
            updateHold();
        }

        private void updateHold() {
            final boolean wasHold = isHold;
            isHold = isHold();
            // The first candidate to reach a hold claims the tap master. That keeps other
            // Holdables from holding (isHold) or starting (touchAdd) on this touch.
            if (!wasHold && isHold && e.getTapMaster() == null) {
                e.setTapMaster(target);
            }
            // A candidate still waiting for the delay is kept. It is dropped once it moves too far
            // before holding, or when an existing hold is lost.
            if (!isHold && (currentMovedTooFar || wasHold)) {
                forgetCandidate(e.sId);
            }
        }

        private boolean isHold() {
            // With ignoreLaterMovement, an established hold survives movement past the threshold.
            // Leaving the container or another tap master always ends it.
            return currentIsTouchOnContainer
                && (!currentMovedTooFar || (isHold && ignoreLaterMovement))
                && (e.getTapMaster() == null || e.getTapMaster() == target)
                && getStartTimeDistance() >= delayMillis;
        }

        public long getStartTimeDistance() {
            return System.currentTimeMillis() - startTime;
        }

        @Override
        public boolean cancel() {
            isHold = false;
            return super.cancel();
        }

        @Override
        public void run() {
            if (null != target) {
                // The timer callback only queues a visitor. The hold is re-evaluated there with
                // the current time before a message is sent.
                target.getProject().acceptMtContainerVisitor(new MtContainerVisitorAsync() {
                    @Override
                    public void visit(final MtContainer container) {
                        if (candidates.get(e.sId) != Candidate.this) {
                            return;
                        }
                        updateHold();
                        if (isHold) {
                            distributeMessage(currentPos, e.sId);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(final MtProject project, final MtContainer container) {
        super.onAttach(project, container);
        target = container;
    }

    /**
     * Creates a new longclick candidate <code>Candidate</code>.
     *
     * @param e the touch event starting the candidate
     */
    private void newCandidate(final TouchEvent e) {
        createTimer();

        final Candidate candidate = new Candidate(e);
        candidates.put(e.sId, candidate);

        long period = periodMillis;
        if ((int) (periodMillis * getRelativePeriodMax()) > 0) {
            // Adds up to relativePeriodMax of the period as jitter. 500 ms at 0.1 gives 500 +
            // nextInt(50), i.e. 500–549 ms, so simultaneous touches do not fire in lockstep.
            period += random.nextInt((int) (periodMillis * relativePeriodMax));
        }

        // First run after delayMillis, then every period until the candidate is cancelled.
        holdableTimer.schedule(candidate, delayMillis, period);
    }

    private void createTimer() {
        // Unsynchronised fast path. The lock is only taken while the shared timer does not exist
        // yet, and the volatile field makes the new timer visible to other threads.
        if (null != holdableTimer) {
            return;
        }

        synchronized (holdableTimerCreationLock) {
            if (null == holdableTimer) {
                // A daemon timer thread does not keep the JVM alive on exit.
                holdableTimer = new Timer("holdable timer", true);
            }
        }
    }

    private Candidate getCandidate(final TouchEvent e) {
        return candidates.get(e.sId);
    }

    /**
     * Removes the candidate of the given touch and cancels its timer task.
     *
     * @param id the touch id
     */
    private void forgetCandidate(final long id) {
        final Candidate  candidate = candidates.remove(id);
        if (candidate != null) {
            candidate.cancel();
        }
    }

    private void distributeMessage(final Point2D.Double pos, final long touchId) {
        final Point2D localPoint = target.globalToLocal(pos);
        // The payload is the touch position in target-local coordinates as "[x,y]". The touch id
        // goes into the message scope as "touchId".
        final ActionMessage actionMessage = new ActionMessage("ACTION_HOLD", target.getId(), "[" + localPoint.getX() + "," + localPoint.getY() + "]");
        final DictionaryScope scope = new DictionaryScope();
        scope.addEntry("touchId", touchId);
        actionMessage.setNextScope(scope);
        target.getProject().distributeMessage(actionMessage);
    }

    @Override
    public void touchAdd(final TouchEvent e) {
        // Touches already claimed as a tap are ignored. A touch with a horizontal or vertical
        // master is taken only if that master lies in the target's hierarchy.
        if (e.getTapMaster() != null) {
            return;
        } else if (e.getHorizontalMaster() == null && e.getVerticalMaster() == null) {
            // No master may do it.
        } else if (SceneGraphUtil.masterInHierarchyOf(e, target)) {
            // I am the only master.
        } else {
            return;
        }
        if (!TouchEventUtils.touchOnContainer(e, target)) {
            return;
        }

        newCandidate(e);
    }

    @Override
    public void touchUpdate(final TouchEvent e) {
        final Candidate candidate = getCandidate(e);
        if (candidate == null) {
            return;
        } else if (e.getTapMaster() != null && e.getTapMaster() != target) {
            forgetCandidate(e.sId);
            return;
        }

        final boolean wasHold = candidate.isHold;
        candidate.updateCurrentPoint(e);

        // updateHold has usually forgotten the candidate already. Repeating it is harmless because
        // forgetCandidate ignores unknown ids.
        if (wasHold && !candidate.isHold) {
            forgetCandidate(e.sId);
        }
    }

    @Override
    public void touchRemove(final TouchEvent e) {
        forgetCandidate(e.sId);
    }

    public double getDelay() {
        return delayMillis / 1000.d;
    }

    /**
     * Sets the time in seconds which has to pass until a hold is distributed.
     * The standard is 1 second.
     * @param delay the newly set duration
     */
    public void setDelay(final double delay) {
        // Seconds are truncated to whole milliseconds: 1.5 s becomes 1500 ms.
        this.delayMillis = (long) (delay * 1000.d);
    }

    public double getPeriod() {
        return periodMillis / 1000.d;
    }

    /**
     * Sets the time in seconds between repeated hold messages.
     * The running timers (one for each finger) are rescheduled so that their next execution follows the new period.
     * @param period  the new task period.
     */
    public void setPeriod(final double period) {
        final long previousPeriodMillis = periodMillis;
        this.periodMillis = (long) (period * 1000.d);

        final HashMap<Long, Candidate> rescheduledCandidates = new HashMap<>(candidates.size());
        for (final Long touchId : candidates.keySet()) {
            final Candidate candidate = candidates.get(touchId);
            // A scheduled TimerTask cannot be scheduled again, so a copy is scheduled with the new
            // period and the original is cancelled.
            final Candidate rescheduledCandidate = new Candidate(candidate);
            rescheduledCandidates.put(touchId, rescheduledCandidate);

            long millisPassedSinceLastExecution = new Date().getTime() - candidate.scheduledExecutionTime();
            if (millisPassedSinceLastExecution < 0) {
                // The scheduled execution time lies in the future, so one previous period is added.
                millisPassedSinceLastExecution += previousPeriodMillis;
            }

            // Time since the last run counts against the new period. With a new period of 800 ms
            // and 300 ms already passed, the next run comes in 500 ms. If more than the new period
            // has passed, it runs at once.
            final long delay = Math.max(this.periodMillis - millisPassedSinceLastExecution, 0);
            holdableTimer.schedule(rescheduledCandidate, delay, this.periodMillis);
            candidate.cancel();
        }
        for (final Long touchId : candidates.keySet()) {
            candidates.put(touchId, rescheduledCandidates.get(touchId));
        }
    }

    public double getMovementThreshold() {
        return movementThreshold;
    }

    /**
     * Sets the distance threshold. If inside a hold, the finger can be moved maximal for that amount, otherwise the hold gets canceled immediately.
     * If the finger leaves the target during a hold, the hold gets canceled as well.
     * @param movementThreshold the newly set movement threshold
     */
    public void setMovementThreshold(final double movementThreshold) {
        this.movementThreshold = movementThreshold;
    }

    public boolean isIgnoreLaterMovement() {
        return ignoreLaterMovement;
    }

    /**
     * If the finger moves immediately after the hold has been achieved, it gets removed when this option is not set.
     * When it is, the hold gets maintained and the finger can be moved without maximum.
     * @param ignoreLaterMovement the newly set ignore status
     */
    public void setIgnoreLaterMovement(final boolean ignoreLaterMovement) {
        this.ignoreLaterMovement = ignoreLaterMovement;
    }

    public double getRelativePeriodMax() {
        return relativePeriodMax;
    }

    /**
     * This double property regulates the randomness of hold active messages. Recommended value is .1 (10%)
     * With a value of zero, this randomness is switched off.
     * Standard value is .1 (10%)
     * @param relativePeriodMax the newly set relative random part of the period
     */
    public void setRelativePeriodMax(final double relativePeriodMax) {
        this.relativePeriodMax = relativePeriodMax;
    }

    @Override
    public String getScopeName() {
        return "holdable";
    }
}
