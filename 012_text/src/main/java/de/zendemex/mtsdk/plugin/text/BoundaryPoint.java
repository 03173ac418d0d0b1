/*
 * Holds a Vector2d position plus a LEFT or RIGHT side. PolygonBoundaryTextLayout puts only LEFT
 * points in its left set, so a point with no side set counts as right.
 */
package de.zendemex.mtsdk.plugin.text;

import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.Vector2d;

public class BoundaryPoint extends Vector2d implements MtExtension {

    public static enum Side {
        LEFT, RIGHT;
    }

    private Side side;

    public void setSide(Side side) {
        this.side = side;
    }

    public Side getSide() {
        return side;
    }
    @Override
    public String getXsdFileName() {
        return "text";
    }
}
