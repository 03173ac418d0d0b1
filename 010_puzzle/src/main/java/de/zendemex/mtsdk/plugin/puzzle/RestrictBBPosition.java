/*
 * Keeps a positioned container's bounding box inside its parent: every coordinate change goes
 * through setXY, which accepts the target when all four corners of the moved box stay inside.
 * Otherwise it clamps the target to the nearest point along the move by bisection. The box is read
 * from the container before each check. Checks are skipped without a container or parent, or when
 * the container already sits outside.
 */
package de.zendemex.mtsdk.plugin.puzzle;

import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.Position;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class RestrictBBPosition extends Position implements MtExtension {

    /**
     * Set by updateBoundingBox and read by wouldBeInside, so it must be refreshed before any
     * check.
     */
    private Rectangle2D.Double bb;

    @Override
    public void setX(double x) {
        // The unchanged coordinate comes from the container, so single-axis moves are clamped too.
        if (container != null) {
            setXY(x, container.getPosY());
        } else {
            super.setX(x);
        }
    }

    @Override
    public void setY(double y) {
        if (container != null) {
            setXY(container.getPosX(), y);
        } else {
            super.setY(y);
        }
    }

    @Override
    public void setXY(double x, double y) {
        updateBoundingBox();
        if (dontCheck()) {
            super.setX(x);
            super.setY(y);
        } else if (wouldBeInside(x, y)) {
            super.setX(x);
            super.setY(y);
        } else {
            Point2D.Double boundaryPoint = boundaryPoint(x, y);
            super.setX(boundaryPoint.x);
            super.setY(boundaryPoint.y);
        }
    }

    private boolean dontCheck() {
        return container == null
                || container.getParent() == null
                || !wouldBeInside(container.getPosX(), container.getPosY());

    }

    private void updateBoundingBox() {
        if (container == null) {
            return;
        }
        bb = container.boundingBox();
    }


    /**
     * Shifts bb by the move delta and tests its corners; e.g. bb (10,10,5,5) moved by (3,0) tests
     * (13,10), (18,10), (13,15), (18,15).
     */
    private boolean wouldBeInside(double x, double y) {
        double dx = x - container.getPosX();
        double dy = y - container.getPosY();
        return container.getParent().containsLocal((bb.x + dx), (bb.y + dy))
                && container.getParent().containsLocal((bb.x + dx + bb.width), (bb.y + dy))
                && container.getParent().containsLocal((bb.x + dx), (bb.y + dy + bb.height))
                && container.getParent().containsLocal((bb.x + dx + bb.width), (bb.y + dy + bb.height));
    }

    // Bisects between the current position and the target until the last position that keeps
    // the bounding box inside the parent is found.
    private Point2D.Double boundaryPoint(double x, double y) {
        Point2D.Double p1 = new Point2D.Double(container.getPosX(), container.getPosY());
        Point2D.Double p2 = new Point2D.Double(x, y);
        Point2D.Double temp = new Point2D.Double();
        // p1 stays inside throughout, so the result is valid but may fall up to 0.1 short of the
        // edge.
        while (p1.distance(p2) > 0.1) {
            temp.x = (p1.x + p2.x) / 2;
            temp.y = (p1.y + p2.y) / 2;
            if (wouldBeInside(temp.x, temp.y)) {
                p1.setLocation(temp);
            } else {
                p2.setLocation(temp);
            }
        }
        return p1;
    }

    public String getXsdFileName() {
        return "puzzle";
    }
}
