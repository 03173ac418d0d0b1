/*
 * Tracks the last position and rotation of each object by session id and answers whether a point
 * lies in the kill area of any of them. Each object gets the controller's default rectangle at
 * objectAdd time. A registered area for its object id replaces that default. Event handlers,
 * isKilled and the area map share the instance lock.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.events.object.ObjectEvent;
import de.zendemex.mtsdk.core.events.object.ObjectEventListener;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Marker kill area controller.
 * <p/>
 * As a <code>ObjectEventListener</code> it tracks all markers found in the scene
 * in order to check whether a point lies inside the kill area of a marker.
 * Markers whose object id has a registered {@link MarkerKillArea} use that area's dimensions,
 * all other markers use the controller's default area.
 */
public class MarkerKillAreaController extends MtAttributeObjectBase implements ObjectEventListener {

    /**
     * Default kill width (if not otherwise specified)
     */
    public static final double DEFAULT_KILL_WIDTH = 120;

    /**
     * Default kill height (if not otherwise specified)
     */
    public static final double DEFAULT_KILL_HEIGHT = 120;

    private final HashMap<Long, Marker> markers = new HashMap<Long, Marker>();
    private final HashMap<Long, MarkerKillArea> killAreas = new HashMap<Long, MarkerKillArea>();
    /**
     * The default area is a rectangle centred on the object. With 120 by 120 it spans -60 to 60 on
     * both axes. Changes affect only markers added afterwards.
     */
    private double x = -DEFAULT_KILL_WIDTH/2, y = -DEFAULT_KILL_HEIGHT/2, width= DEFAULT_KILL_WIDTH, height = DEFAULT_KILL_HEIGHT;

    /**
     * Position and rotation follow update events, while the area is fixed at objectAdd. Inner size
     * stays 0 and elliptic stays false unless setArea is called.
     */
    private static class Marker {
        private double x;
        private double y;
        private double rotation;
        private double topLeftX;
        private double topLeftY;
        private double width;
        private double height;
        private double innerWidth;
        private double innerHeight;
        private boolean elliptic;

        public Marker(final double x, final double y,
                           final double rotation,
                           final double topLeftX, final double topLeftY,
                           final double width, final double height)
        {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
            this.topLeftX = topLeftX;
            this.topLeftY = topLeftY;
            this.width = width;
            this.height = height;
        }

        /**
         * Moves the point into the object's frame by subtracting the object's position and
         * rotating by the negative rotation. Example: for an object at (100,100) rotated 90
         * degrees, the point (100,150) gives the offset (0,50), which becomes (50,0).
         */
        public boolean contains(double x, double y) {
            // cast into local space
            x -= this.x;
            y -= this.y;

            // rotate
            double radRotation = Math.toRadians(this.rotation);
            double rotatedX = Math.cos(radRotation) * x + Math.sin(radRotation) * y;
            double rotatedY = -Math.sin(radRotation) * x + Math.cos(radRotation) * y;
            if( this.elliptic) {
                return this.insideEllipse(rotatedX, rotatedY);
            } else {
                return this.insideRect(rotatedX, rotatedY);
            }

        }

        private boolean insideEllipse(double x, double y) {
            // The centre of the area's box. The inner ellipse shares this centre.
            double cx = topLeftX + width/2.0;
            double cy = topLeftY + height/2.0;

            // outer ellipse, used alone when no inner area is set
            double dOutside = (Math.pow(x-cx, 2.0) / Math.pow(width/2.0, 2.0)) + (Math.pow(y-cy, 2.0) / Math.pow(height/2.0, 2.0));
            // Without a positive inner size, the test is the whole outer ellipse. Otherwise it is
            // a ring: on or inside the outer ellipse and strictly outside the inner one. Example:
            // for a 120 by 120 area centred at 0, the point (50,0) gives 2500/3600, about 0.69,
            // which is inside.
            if( this.innerWidth <= 0 || this.innerHeight <= 0 )
                return dOutside < 1.0;

            // inner ellipse
            double dInside = (Math.pow(x-cx, 2.0) / Math.pow(innerWidth/2.0, 2.0)) + (Math.pow(y-cy, 2.0) / Math.pow(innerHeight/2.0, 2.0));
            return dOutside <= 1.0 && dInside > 1.0;
        }

        /**
         * The inner rectangle is centred in the outer one and shrunk by 0.01 per side, so points
         * on its border still kill. With innerWidth 0 the inner test never holds and the whole
         * rectangle kills. Example: with the default area and an inner size of 60, (0,0) is spared
         * and (40,0) is killed.
         */
        private boolean insideRect(double x, double y) {
            // is point inside kill area
            boolean isInside = (topLeftX <= x)
                    && (x <= topLeftX + this.width)
                    && (topLeftY <= y)
                    && (y <= topLeftY + this.height);

            // check inside inner area
            double xOffset = (this.width - this.innerWidth)/2;
            double yOffset = (this.height - this.innerHeight)/2;

            // Is point outside the inner area
            boolean isOutside = !((topLeftX + xOffset + 0.01) < x && x < (topLeftX + xOffset + this.innerWidth - 0.01)) ||
                    !((topLeftY + yOffset + 0.01) < y && y < (topLeftY + yOffset + this.innerHeight - 0.01));

            return isInside && isOutside;
        }

        public void setArea(MarkerKillArea area) {
            this.topLeftX = area.getX();
            this.topLeftY = area.getY();
            this.width = area.getWidth();
            this.height = area.getHeight();
            this.innerWidth = area.getInnerWidth();
            this.innerHeight = area.getInnerHeight();
            this.elliptic = area.isElliptic();
        }
    }

    @Override
    public synchronized void objectAdd(ObjectEvent e) {
        Marker m = new Marker(e.x, e.y, e.rotation, this.x, this.y, this.width, this.height);
        MarkerKillArea area = killAreas.get(e.oId);
        if( area != null )  m.setArea(area);
        // Keyed by session id, so an add with an existing session id replaces that marker.
        markers.put(e.sId, m);
    }

    @Override
    public synchronized void objectUpdate(ObjectEvent e) {
        final Marker marker = markers.get(e.sId);
        if (null == marker)
            return;

        marker.x = e.x;
        marker.y = e.y;
        marker.rotation = e.rotation;
    }

    @Override
    public synchronized void objectRemove(ObjectEvent e) {
        markers.remove(Long.valueOf(e.sId));
    }

    /**
     * Tests every tracked marker, returns true on the first hit, and returns false when none are
     * tracked.
     */
    public synchronized boolean isKilled(double x, double y) {
        for (Marker marker : markers.values()) {
            if (marker.contains(x, y))
                return true;
        }
        return false;
    }

    /**
     * Add kill area to controller service.
     *
     * @param killArea
     */
    public void addMarkerKillArea(MarkerKillArea killArea) {
        // Only the map update holds the lock. A later area for the same marker id replaces the
        // earlier one. Markers already tracked keep their area.
        this.addAttributeObject(killArea);
        synchronized (this) {
            killAreas.put(killArea.getMarkerId(), killArea);
        }
    }

    /**
     * Remove kill area from controller service.
     *
     * @param killArea
     */
    public void removeMarkerKillArea(MarkerKillArea killArea) {
        this.removeAttributeObject(killArea);
        synchronized (this) {
            // Removal is by value, so only entries holding this exact area are dropped.
            killAreas.values().remove(killArea);
        }
    }
    public synchronized List<MarkerKillArea> getMarkerKillAreas() {
        return new ArrayList<MarkerKillArea>(killAreas.values());
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getKillAreaWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getWidth() {
        return this.width;
    }

    public double getHeight() {
        return this.height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

}
