/*
 * Turns mouse events on a canvas into touch events. A left press creates a finger, dragging
 * updates it and releasing removes it. Shift with a left press places a fixed finger, which stays
 * until it is replaced, or cleared by a right press near it or by a shift with right press. Each
 * new finger takes the next id from a counter that starts at 0. Positions are normalized by the
 * root container's size, or by the canvas size when there is no root. Subclasses can hook into
 * finger updates and decide when a drag starts a new finger.
 */
package de.zendemex.mtsdk.input.mouse;

import com.jogamp.newt.event.MouseEvent;
import com.jogamp.newt.event.MouseListener;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.input.AbstractTouchInputProvider;

public class MouseInputProvider extends AbstractTouchInputProvider implements MouseListener {

    /**
     * Last id handed out; releasePrimaryFinger and updates without shift use this value.
     */
    private int currentId = -1;

    /**
     * -1 means there is no fixed finger; fixedPosX and fixedPosY keep where it was placed, for the
     * right-press distance test.
     */
    private int fixedId = -1;

    private int fixedPosX = -1;

    private int fixedPosY = -1;

    private MtCanvas source;

    private boolean fingerButtonActive = false;

    /**
     * A single TouchInput is reused for every event, so a listener that keeps it sees it
     * overwritten by the next event.
     */
    private final TouchInput touchInput = new TouchInput();

    @Override
    public void setSource(final MtCanvas c) {
        // Replacing the source detaches this listener from the old canvas but does not attach it
        // to the new one; startup does that.
        if (c == this.source) {
            return;
        }
        if (this.source != null) {
            this.source.removeMouseListener(this);
        }
        this.source = c;
    }

    @Override
    public void startup() {
        if (this.source == null) {
            throw new IllegalStateException("Call setSource first.");
        }
        this.source.removeMouseListener(this);
        this.source.addMouseListener(this);
    }

    public void mousePressed(final MouseEvent e) {
        // A shift with right press clears the fixed finger and skips all other handling of this
        // event.
        if (this.isClearAllButtonDown(e)) {
            this.clear(e);
            return;
        }
        if (this.isFixedFingerSet() && this.isClearButtonDown(e)) {
            // A plain right press closer than 20 pixels to the fixed finger's spot releases it; an
            // offset of 12 and 16 pixels gives a distance of exactly 20, which is not enough.
            if (Math.hypot(e.getX() - this.fixedPosX, e.getY() - this.fixedPosY) < 20) {
                this.releaseFixedFinger(e.getX(), e.getY());
            }
        }
        // Not an else branch, so one event can both release the fixed finger and create a new one
        // when buttons 1 and 3 are both involved.
        if (this.isFingerButtonDown(e)) {
            this.createNewFinger(e);
        }
    }

    private void createNewFinger(final MouseEvent e) {
        // The id is taken before branching, so a fixed finger also advances the shared counter.
        final int currentId = this.getNewId();
        if (this.isFixedModifier(e)) {
            if (this.isFixedFingerSet()) {
                // Only one fixed finger exists at a time; the old one is removed at the new press
                // point.
                this.releaseFixedFinger(e.getX(), e.getY());
            }
            this.fixedId = currentId;
            this.fixedPosX = e.getX();
            this.fixedPosY = e.getY();
            this.handleFingerUpdate(e, this.fixedId, true);
        } else {
            this.fingerButtonActive = true;
            this.handleFingerUpdate(e, currentId, false);
        }
        // Listeners get the add only after handleFingerUpdate has run for the new id.
        this.fireAdd(this.createTouch(e, currentId));
    }

    private int getNewId() {
        return ++this.currentId;
    }

    protected void clear(final MouseEvent e) {

        if (this.isFixedFingerSet()) {
            this.releaseFixedFinger(e.getX(), e.getY());
        }
    }

    protected void releasePrimaryFinger(final double x, final double y) {
        this.fireRemove(this.createTouch(x, y, this.currentId));
    }

    protected void releaseFixedFinger(final double x, final double y) {
        this.fireRemove(this.createTouch(x, y, this.fixedId));
        this.fixedId = -1;
    }

    protected int getFixedFingerId() {
        return this.fixedId;
    }

    protected boolean isFixedFingerSet() {
        return this.fixedId != -1;
    }

    protected boolean isFixedModifier(final MouseEvent e) {
        return e.isShiftDown();
    }

    private boolean isFingerButtonDown(final MouseEvent e) {
        // True when button 1 is held, unless this event is button 1's own release, or when this
        // event is button 1's press; so it is false on button 1's release, which mouseReleased
        // relies on.
        return e.isButtonDown(MouseEvent.BUTTON1) && (e.getEventType() != MouseEvent.EVENT_MOUSE_RELEASED || e.getButton() != MouseEvent.BUTTON1) ||
                e.getEventType() == MouseEvent.EVENT_MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1;
    }

    private boolean isClearButtonDown(final MouseEvent e) {
        // Same test for button 3 without shift; isClearAllButtonDown is the shift counterpart, so
        // one event matches at most one of the two.
        return !e.isShiftDown() && (e.isButtonDown(MouseEvent.BUTTON3) && (e.getEventType() != MouseEvent.EVENT_MOUSE_RELEASED || e.getButton() != MouseEvent.BUTTON3) ||
                e.getEventType() == MouseEvent.EVENT_MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON3);
    }

    private boolean isClearAllButtonDown(final MouseEvent e) {
        return e.isShiftDown() && (e.isButtonDown(MouseEvent.BUTTON3) && (e.getEventType() != MouseEvent.EVENT_MOUSE_RELEASED || e.getButton() != MouseEvent.BUTTON3) ||
                e.getEventType() == MouseEvent.EVENT_MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON3);
    }

    public void mouseReleased(final MouseEvent e) {
        // Only a finger created without shift sets fingerButtonActive, so releasing the button
        // after a shift press leaves the fixed finger in place.
        if (!this.isFingerButtonDown(e) && this.fingerButtonActive) {
            this.releasePrimaryFinger(e.getX(), e.getY());
            this.fingerButtonActive = false;
            return;
        }
    }

    public void mouseDragged(final MouseEvent e) {
        if (this.isFingerButtonDown(e)) {
            // Shift is read on each event, so pressing or releasing it in mid-drag switches
            // between moving the fixed finger and moving the primary one.
            if (this.isNewFinger(e, this.isFixedModifier(e))) {
                // When a subclass reports a new finger, the current finger is released and a new
                // one is added at the same position with a fresh id.
                this.releaseFinger(e);
                this.createNewFinger(e);
            } else {
                this.updateFinger(e);
            }
        }
    }

    private void releaseFinger(final MouseEvent e) {
        if (this.isFixedModifier(e)) {
            this.releaseFixedFinger(e.getX(), e.getY());
        } else {
            this.releasePrimaryFinger(e.getX(), e.getY());
        }
    }

    private void updateFinger(final MouseEvent e) {
        final boolean isFixedFinger = this.isFixedModifier(e);
        final int id = isFixedFinger ? this.fixedId : this.currentId;
        this.handleFingerUpdate(e, id, isFixedFinger);
        this.fireUpdate(this.createTouch(e, id));
    }

    protected boolean isNewFinger(final MouseEvent e, final boolean isFixedFinger) {
        // By default a drag never turns into a new finger; subclasses override this.
        return false;
    }

    /**
     * Empty hook, called before the add and update notifications; subclasses override it to track
     * the finger.
     */
    protected void handleFingerUpdate(final MouseEvent e, final int id, final boolean fixed) {

    }

    private TouchInput createTouch(final MouseEvent e, final int id) {
        return this.createTouch(e.getX(), e.getY(), id);

    }

    /**
     * Fills the shared touch input with the id and the position normalized to the root (or canvas) size.
     */
    protected TouchInput createTouch(final double x, final double y, final int id) {
        this.touchInput.s_id = id;
        final MtContainer root = this.source.getRoot();
        // Example: with a root 800 wide and 600 high, the point (400, 150) becomes (0.5, 0.25).
        final double width = null != root ? root.getWidth() : this.source.getWidth();
        final double height = null != root ? root.getHeight() : this.source.getHeight();
        this.touchInput.x = x / width;
        this.touchInput.y = y / height;
        return this.touchInput;
    }

    public void mouseMoved(final MouseEvent e) {
    }

    public void mouseClicked(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
    }

    public void mouseExited(final MouseEvent e) {
    }

    public void mouseWheelMoved(final MouseEvent e) {
    }

    @Override
    public void close() {
        // Only unregisters the listener; no remove events are sent for fingers that are still
        // down.
        if (this.source != null) {
            this.source.removeMouseListener(this);
        }
    }
}
