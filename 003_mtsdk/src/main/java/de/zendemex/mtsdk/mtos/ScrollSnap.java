package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.typography.layout.Line;
import de.zendemex.mtsdk.core.typography.layout.TextTypesettingProg;
import de.zendemex.mtsdk.mtos.scroll.MtScrollableContainer;

import java.util.List;
import java.util.logging.Logger;

/**
 * Specifies whether, and how to snap scrolled containers (containers
 * that implement the MtScrollableContainer interface) to their scroll positions.
 *
 */
public class ScrollSnap extends MtAttributeObjectBase {
    /**
     * Shared by all snap modes; only TEXTLINE logs, when it is given a container that is not a
     * TextContainer.
     */
    private static final Logger log = Logger.getLogger(ScrollSnap.class.getName());

    public enum SnapOrientation {
        HORIZONTAL, VERTICAL, BOTH
    }

    /**
     * There are four modes of snapping:
     * <ul>
     * <li>NONE: Containers can be scrolled to any position</li>
     * <li>CHILD: Containers are snapped to the position of their nearest child</li>
     * <li>CONTAINER: The scrolled-to container should specify scroll positions,
     * see the interfaces {@link HasHorizontalSnapPositions} and
     * {@link HasVerticalSnapPositions}</li>
     * <li>TEXTLINE: Text will be snapped to correspond to full lines</li>
     * </ul>
     */
    public enum SnapMode {
        /**
         * Leaves both coordinates unchanged.
         */
        NONE {
            @Override
            public double snapX(MtContainer container, double x) {
                return x;
            }

            @Override
            public double snapY(MtContainer container, double y) {
                return y;
            }

            @Override
            public String getXmlName() {
                return "none";
            }
        },
        CHILD {
            @Override
            public double snapX(MtContainer container, double x) {
                // Picks the child whose position is closest to x. The comparison is strict, so on
                // a tie the first child in array order wins. For x = 130 and children at 0, 100
                // and 200, the result is 100 (distance 30 against 70).
                MtContainer bestFit = null;
                double bestFitDistance = Double.MAX_VALUE;
                for (MtContainer child : container.getChildrenArray()) {
                    double distance = Math.abs(x - child.getPosX());
                    if (distance < bestFitDistance) {
                        bestFit = child;
                        bestFitDistance = distance;
                    }
                }
                // With no children, nothing is picked and x is returned unchanged.
                if (bestFit != null) {
                    return bestFit.getPosX();
                } else {
                    return x;
                }
            }

            @Override
            public double snapY(MtContainer container, double y) {
                MtContainer bestFit = null;
                double bestFitDistance = Double.MAX_VALUE;
                for (MtContainer child : container.getChildrenArray()) {
                    double distance = Math.abs(y - child.getPosY());
                    if (distance < bestFitDistance) {
                        bestFit = child;
                        bestFitDistance = distance;
                    }
                }
                if (bestFit != null) {
                    return bestFit.getPosY();
                } else {
                    return y;
                }
            }

            @Override
            public String getXmlName() {
                return "child";
            }
        },
        CONTAINER {
            @Override
            public double snapX(MtContainer container, double x) {
                // Delegates only when the container implements the interface; any other container
                // scrolls freely.
                if (container instanceof HasHorizontalSnapPositions) {
                    return ((HasHorizontalSnapPositions) container).horizontalSnapPositionFor(x);
                } else {
                    return x;
                }
            }

            @Override
            public double snapY(MtContainer container, double y) {
                if (container instanceof HasVerticalSnapPositions) {
                    return ((HasVerticalSnapPositions) container).verticalSnapPositionFor(y);
                } else {
                    return y;
                }
            }

            @Override
            public String getXmlName() {
                return "container";
            }
        },
        /**
         * Snaps only vertically; x is always returned unchanged.
         */
        TEXTLINE {
            @Override
            public double snapX(MtContainer container, double x) {
                return x;
            }

            @Override
            public double snapY(MtContainer container, double y) {
                // A container that is not a TextContainer fails the cast. The failure is logged
                // and y is returned unchanged.
                try {
                    TextContainer textContainer = (TextContainer) container;
                    TextTypesettingProg typesetted = textContainer.getTextRenderer().getTypesettedProg();
                    // Before typesetting has run there are no lines, so y is left as is.
                    if (typesetted != null) {
                        List<Line> lines = typesetted.getLines();
                        // Determine target line
                        for (int i = lines.size() - 1; i >= 0; i--) {
                            Line l = lines.get(i);
                            if (l.getY() < y) {
                                if (y > l.getY() + l.getHeight() / 2.0) {
                                    return l.getY() + l.getHeight();
                                } else {
                                    return l.getY();
                                }
                            }
                        }
                        // Y at or above the first line's top matches no line.
                        return y;
                    } else {
                        return y;
                    }
                } catch (ClassCastException e) {
                    log.warning("Incompatible Snap Mode: " + this + " with " + container);
                    return y;
                }
            }

            @Override
            public String getXmlName() {
                return "textline";
            }
        };

        public abstract double snapX(MtContainer container, double x);

        public abstract double snapY(MtContainer container, double y);

        public abstract String getXmlName();

        /**
         * Matching is exact and case-sensitive; an unknown name or null returns null.
         */
        public static SnapMode getFromXmlName(String xmlName) {
            for (SnapMode mode : SnapMode.values()) {
                if (mode.getXmlName().equals(xmlName)) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Defaults are no snapping, applied to both orientations.
     */
    SnapMode snapMode = SnapMode.NONE;
    SnapOrientation snapOrientation = SnapOrientation.BOTH;

    public String getMode() {
        return snapMode.getXmlName();
    }

    public void setMode(String xmlName) {
        SnapMode mode = SnapMode.getFromXmlName(xmlName);
        if (mode != null) {
            this.snapMode = mode;
        }
    }

    public SnapOrientation getOrientation() {
        return snapOrientation;
    }

    /**
     * Scrollable reads the orientation only when the snap is assigned in setScrollSnap. A later
     * change has no effect until the snap is set again.
     */
    public void setOrientation(SnapOrientation orientation) {
        this.snapOrientation = orientation;
    }

    /**
     * Return the X coordinate to snap the container to when it has
     * been scrolled to x. What the snapping coordinate is depends on the
     * {@link ScrollSnap.SnapMode}. For
     * {@link ScrollSnap.SnapMode#CONTAINER}, the
     * container determines its snapping coordinates.
     */
    public double snapX(MtScrollableContainer container, double x) {
        return snapMode.snapX(container, x);
    }

    /**
     * See {@link #snapX(MtScrollableContainer, double)}.
     */
    public double snapY(MtScrollableContainer container, double y) {
        return snapMode.snapY(container, y);
    }

    /**
     * Implemented by scrollable containers that define their own snap points for CONTAINER mode.
     */
    public interface HasVerticalSnapPositions {
        /**
         * @return Y position to snap the enclosing MtScrollableContainer to when
         * it's scrolled to position y
         */
        public double verticalSnapPositionFor(double y);
    }

    public interface HasHorizontalSnapPositions {
        /**
         * @return X position to snap the enclosing MtScrollableContainer to when
         * it's scrolled to position x
         */
        public double horizontalSnapPositionFor(double x);
    }
}
