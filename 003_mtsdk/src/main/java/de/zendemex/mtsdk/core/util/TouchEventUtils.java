package de.zendemex.mtsdk.core.util;

import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

public class TouchEventUtils {

    private TouchEventUtils() {
    };

    /**
     * @param e event to test
     * @param container container to test (container is tested as rectangle)
     * @return true if the touch event is on this container (taking mask settings in the hierarchy into account)
     */
    public static boolean touchOnContainer(TouchEvent e, MtContainer container) {
        // The mask walk only runs when the point lies inside the container rectangle.
        return ContainerUtils.isContainedIn(e.x, e.y, container) && !isMaskedAway(e, container);
    }

    /**
     * @param e event to test
     * @param container container to test (container is tested as ellipse)
     * @return true if the touch event is on this container (taking mask settings in the hierarchy into account)
     */
    public static boolean touchOnContainerEllipse(TouchEvent e, MtContainer container) {
        return ContainerUtils.isContainedInEllipse(e.x, e.y, container) && !isMaskedAway(e, container);
    }

    /**
     * @param e event to test
     * @param container container to test
     * @return true if a masking ancestor of the container does not contain the touch event position
     */
    public static boolean isMaskedAway(TouchEvent e, MtContainer container) {
        // The event flag lets the ancestor walk be skipped when no masking container is in the
        // hierarchy.
        if (e.isMaskingContainerInHierarchy()) {
            return isMaskedByContainerAbove(e, container);
        } else {
            return false;
        }
    }

    /**
     * Only ancestors are checked, never container itself, and masking ancestors are always tested
     * as rectangles, even for touchOnContainerEllipse. Recursion stops at the root, whose parent
     * is null.
     */
    private static boolean isMaskedByContainerAbove(TouchEvent e, MtContainer container) {
        MtContainer parent = container.getParent();
        if (parent == null) {
            return false;
        } else {
            if (parent.isMasking() && !ContainerUtils.isContainedIn(e.x, e.y, parent)) {
                return true;
            }
            return isMaskedByContainerAbove(e, parent);
        }
    }
}
