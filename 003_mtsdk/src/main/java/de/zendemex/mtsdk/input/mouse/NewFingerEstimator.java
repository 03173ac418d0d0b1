package de.zendemex.mtsdk.input.mouse;

import com.jogamp.newt.event.MouseEvent;

import de.zendemex.mtsdk.util.KinematicStatistic;

import java.util.logging.Logger;

public class NewFingerEstimator {

    /**
     * One second gives 1000. The cast truncates, so 0.0015 s gives 1 ms.
     */
    private final static long COOLDOUNTIME_MILISECONDS = (long) (1000 * InputSimulatorParameters.NEW_FINGER_COOLDOWN_TIME_IN_SECONDS);

    private final static Logger log = Logger.getLogger(NewFingerEstimator.class.getName());

    /**
     * Starts at 0, so the cooldown does not hold back the first eligible drag unless timestamps
     * are below the cooldown.
     */
    private long lastNewFingerTime = 0;

    private final KinematicStatistic mouseVelocityStat = new KinematicStatistic(4, 2);

    /**
     * Estimates if a new finger should be introduced for a finger movement.<br>
     *
     * Controlled via the properties {@link InputSimulatorParameters#NEW_FINGER_CRITCAL_DRAG_SPEED_THRESHOLD_IN_PIXELS_PER_SECOND}<br>
     * and {@link InputSimulatorParameters#NEW_FINGER_PROBABILITY}
     */
    public boolean isNewFinger(final MouseEvent e, final boolean isFixedFinger) {

        // short-circuit if we cannot return true
        if (InputSimulatorParameters.NEW_FINGER_PROBABILITY <= 0) {
            return false;
        }

        final long when = e.getWhen();
        // Timestamps are in milliseconds; dividing by 1000 gives seconds, so speed compares with
        // the pixels-per-second threshold. The new entry is filled in place.
        final double[] pos = this.mouseVelocityStat.addTimeEntry(when / 1000.0).getPosArray();
        pos[0] = e.getX();
        pos[1] = e.getY();

        // after the cooldown, a fast enough drag may introduce a new finger at random
        if (when - this.lastNewFingerTime > COOLDOUNTIME_MILISECONDS && this.mouseVelocityStat.isAtLimit()) {
            final double v = this.mouseVelocityStat.getAverageSpeedNorm();
            if (v > InputSimulatorParameters.NEW_FINGER_CRITCAL_DRAG_SPEED_THRESHOLD_IN_PIXELS_PER_SECOND) {
                // Draws once per qualifying event. With probability 0.1, about one in ten fast
                // drag events after the cooldown adds a finger.
                if (Math.random() < InputSimulatorParameters.NEW_FINGER_PROBABILITY) {
                    log.info("Introducing a new finger. Waiting for at least " + InputSimulatorParameters.NEW_FINGER_COOLDOWN_TIME_IN_SECONDS
                            + " second.");
                    // The cooldown restarts only when a finger is actually introduced.
                    this.lastNewFingerTime = when;
                    return true;
                }
            }
        }
        return false;
    }

    public void reset() {
        // Drops old samples so the next drag's speed ignores earlier positions; the cooldown time
        // is kept.
        this.mouseVelocityStat.clear();
    }
}
