package de.zendemex.mtsdk.input.mouse;

import java.util.logging.Logger;

/**
 * Values are read once from "simulator."-prefixed system properties when the class loads; later
 * changes have no effect.
 */
public class InputSimulatorParameters {

    private static final double DEFAULT_NOISE_MAGNITUDE = 0;

    private final static String PREFIX = "simulator.";

    /**
     * Specifies how often the input is updated in relation to the frame updates. By default, the input is updated once per frame.<br>
     * Set to 0 to disable deferred input, this also means parallel execution will be disabled.<br>
     * 1 will cause immediate constant input<br>
     * X = 3 will make updating input only every 3 frames.<br>
     */
    final static int INPUT_UPDATE_PERIODE_IN_FRAMES = Math.max(0, Integer.getInteger(PREFIX + "inputUpdatePeriode", 1));

    /**
     * Use a separate thread for updating input parallel to drawing.
     */
    final static boolean EXECUTE_PARALLEL_TO_DRAWING = Boolean.getBoolean(PREFIX + "executeParallelToDraw");

    /**
     * The default 0 means no noise. The finger and marker magnitudes fall back to this value.
     */
    final static double NOISE_MAGNITUDE_IN_PERCENT = getDoubleProperty(PREFIX + "noiseMagnitude", DEFAULT_NOISE_MAGNITUDE);

    /**
     * True only when the property equals "true", ignoring case; unset means the first finger is
     * hidden.
     */
    final static boolean SHOW_FIRST_MOUSE_FINGER = Boolean.getBoolean(PREFIX + "showPrimaryFinger");

    /**
     * Falls back to the general noise magnitude when unset or unparsable.
     */
    final static double FINGER_NOISE_MAGNITUDE_IN_PERCENT = getDoubleProperty(PREFIX + "fingerNoiseMagnitude", NOISE_MAGNITUDE_IN_PERCENT);

    final static double MARKER_NOISE_MAGNITUDE_IN_PERCENT = getDoubleProperty(PREFIX + "markerNoiseMagnitude", NOISE_MAGNITUDE_IN_PERCENT);

    /**
     * Default: The speed necessary to create a new finger
     */
    final static double NEW_FINGER_CRITCAL_DRAG_SPEED_THRESHOLD_IN_PIXELS_PER_SECOND = getDoubleProperty(PREFIX + "newFingerCriticalSpeed", 1400);

    /**
     * Default: The minimum time between two creations of new fingers.
     */
    final static double NEW_FINGER_COOLDOWN_TIME_IN_SECONDS = getDoubleProperty(PREFIX + "newFingerCooldownTime", 1);

    /**
     * Default: no new finger gets created
     */
    final static double NEW_FINGER_PROBABILITY = getDoubleProperty(PREFIX + "newFingerProbability", 0);

    private final static Logger log = Logger.getLogger(InputSimulatorParameters.class.getName());

    /**
     * Returns def when the property is missing. It also returns def when the value is unparsable,
     * after logging a warning. Negative values are not rejected.
     */
    public static double getDoubleProperty(final String name, final double def) {
        final String property = System.getProperties().getProperty(name);
        if (property == null) {
            return def;
        }
        try {
            return Double.parseDouble(property);
        } catch (final Exception e) {
            Logger.getLogger(InputSimulatorParameters.class.getName()).warning("could not parse double value for property: " + name + " (value =" + property + ")");
            return def;
        }
    }
}
