/*
 * Keeps a list of simulated markers, each holding a caller-supplied cookie and a container
 * attached to one shared parent. A marker is drawn fully opaque while lifted and half transparent
 * while placed. Rotating a marker adds to its container's rotation. createSimulatedMarker
 * registers a marker so that hit testing can find it, and remove detaches the container and
 * unregisters the marker.
 */
package de.zendemex.mtsdk.input.mouse;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ContainerUtils;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

class MarkerSimulator<COOKIE> {

    private static final double PLACED_ALPHA = 0.5;

    private static final double LIFTED_ALPHA = 1.0;

    private final MtContainer markerParent;

    /**
     * Copy-on-write, so a marker removing itself does not disturb a loop that is iterating the
     * markers.
     */
    private final CopyOnWriteArrayList<SimulatedMarker> markers = new CopyOnWriteArrayList<MarkerSimulator<COOKIE>.SimulatedMarker>();

    public MarkerSimulator(final MtContainer markerParent) {
        this.markerParent = markerParent;
    }

    public class SimulatedMarker extends SimulatedObject {

        private boolean placed;

        private final COOKIE cookie;

        public SimulatedMarker(final ContainerFactory factory, final COOKIE cookie, final Point2D initialPos) {
            super(factory, initialPos);
            this.cookie = cookie;
            // Each new marker starts lifted at full opacity and is attached to the parent at once,
            // even when it is never registered in the list.
            this.setPlaced(false);
            MarkerSimulator.this.markerParent.addChild(this.representingContainer);
        }

        public boolean isPlaced() {
            return this.placed;
        }

        public void setPlaced(final boolean placed) {
            this.placed = placed;
            this.representingContainer.setAlpha(placed ? PLACED_ALPHA : LIFTED_ALPHA);
        }

        public void remove() {
            MarkerSimulator.this.markerParent.removeChild(this.representingContainer);
            MarkerSimulator.this.markers.remove(this);
        }

        public void rotate(final double delta) {
            this.representingContainer.setRotation(this.representingContainer.getRotation() + delta);
        }

        public double getAngle() {
            return this.representingContainer.getRotation();
        }

        public COOKIE getCookie() {
            return this.cookie;
        }
    }

    public SimulatedMarker createSimulatedMarker(final ContainerFactory factory, final COOKIE cookie, final Point2D initialPos) {
        final SimulatedMarker m = new SimulatedMarker(factory, cookie, initialPos);
        this.markers.add(m);
        return m;
    }

    /**
     * Returns the first registered marker, in creation order, whose container holds the point, or
     * null if none does; where markers overlap, the older one wins.
     */
    public SimulatedMarker getSimulatedMarkerAt(final Point2D point) {
        for (final SimulatedMarker m : this.markers) {
            if (ContainerUtils.isContainedIn(point, m.representingContainer)) {
                return m;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return this.markers.isEmpty();
    }

    public Collection<SimulatedMarker> getMarkers() {
        // The live list is returned, so callers see later additions and removals.
        return this.markers;
    }
}
