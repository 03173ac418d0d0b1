package de.zendemex.mtsdk.input.touchpattern;

import java.awt.geom.Point2D;

/**
 * A touch position with timing and travelled distance. Times are milliseconds taken from
 * System.nanoTime, so only their differences are meaningful.
 */
class Vertex {

    /**
     * Original Touch System ID of this Vertex
     */
    final long sId;
    /**
     * Current x position of this vertex
     */
    double x;
    /**
     * Current y position of this vertex
     */
    double y;
    /**
     * Time this vertex was created in milliseconds
     */
    private long creationTime;
    /**
     * Time when this vertex was last modified, or 0 if never
     */
    private long lastUpdateTime = 0;
    /**
     * How far this vertex has been moved since creation
     */
    private double moveDistance;

    /**
     * Creates a new Vertex for the given sId and sets it to (0,0)
     */
    Vertex(long sId) {
        this.sId = sId;
        creationTime = System.nanoTime() / 1000000;
    }

    Vertex(long sId, Point2D p) {
        this(sId);
        update(p.getX(), p.getY());
    }

    /**
     * Set new position and update this vertex
     */
    void update(double x, double y) {
        // The first update adds no distance, because the previous position is still the unset
        // (0,0). Example: update(3,4) then update(0,0) gives moveDistance 5.
        if (lastUpdateTime != 0) {
            moveDistance += Math.sqrt((this.x - x) * (this.x - x) + (this.y - y) * (this.y - y));
        }
        this.x = x;
        this.y = y;
        lastUpdateTime = System.nanoTime() / 1000000;
    }

    /**
     * True when this vertex was last updated at least {@code millis} milliseconds <i>after</i> its creation.
     */
    boolean wasUpdateAfterMoreThan(int millis) {
        // Example: created at 1000, last updated at 1250. Then wasUpdateAfterMoreThan(200) is true
        // and wasUpdateAfterMoreThan(300) is false.
        return millis <= lastUpdateTime - creationTime;
    }

    double distanceSqrTo(Vertex v) {
        return (v.x - x) * (v.x - x) + (v.y - y) * (v.y - y);
    }

    boolean wasCreatedMoreThanMillisAgo(int millis) {
        return millis <= System.nanoTime() / 1000000 - creationTime;
    }

}
