package de.zendemex.mtsdk.core.scenegraph.model;

/**
 * The MtShape interface is used by shapes that can check if a point is inside of it or not.
 */
public interface MtShape {
    /**
     * Takes int canvas coordinates, unlike the double local coordinates of
     * MtContainer.containsLocal.
     */
    public boolean contains(int canvasX, int canvasY);
}
