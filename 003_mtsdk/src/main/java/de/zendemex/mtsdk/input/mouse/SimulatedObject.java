package de.zendemex.mtsdk.input.mouse;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.mtos.Position;

import java.awt.geom.Point2D;

/**
 * Represents simulated objects, i.e. fingers or markers. Do not subclass this class!
 * 
 * 
 */
class SimulatedObject {
    /**
     * Global screen coordinates of the object's center, truncated to whole pixels.
     */
    private int x;
    private int y;

    protected MtContainer representingContainer;

    public SimulatedObject(ContainerFactory factory, Point2D initialPos) {
        // With a null local position the center lands exactly on initialPos; without one it starts
        // at (0, 0).
        if (initialPos != null) {
            // Centers the object such that the initial local position maps to
            // the initial global position
            translateSuchThatLocalPosMapsToGlobalPos(initialPos, null);
        } else {
            x = 0;
            y = 0;
        }

        if (factory != null) {
            createRepresentingContainer(factory);
        }
    }

    public void createRepresentingContainer(ContainerFactory factory) {
        // A container may be created only once per object.
        assert representingContainer == null;

        representingContainer = factory.createContainer();
        // The Position below recomputes its values from the current center and the container's
        // anchor and size each time it is queried.
        representingContainer.setPosition(inducedPosition);
    }

    public MtContainer getRepresentingContainer() {
        return representingContainer;
    }

    /**
     * Maps global positions to local positions of this object.
     * 
     * @param localPos
     *            the result is stored in localPos
     */
    public void getLocalPosByGlobal(Point2D localPos, Point2D globalPos) {
        // Local coordinates are relative to the center, e.g. global (110, 95) with center (100,
        // 100) gives (10, -5).
        localPos.setLocation(globalPos.getX() - x, globalPos.getY() - y);
    }

    /**
     * Translates the center of this object such that the given local position maps to the given global position.
     * 
     * @param globalPos
     * @param localPos
     */
    public void translateSuchThatLocalPosMapsToGlobalPos(Point2D globalPos, Point2D localPos) {
        // Each value is truncated toward zero before subtracting, e.g. global 10.7 and local 2.9
        // give 10 - 2 = 8.
        x = (int) globalPos.getX();
        y = (int) globalPos.getY();
        if (localPos != null) {
            x -= (int) localPos.getX();
            y -= (int) localPos.getY();
        }
    }

    /**
     * @return the object's center's global screen x coordinate
     */
    public int getX() {
        return x;
    }

    /**
     * @return the object's center's global screen y coordinate
     */
    public int getY() {
        return y;
    }

    /**
     * Reads representingContainer, so it is only usable after createRepresentingContainer has run.
     */
    private final Position inducedPosition = new Position() {
        @Override
        public double getX() {
            // Shifts from center to the container's anchor point, e.g. x 100, anchor 0.5, width 40
            // gives 80.
            return SimulatedObject.this.x - representingContainer.getAnchorX() * representingContainer.getWidth();
        }

        @Override
        public double getY() {
            return SimulatedObject.this.y - representingContainer.getAnchorY() * representingContainer.getHeight();
        }
    };
}
