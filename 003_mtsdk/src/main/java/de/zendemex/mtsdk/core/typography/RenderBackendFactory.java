/*
 * Chooses which RenderBackend implementation text is rendered with, based on a static mode.
 * DISTANCE is the only mode. The mode is read from the system property mtsdk.typo.mode when the
 * class loads and can be changed later with setMode. createBackend and isFromCurrentMode both
 * switch on the mode in effect at call time.
 */
package de.zendemex.mtsdk.core.typography;

import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.layout.TextTypesettingProg;
import de.zendemex.mtsdk.core.typography.renderers.dfield.DistanceBackend;

public class RenderBackendFactory {
	public enum RenderMode {
		DISTANCE,
	};

	public static final RenderMode DEFAULT_RENDER_MODE = RenderMode.DISTANCE;

	private static RenderMode currentMode = DEFAULT_RENDER_MODE;

	static {
		// Only the value "distance" is recognized; any other value, or no property, keeps the
		// default.
		final String prop = System.getProperty("mtsdk.typo.mode");
		if(null != prop && prop.equals("distance")) {
			currentMode = RenderMode.DISTANCE;
		}
	}

	public static void setMode(RenderMode m) {
		currentMode = m;
	}

	public static RenderMode getMode() {
		return currentMode;
	}

	/**
	 * A backend made under a different mode yields false, and so does null, since instanceof is
	 * false for null.
	 */
	public static boolean isFromCurrentMode(RenderBackend r) {
		switch(currentMode) {
			case DISTANCE:
				return r instanceof DistanceBackend;
			default:
				return false;
		}
	}

	/**
	 * The mode is read at each call, so setMode affects only backends created afterwards.
	 */
	public static RenderBackend createBackend(TextTypesettingProg withProg)
			throws FontException {
		switch(currentMode) {
			case DISTANCE:
				return new DistanceBackend(withProg);
			default:
				return null;
		}
	}
}
