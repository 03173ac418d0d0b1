/*
 * Picks and builds the text rendering backend from a process-wide mode. The mode starts as
 * DISTANCE and can be changed by setMode or by the system property mtsdk.typo.mode, where only the
 * value "distance" is recognised. createBackend builds the backend for the current mode, and
 * isFromCurrentMode checks whether a renderer is of the type createBackend would build now.
 */
package de.zendemex.mtsdk.core.typography2.rendering;

import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography2.data.rendering.RenderingElement;
import de.zendemex.mtsdk.core.typography2.rendering.dfield.DistanceBackend;

public class RendererFactory {

    public static enum RenderMode {
        DISTANCE
    }

    public static final RenderMode DEFAULT_RENDER_MODE = RenderMode.DISTANCE;

    private static RenderMode currentMode = DEFAULT_RENDER_MODE;

    static {
        String prop = System.getProperty("mtsdk.typo.mode");
        if (prop != null) {
            // Any other property value is ignored and the default mode stays.
            if (prop.equals("distance")) {
                currentMode = RenderMode.DISTANCE;
            }
        }
    }

    public static void setMode(RenderMode m) {
        currentMode = m;
    }

    public static RenderMode getMode() {
        return currentMode;
    }

    public static boolean isFromCurrentMode(final Renderer r) {
        switch (currentMode) {
            case DISTANCE:
                // A renderer that is not a DistanceBackend falls through to the default branch and
                // gets false.
                if (r instanceof DistanceBackend) return true;
            default:
                return false;
        }
    }

    public static Renderer createBackend(RenderingElement root) throws FontException {
        switch (currentMode) {
            case DISTANCE:
                return new DistanceBackend(root);
            default:
                // Unreachable while DISTANCE is the only mode, but it lets the switch compile
                // without a return after it.
                return null;
        }
    }

}
