/*
 * Manages two simulated fingers, first and second, each drawn by a half-transparent container that
 * is visible only while the finger is active. Activating a finger adds it to a shared active set
 * and deactivating removes it, so getFingers reports only active fingers. setFingerParentContainer
 * must be called before fingers can appear, because it builds their containers through the factory
 * and attaches them. Until then, visibility updates do nothing.
 */
package de.zendemex.mtsdk.input.mouse;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

class FingerSimulator {

    private static final double PLACED_ALPHA = 0.5;

    private MtContainer fingerParentContainer;

    private final List<SimulatedFinger> fingers;

    /**
     * The id starts at -1 and is set each time the finger is placed; this inner class writes to
     * the outer activeFingers set.
     */
    class SimulatedFinger extends SimulatedObject {

        /**
         * When true, the container stays hidden even while the finger is active; the first finger
         * takes this from the inverted SHOW_FIRST_MOUSE_FINGER parameter.
         */
        private final boolean allwaysInvisible;
        int id;
        private boolean isActive;

        public SimulatedFinger(final Point2D initialPos, final int id, final boolean allwaysInvisible) {
            // No factory is passed, so no container exists yet; it is built later, when the finger
            // is added to a parent.
            super(null, initialPos);
            this.id = id;
            this.allwaysInvisible = allwaysInvisible;
            this.isActive = false;
        }

        protected void addRepresentingContainerToParent(final ContainerFactory factory, final MtContainer fingerParentContainer) {
            // The container is created only once, so a second call with another parent adds the
            // same container there.
            if (this.representingContainer == null) {
                this.createRepresentingContainer(factory);
            }
            fingerParentContainer.addChild(this.representingContainer);
        }

        @Override
        public void createRepresentingContainer(final ContainerFactory factory) {
            // Alpha and visibility are applied after the base creates the container, so a new
            // finger shows up only if it is already active and not always invisible.
            super.createRepresentingContainer(factory);
            this.representingContainer.setAlpha(PLACED_ALPHA);
            this.updateVisibility();
        }

        public void activate() {
            // The guard makes a repeated activation a no-op that changes neither the set nor the
            // visibility.
            if (!this.isActive) {
                this.isActive = true;
                FingerSimulator.this.activeFingers.add(this);
                this.updateVisibility();
            }
        }

        public void deactivate() {
            if (this.isActive) {
                this.isActive = false;
                FingerSimulator.this.activeFingers.remove(this);
                this.updateVisibility();
            }
        }

        /**
         * Id and position are set before activation, so the finger becomes visible already at its
         * new place.
         */
        public void updateFingerPosAndIdAndActivate(final Point2D point, final int id) {
            this.setId(id);
            this.gotoPoint(point);
            this.activate();
        }

        public void setId(final int id) {
            this.id = id;
        }

        public void updateVisibility() {
            if (this.representingContainer != null) {
                this.representingContainer.setVisible(!this.allwaysInvisible && this.isActive());
            }
        }

        public void gotoPoint(final Point2D point) {
            this.translateSuchThatLocalPosMapsToGlobalPos(point, null);
        }

        public int getId() {
            return this.id;
        }

        public boolean isActive() {
            return this.isActive;
        }
    }

    /**
     * Both fingers start with no position and id -1; only the first can be permanently hidden.
     */
    private final SimulatedFinger firstFinger = new SimulatedFinger(null, -1, !InputSimulatorParameters.SHOW_FIRST_MOUSE_FINGER);

    private final SimulatedFinger secondFinger = new SimulatedFinger(null, -1, false);

    private HashSet<SimulatedFinger> activeFingers;

    public FingerSimulator() {
        // Fixed two-element list, so no finger can be added or removed later; clearFingers and
        // setFingerParentContainer iterate it.
        this.fingers = Arrays.asList(this.firstFinger, this.secondFinger);
        this.activeFingers = new HashSet<FingerSimulator.SimulatedFinger>();
    }

    public void clearFingers() {
        for (final SimulatedFinger f : this.fingers) {
            f.deactivate();
        }
    }

    public SimulatedFinger getFirstFinger() {
        return this.firstFinger;
    }

    public SimulatedFinger getSecondFinger() {
        return this.secondFinger;
    }

    /**
     * @return the activeFingers
     */
    public Collection<SimulatedFinger> getFingers() {
        // Returns the live set, so the caller sees later activations and deactivations.
        return this.activeFingers;
    }

    /**
     * @return the fingerParentContainer
     */
    public MtContainer getFingerParentContainer() {
        return this.fingerParentContainer;
    }

    public void setFingerParentContainer(final ContainerFactory factory, final MtContainer fingerParentContainer) {
        this.fingerParentContainer = fingerParentContainer;
        for (final SimulatedFinger f : this.fingers) {
            f.addRepresentingContainerToParent(factory, fingerParentContainer);
        }
    }
}
