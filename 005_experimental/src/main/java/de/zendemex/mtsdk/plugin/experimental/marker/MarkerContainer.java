package de.zendemex.mtsdk.plugin.experimental.marker;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.object.ObjectEvent;
import de.zendemex.mtsdk.core.events.object.ObjectEventListener;
import de.zendemex.mtsdk.core.scenegraph.base.MtLifecycleVisitors;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.util.ContainerUtils;

import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * Extension that spawns CloneContainer instances for marker detections
 */
public class MarkerContainer extends CloneContainer implements ObjectEventListener, MtExtension {

    /**
     * Enabled by the presence of the system property; its value is ignored.
     */
    private static final boolean PRINT_MARKER_SPAWN_TIMING = System.getProperty("printMarkerSpawnTiming") != null;

    /**
     * Modify the marker's orientation by this value. Value is in radians.
     * A value of 0 means using the detected value as is.
     */
    public static double ROTATION_OFFSET = 0;
    /**
     * sId -1 means no object followed (isActive false); -2 marks copies spawned through the spawn
     * methods.
     */
    private static final int SPAWNED_SID = -2;

    static final Logger log = Logger.getLogger(MarkerContainer.class.getName());

    private Integer markerId;

    private boolean bindRotation = true;
    private boolean bindPosition = true;
    private boolean disposeOnRemove = true;

    private long sId = -1;

    private boolean sendUpdateMessages;

    private boolean spawnedSent;

    @Override
    protected void onInit(MtCanvas canvas) {
        super.onInit(canvas);
        // Only a clone, and only on its first init, announces itself. The hint is the marker id,
        // or "" without one.
        if (isClone() && !spawnedSent) {
            spawnedSent = true;
            sendMessageWithHint("ACTION_MARKER_SPAWNED", null == getMarkerId() ? "" : Integer.toString(getMarkerId()));
        }
    }

    // spawning ===============================================================

    @Override
    public MarkerContainer spawn() {
        return spawn(getParent());
    }

    @Override
    public MarkerContainer spawn(MtContainer destinationContainer) {
        // Without explicit values the copy takes this template's position, rotation and scale.
        return spawn(getPosX(), getPosY(), getRotation(), getScale(), destinationContainer);
    }

    /**
     * Create a copy and place it at the defined position and rotation.<br/>
     *
     * @param x        The copy's x-coordinate.
     * @param y        The copy's y-coordinate.
     * @param rotation The copy's rotation in radian.
     * @param scale    The copy's scale.
     */
    public MarkerContainer spawn(double x, double y, double rotation, double scale) {
        return spawn(x, y, rotation, scale, getParent());
    }

    /**
     * Create a copy and place it at the defined position and rotation.<br/>
     *
     * @param x                     The copy's x-coordinate.
     * @param y                     The copy's y-coordinate.
     * @param rotation              The copy's rotation in radian.
     * @param scale                 The copy's scale.
     * @param destinationContainer  destination container for new marker container spawn
     */
    public MarkerContainer spawn(double x, double y, double rotation, double scale, MtContainer destinationContainer) {
        // Only templates can spawn; a clone throws.
        if (isClone()) {
            throw new UnsupportedOperationException("cloning of marker container clones is not supported");
        }

        log.fine("spawning marker at (" + x + ", " + y + "), r:" + rotation + "s:" + scale);

        // The pose is set after the copy has been added to the destination.
        MarkerContainer copy = (MarkerContainer) super.spawn(destinationContainer);
        copy.sId = SPAWNED_SID;
        copy.setPosX(x);
        copy.setPosY(y);
        copy.setRotation(rotation);
        copy.setScale(scale);
        // A hidden copy is never drawn, so it is initialized on the next frame to announce itself.
        getProject().enqueueTask(canvas -> MtLifecycleVisitors.initVisitor(copy, canvas));
        return copy;
    }

    // event handling =========================================================

    private boolean hasMyMarkerId(ObjectEvent e) {
        // Always false without a marker id, so such containers ignore all object events.
        return hasMarkerId() && markerId == e.oId;
    }

    private Point2D getLocalPos(ObjectEvent e) {
        //TODO what happens when parent for some weird reason does not know it's platform?
        return ContainerUtils.globalToLocal(getParent(), new Point2D.Double(e.x, e.y));
    }

    @Override
    public void objectAdd(ObjectEvent e) {
        // Only the template reacts to new objects.
        if (isClone() || !hasMyMarkerId(e)) {
            return;
        }

        Point2D p = getLocalPos(e);
        // Scale is always 1 here. The event's session then replaces SPAWNED_SID, so this clone
        // receives its updates.
        MarkerContainer copy = spawn(p.getX(), p.getY(), e.rotation + ROTATION_OFFSET, 1);
        copy.sId = e.sId;
    }

    @Override
    public void objectUpdate(ObjectEvent e) {
        // A clone only follows events of its own marker id and session.
        if (!hasMyMarkerId(e) || sId != e.sId) {
            return;
        }
        if (bindPosition) {
            Point2D localPos = getLocalPos(e);
            setPosX(localPos.getX());
            setPosY(localPos.getY());
        }
        if (bindRotation) {
            setRotation(e.rotation + ROTATION_OFFSET);
        }
        if (sendUpdateMessages) {
            sendMessageWithHint("ACTION_MARKER_UPDATE", null == getMarkerId() ? "" : Integer.toString(getMarkerId()));
        }
    }

    @Override
    public void objectRemove(ObjectEvent e) {
        if (!hasMyMarkerId(e) || sId != e.sId) {
            return;
        }
        // Sent before disposing, so with disposeOnRemove "removed" is followed by "disposed".
        sendMessageWithHint("ACTION_MARKER_REMOVED", null == getMarkerId() ? "" : Integer.toString(getMarkerId()));
        if (disposeOnRemove) {
            dispose();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Sent even when there was no parent to remove from.
        sendMessageWithHint("ACTION_MARKER_DISPOSED", null == getMarkerId() ? "" : Integer.toString(getMarkerId()));
    }

    // getters and setters ====================================================

    /**
     * Get the session ID of the object event this container follows
     *
     * @return
     */
    public long getSId() {
        return sId;
    }

    /**
     * Get the marker id to which to adjust by listening on.
     *
     * @return
     */
    public Integer getMarkerId() {
        return markerId;
    }

    /**
     * Set the marker id to which to adjust by listening on.
     *
     * @param markerId
     */
    public void setMarkerId(Integer markerId) {
        this.markerId = markerId;
    }

    /**
     * Whether or not to bind the container rotation to the marker rotation. Default true
     *
     * @return Whether or not to bind the container rotation to the marker rotation. Default true
     */
    public boolean isBindRotation() {
        return bindRotation;
    }

    /**
     * Set whether or not to bind the container rotation to the marker rotation.
     *
     * @param bindRotation Whether or not to bind the container rotation to the marker rotation. Default true
     */
    public void setBindRotation(boolean bindRotation) {
        this.bindRotation = bindRotation;
    }

    /**
     * Get whether or not to bind the container position to the marker position. Default true
     *
     * @return Whether or not to bind the container position to the marker position. Default true
     */
    public boolean isBindPosition() {
        return bindPosition;
    }

    /**
     * Set whether or not to bind the container position to the marker position.
     *
     * @param bindPosition Whether or not to bind the container position to the marker position. Default true.
     */
    public void setBindPosition(boolean bindPosition) {
        this.bindPosition = bindPosition;
    }

    /**
     * Get whether or not to dispose this marker container once the marker was removed. Default is true.
     *
     * @return Whether or not to dispose this marker container once the marker was removed. Default is true.
     */
    public boolean isDisposeOnRemove() {
        return disposeOnRemove;
    }

    /**
     * Set whether or not to dispose this marker container once the marker is removed. Default is true.
     *
     * @param disposeOnRemove
     */
    public void setDisposeOnRemove(boolean disposeOnRemove) {
        this.disposeOnRemove = disposeOnRemove;
    }

    /**
     * Whether or not there was made contact to the marker container
     *
     * @return Whether or not there was made contact to the marker container
     */
    public boolean isActive() {
        // Also true for copies spawned through the spawn methods, whose sId is -2.
        return sId != -1;
    }

    /**
     * Whether or not a marker id is set
     *
     * @return
     */
    public boolean hasMarkerId() {
        return markerId != null;
    }

    /**
     * When enabled this marker container will create ACTION_MARKER_UPDATE messages during updates.
     *
     * @param send
     */
    public void setSendUpdateMessages(boolean send) {
        sendUpdateMessages = send;
    }

    public boolean isSendUpdateMessages() {
        return sendUpdateMessages;
    }

    @Override
    public String getXsdFileName() {
        return "marker";
    }
}
