/*
 * Holds the sets of message types the logger uses to decide whether a container id is read from a
 * message's hint or from its source. It also builds, lazily, a list of the names of all public
 * static final String fields of ActionMessageType.
 */
package de.zendemex.mtsdk.logging;

import de.zendemex.mtsdk.core.actions.ActionMessageType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* Sets of action message types used by ActionMessageLogger, and a list of
 * all action message type names found via reflection on ActionMessageType.
 */

class ActionMessageTypeHelper  {
	
	/**
	 * For these types the logger resolves the container from the hint and appends its position,
	 * scale and rotation, followed by the source.
	 */
	static final Set<String> CONTAINER_ID_IN_HINT_ACTIONS = new HashSet<String>() {{
		add("ACTION_ANIMATION_STARTED");
		add("ACTION_ANIMATION_FAILED");
		add("ACTION_ANIMATION_KILLED");
		add("ACTION_ANIMATION_FINISHED");
		add("ACTION_SCRIPT_STARTED");
		add("ACTION_SCRIPT_FINISHED");
	}};
	
	/**
	 * For these types the logger resolves the container from the source, appends its position,
	 * scale and rotation, and puts the hint last with commas replaced by slashes.
	 */
	static final Set<String> CONTAINER_ID_IN_SOURCE_ACTIONS = new HashSet<String>() {{
		add("ACTION_DRAG_START");
		add("ACTION_DRAG");
		add("ACTION_DRAG_END");
		add("ACTION_INERTIA_DRAG_START");
		add("ACTION_INERTIA_DRAG_END");

		add("ACTION_SCALE_START");
		add("ACTION_SCALE");
		add("ACTION_SCALE_MIN");
		add("ACTION_SCALE_MAX");
		add("ACTION_SCALE_END");

		add("ACTION_ELASTIC_SCALE");
		add("ACTION_ELASTIC_SCALE_END");

		add("ACTION_ROTATE_START");
		add("ACTION_ROTATE");
		add("ACTION_ROTATE_END");

		add("ACTION_SCALE_MAX");
		add("ACTION_SCALE_END");

		add("ACTION_RESTRICT_ANCHOR_TO_PARENT");
		add("ACTION_RESTRICT_BB_TO_PARENT");
		
		add("ACTION_TAP");
		add("ACTION_HOLD");
		add("ACTION_GOT_FOCUS");

		add("ACTION_INIT");
		add("ACTION_DESTROY");

		add("ACTION_VISIBLE");
		add("ACTION_INVISIBLE");

		add("ACTION_DIMENSION_AVAILABLE");
		add("ACTION_TEXT_CHANGED");
		add("ACTION_VIDEO_STOPPED");

		add("ACTION_MARKER_DISPOSED");
	}};
	
	private static final List<String> all = new ArrayList<String>();
	
	static List<String> getAll() {
		// Filled on the first call and then cached; the list holds field names, not values, and
		// the same mutable list is returned to every caller.
		if (all.isEmpty()) {
			for (Field field: ActionMessageType.class.getFields()) {
				
				int modifiers = field.getModifiers();
				if (field.getType() == String.class
						&& Modifier.isPublic(modifiers)
						&& Modifier.isStatic(modifiers)
						&& Modifier.isFinal(modifiers)) {
					all.add(field.getName());
				}
			}
		}
		return all;
	}


}
