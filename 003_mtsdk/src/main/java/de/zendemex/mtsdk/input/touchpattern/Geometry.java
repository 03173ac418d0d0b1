package de.zendemex.mtsdk.input.touchpattern;

import java.awt.geom.Point2D;

/**
 * A vertex session id belongs to at most one geometry at a time.
 */
interface Geometry {
    /** The id assigned to this Geometry */
    long getId();

    /** The session id assigned to this geometry */
    long getSId();

    /**
     * @return the center of this geometry in screen coordinates.
     */
    Point2D getCenterInPixel();

    /** The rotation in radians */
    double getRotation();

    /**
     * Updates the position of one vertex in this Geometry with respect to this Geometry's trilinear coordinates.
     * 
     * @param sId
     * @param x
     * @param y
     */
    void updateVertex(long sId, double x, double y);

    /**
     * The geometry stays alive while at least one vertex remains.
     */
    void removeVertex(long sId);

    boolean hasAtLeastOneVertex();

    boolean hasAllVertices();

    int getNumberOfVertices();

    int getNumberOfMissingVertices();

    /**
     * Used to drop every vertex mapping when the geometry is removed.
     */
    long[] getVertexSIds();
}
