/*
 * Turns finger motion around the touch centroid into a rotation of the target. Each move adds the
 * weighted mean angle change of all touches to the pending amount toRot, and relaxes so the next
 * move is measured from here. doTransferStep applies a fraction of toRot around the centroid, once
 * per frame from drawAfterChildren or at once when no smoothing is set, and sends the rotate
 * messages.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.awt.geom.Point2D;

/**
 * This is an abstract rotation gesture implementation. Maybe you want a counter rotation?
 */
public abstract class AbstractRotatable extends AbstractMultiFingerGesture implements
		MtToBeDrawnAfterChildren {

	private double toRot = 0;

	private boolean isRotating = false;

	@Override
	public synchronized void handleMovedTouch(MyTouch mt) {
		super.handleMovedTouch(mt);

		// A single touch has no rotation around its own centroid.
		if (this.infos.size() < 2) {
			// this happens, if there is a new touch captured on this gesture (see
			// newForeignMasteredTouch(TouchEvent))
			return;
		}

		// Sum of all distances to the centroid, used so that the weights below add up to 1.
		double c_len = 0;
		for (TouchInfo t : this.infos.values()) {
			double len = Math.sqrt((currentCenterX - t.currentGlobalX)
					* (currentCenterX - t.currentGlobalX) + (currentCenterY - t.currentGlobalY)
					* (currentCenterY - t.currentGlobalY));
			c_len += len;
		}

		double rot = 0;
		double divide = 0;

		for (TouchInfo t : infos.values()) {
			double sangle = Math.atan2(t.startY - t.centerStartY, t.startX - t.centerStartX);
			double ang = Math.atan2(t.currentGlobalY - currentCenterY, t.currentGlobalX
					- currentCenterX);

			double len = Math.sqrt((currentCenterX - t.currentGlobalX)
					* (currentCenterX - t.currentGlobalX) + (currentCenterY - t.currentGlobalY)
					* (currentCenterY - t.currentGlobalY));

			// Crossing the atan2 boundary at ±π: with sangle 3.1 and ang -3.1 the gap is 6.2, so
			// ang becomes 3.183 and the step is about +0.083 rad instead of -6.2.
			if (Math.abs(sangle - ang) > Math.PI) {
				if (sangle < 0) {
					sangle += Math.PI * 2;
				}
				else {
					ang += Math.PI * 2;
				}
			}

			// Fingers far from the centroid weigh more; two fingers at equal distance weigh 0.5
			// each.
			rot += (ang - sangle) * (len / c_len);
			divide++;
		}

		// The next move is measured from the current positions, so toRot only gets the new
		// increment.
		relaxTouches();

		if (divide != 0) {
			rot = Math.toDegrees(rot);

			toRot += rot;
		}

		if (getValueTransferFactor() == 1d) {
			doTransferStep();
		}

	}

	private void doTransferStep() {
		// Amounts of 0.001 degree or less are left, which ends the per-frame decay.
		if (Math.abs(toRot) > 0.001) {
			// With factor 0.25 and 10 degrees pending, 2.5 is applied and 7.5 stays for the next
			// frame.
			final double partialToRot = getValueTransferFactor() * toRot;
			toRot -= partialToRot;

			// The pivot is the current centroid in the target's parent coordinates.
			apply(partialToRot, target.getParent().globalToLocal(currentCenterX, currentCenterY));

			// The start message is sent only once per gesture; sendGestureEnd resets the flag.
			if (!isRotating)
				sendRotateStartMessage();
			sendRotateMessage();

		}
	}

	protected abstract void apply(final double rotation, final Point2D pivot);

	@Override
	public void drawAfterChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
		// on each frame perform the remaining transformation
		doTransferStep();
	}

	private void sendRotateStartMessage() {
		isRotating = true;
		// send with touch points from the iterator
		this.distributeMessageWithTouchPoints(new ActionMessage("ACTION_ROTATE_START",
				this.target));
	}

	private void sendRotateMessage() {
		this.distributeMessageWithTouchPoints(new ActionMessage("ACTION_ROTATE",
				this.target));

	}

	@Override
	protected void sendGestureEnd() {
		isRotating = false;
		// we send the global touch events that were treated by this gesture
		this.distributeMessageWithTouchPoints(new ActionMessage("ACTION_ROTATE_END",
				this.target));

	}

}
