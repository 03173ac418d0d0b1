/*
 * Holds the string constants that serve as the type part of an ActionMessage; each value spells
 * its own constant name, and the private constructor keeps the class from being instantiated. The
 * dispatcher keys the first level of its receiver tree by type, and ActionMessage.matches compares
 * types with String.equals. A registration therefore meets a distributed message only when both
 * carry the identical string, with case and spelling exact.
 */
package de.zendemex.mtsdk.core.actions;

/**
 *
 * Constants for the most common TYPES of ActionMessages used inside the pexel runtime.
 *
 */
public class ActionMessageType {

    /**
     * Private constructor to prevent instantiation.
     */
    private ActionMessageType() {
    }

    /**
     * A registration with one of these types and an empty source hears the event from every
     * source: type ACTION_DRAG with source "" is stored on the ACTION_DRAG node, and a message
     * (ACTION_DRAG, "c1", "") walking down to that node matches it there.
     */
    public static final String ACTION_DRAG_START = "ACTION_DRAG_START";
    public static final String ACTION_DRAG = "ACTION_DRAG";
    public static final String ACTION_DRAG_END = "ACTION_DRAG_END";
    public static final String ACTION_INERTIA_DRAG_START = "ACTION_INERTIA_DRAG_START";
    public static final String ACTION_INERTIA_DRAG_END = "ACTION_INERTIA_DRAG_END";

    /**
     * Dispatch never sees the constant name, only its value, so two constants sharing a string
     * would reach each other's receivers; each value here is distinct.
     */
    public static final String ACTION_SCALE_START = "ACTION_SCALE_START";
    public static final String ACTION_SCALE = "ACTION_SCALE";
    public static final String ACTION_SCALE_MIN = "ACTION_SCALE_MIN";
    public static final String ACTION_SCALE_MAX = "ACTION_SCALE_MAX";
    public static final String ACTION_SCALE_END = "ACTION_SCALE_END";
    public static final String ACTION_ELASTIC_SCALE = "ACTION_ELASTIC_SCALE";
    public static final String ACTION_ELASTIC_SCALE_END = "ACTION_ELASTIC_SCALE_END";

    /**
     * A full registration such as (ACTION_ROTATE, "c1", "h") places its receiver in a leaf under
     * the hint node, and a rotation from c1 with hint "h" reaches it without any further matching.
     */
    public static final String ACTION_ROTATE_START = "ACTION_ROTATE_START";
    public static final String ACTION_ROTATE = "ACTION_ROTATE";
    public static final String ACTION_ROTATE_END = "ACTION_ROTATE_END";

    public static final String ACTION_RESTRICT_ANCHOR_TO_PARENT = "ACTION_RESTRICT_ANCHOR_TO_PARENT";
    public static final String ACTION_RESTRICT_BB_TO_PARENT = "ACTION_RESTRICT_BB_TO_PARENT";

    /**
     * A receiver registered for several messages, for example (ACTION_TAP, "") and (ACTION_TAP,
     * "c1"), is notified only once when a tap from c1 matches both registrations.
     */
    public static final String ACTION_TAP = "ACTION_TAP";
    public static final String ACTION_TAP_LONG = "ACTION_TAP_LONG";
    public static final String ACTION_TAP_HOT = "ACTION_TAP_HOT";
    public static final String ACTION_TAP_COLD = "ACTION_TAP_COLD";
    public static final String ACTION_HOLD = "ACTION_HOLD";

    /**
     * These are compile-time String constants, so classes using them copy the value in when
     * compiled; changing a value here needs every user to be recompiled.
     */
    public static final String ACTION_INIT = "ACTION_INIT";
    public static final String ACTION_DESTROY = "ACTION_DESTROY";
    public static final String ACTION_GOT_FOCUS = "ACTION_GOT_FOCUS";
    public static final String ACTION_VISIBLE = "ACTION_VISIBLE";
    public static final String ACTION_INVISIBLE = "ACTION_INVISIBLE";
    public static final String ACTION_DIMENSION_AVAILABLE = "ACTION_DIMENSION_AVAILABLE";

    public static final String ACTION_MARKER_SPAWNED = "ACTION_MARKER_SPAWNED";
    public static final String ACTION_MARKER_REMOVED = "ACTION_MARKER_REMOVED";
    public static final String ACTION_MARKER_DISPOSED = "ACTION_MARKER_DISPOSED";
    public static final String ACTION_MARKER_UPDATE = "ACTION_MARKER_UPDATE";

    /**
     * Scripts read the type of a message through the scope accessor named "type", so script code
     * compares against these same literal values.
     */
    public static final String ACTION_SCRIPT_STARTED = "ACTION_SCRIPT_STARTED";
    public static final String ACTION_SCRIPT_FINISHED = "ACTION_SCRIPT_FINISHED";

    public static final String ACTION_ANIMATION_STARTED = "ACTION_ANIMATION_STARTED";
    public static final String ACTION_ANIMATION_FINISHED = "ACTION_ANIMATION_FINISHED";
    public static final String ACTION_ANIMATION_KILLED = "ACTION_ANIMATION_KILLED";
    public static final String ACTION_ANIMATION_FAILED = "ACTION_ANIMATION_FAILED";

    public static final String ACTION_VIDEO_STOPPED = "ACTION_VIDEO_STOPPED";
    public static final String ACTION_VIDEO_CHANGED = "ACTION_VIDEO_CHANGED";
    public static final String ACTION_TEXT_CHANGED = "ACTION_TEXT_CHANGED";
    public static final String ACTION_SCROLL_HORIZONTAL = "ACTION_SCROLL_HORIZONTAL";
    public static final String ACTION_SCROLL_HORIZONTAL_START = "ACTION_SCROLL_HORIZONTAL_START";
    public static final String ACTION_SCROLL_HORIZONTAL_END = "ACTION_SCROLL_HORIZONTAL_END";
    public static final String ACTION_SCROLL_VERTICAL = "ACTION_SCROLL_VERTICAL";
    public static final String ACTION_SCROLL_VERTICAL_START = "ACTION_SCROLL_VERTICAL_START";
    public static final String ACTION_SCROLL_VERTICAL_END = "ACTION_SCROLL_VERTICAL_END";
    public static final String ACTION_SCROLL_WIDTH_CHANGED = "ACTION_SCROLL_WIDTH_CHANGED";
    public static final String ACTION_SCROLL_HEIGHT_CHANGED = "ACTION_SCROLL_HEIGHT_CHANGED";

    /**
     * A message with an empty source skips the source level of the tree: (ACTION_TOUCH_ADD, "",
     * "") is offered only to registrations found on the root and the ACTION_TOUCH_ADD node.
     */
    public static final String ACTION_TOUCHES_CONTAINER_ADD = "ACTION_TOUCHES_CONTAINER_ADD";
    public static final String ACTION_TOUCHES_CONTAINER_UPDATE = "ACTION_TOUCHES_CONTAINER_UPDATE";
    public static final String ACTION_TOUCHES_CONTAINER_REMOVE = "ACTION_TOUCHES_CONTAINER_REMOVE";

    public static final String ACTION_TOUCH_ADD = "ACTION_TOUCH_ADD";
    public static final String ACTION_TOUCH_REMOVE = "ACTION_TOUCH_REMOVE";

    public static final String ACTION_SWIPE_DRAG_START = "ACTION_SWIPE_DRAG_START";
    public static final String ACTION_SWIPE_DRAG = "ACTION_SWIPE_DRAG";
    public static final String ACTION_SWIPE_DRAG_END = "ACTION_SWIPE_DRAG_END";

    public static final String ACTION_SWIPE_START = "ACTION_SWIPE_START";
    public static final String ACTION_SWIPE_END = "ACTION_SWIPE_END";

    public static final String ACTION_SWIPE_NAVIGATED = "ACTION_SWIPE_NAVIGATED";

    public static final String ACTION_IMAGE_ANIMATION_STARTED = "ACTION_IMAGE_ANIMATION_STARTED";
    public static final String ACTION_IMAGE_ANIMATION_FINISHED = "ACTION_IMAGE_ANIMATION_FINISHED";
    public static final String ACTION_IMAGE_ANIMATION_STOPPED = "ACTION_IMAGE_ANIMATION_STOPPED";

    public static final String ACTION_SWITCH_PROJECT = "ACTION_SWITCH_PROJECT";

    public static final String ACTION_TURN_OFF_TUIO = "ACTION_TURN_OFF_TUIO";
    public static final String ACTION_TURN_ON_TUIO = "ACTION_TURN_ON_TUIO";
    public static final String ACTION_TURN_OFF_WIN_TOUCH = "ACTION_TURN_OFF_WIN_TOUCH";
    public static final String ACTION_TURN_ON_WIN_TOUCH = "ACTION_TURN_ON_WIN_TOUCH";

    /**
     * The ACTION_ prefix has no meaning for dispatch; these two types are keyed and matched
     * exactly like the others.
     */
    public static final String DESIGNER_LOCAL_PARAMETER_SET_END = "DESIGNER_LOCAL_PARAMETER_SET_END";
    public static final String DESIGNER_LOCAL_PARAMETER_SET_START = "DESIGNER_LOCAL_PARAMETER_SET_START";

    // An empty part of a registration message matches every value
    public static final String MATCH_ALL = "";
}
