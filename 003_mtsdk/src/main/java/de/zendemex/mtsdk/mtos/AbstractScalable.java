package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;

import java.awt.geom.Point2D;

/**
 * Implements two finger scaling of a target.
 * It is designed to be subclassed.
 */
public abstract class AbstractScalable extends AbstractMultiFingerGesture implements MtToBeUpdated {
	
	/**
	 * Scale factor requested but not yet applied to the target; 1 means nothing is pending.
	 */
	private double toScale = 1;
	private boolean isScaling = false;
	
	private boolean elastic = false;
	private double elasticity = 0.95;
	
	// if elastic, resistance damps the scaling beyond target.getScaleMin()/target.getScaleMax().
	// 0 means scaling exactly as the fingers slide, 1 means no scaling beyond the boundaries at all.
	private double resistance = 0.7;
	
	/**
	 * Set on every move and cleared only when nothing is pending and fewer than two touches
	 * remain, so the spring-back runs only after a gesture.
	 */
	private boolean applyElasticity = false;
	

	@Override
    public void handleMovedTouch(MyTouch mt) {
		applyElasticity = true;
		super.handleMovedTouch(mt);

		if (infos.size() < 2) {
			return;
		}

		// Sums the squared distances of all touches to the center, at the start and now. Two
		// fingers each 50 from the start center and 100 from the current one give sqrt(5000) and
		// sqrt(20000), a factor of 2.
		double totalStartDistanceSqr = 0.0;
		double totalDistanceSqr = 0.0;
		for (TouchInfo t : infos.values()) {
			double startDistance = Math.sqrt( (t.centerStartX - t.startX) * (t.centerStartX - t.startX) +
			                         (t.centerStartY - t.startY) * (t.centerStartY - t.startY));
			double distance = Math.sqrt( (currentCenterX - t.currentGlobalX) * (currentCenterX - t.currentGlobalX) +
			                         (currentCenterY - t.currentGlobalY) * (currentCenterY - t.currentGlobalY));
			totalStartDistanceSqr += (startDistance * startDistance);
			totalDistanceSqr += (distance * distance);
		}

		// Keeps the ratio from dividing by zero when all touches sit on the center.
		if (totalStartDistanceSqr >= 0.001 && totalDistanceSqr >= 0.001) {
			double totalStartDistance = Math.sqrt( totalStartDistanceSqr );
			double totalDistance = Math.sqrt( totalDistanceSqr );
			
			updateToScaleWithResistance(1.0 + (totalDistance / totalStartDistance - 1.0));
		}
		relaxTouches();

		// With a factor of 1 the whole change is applied right away instead of waiting for
		// update().
		if ( getValueTransferFactor() == 1.0 ) {
			doTransferStep();
		}
	}

	/**
	 * Update toScale, damping the scale change by the resistance where it would exceed
	 * target.getScaleMin()/target.getScaleMax().
	 * The new toScale is set directly, without recursion or actually changing the source's zoom.
	 */
	private void updateToScaleWithResistance(double scaleBy) {
		if (!isElastic()) {
			toScale *= scaleBy;
			return;
		}

		// exceeding in positive direction
		if (toScale * scaleBy * target.getScale() > target.getScaleMax()) {
			// Only (1 - resistance) of the change passes: resistance 0.7 turns 1.2 into 1.06. If
			// even the damped step stays inside the bound, the factor lands exactly on the bound.
			double newScaleBy = 1.0 + ((scaleBy - 1.0) * (1.0 - resistance));
			if (toScale * newScaleBy * target.getScale() > target.getScaleMax()) {
				scaleBy = newScaleBy;
			} else {
				scaleBy = target.getScaleMax() / (target.getScale() * toScale);
			}
		}

		// exceeding in negative direction
		if (toScale * scaleBy * target.getScale() < target.getScaleMin()) {
			double newScaleBy = 1.0 + ((scaleBy - 1.0) * (1.0 - resistance));
			if (toScale * newScaleBy * target.getScale() < target.getScaleMin()) {
				scaleBy = newScaleBy;
			} else {
				scaleBy = target.getScaleMin() / (target.getScale() * toScale);
			}
		}

		toScale *= scaleBy;
	}
	
	/**
	 * perform the actual zoom
	 * 
	 * @param scaleBy the zoom factor to apply
	 * @param localPivot the point around which should be zoomed. (in local coordinates)
	 */
	protected abstract void apply(double scaleBy, Point2D localPivot);

	/**
	 * Update the Scaling. Has to be called every frame.
	 */
	@Override
	public void update() {
		doTransferStep();
	}

	private void doTransferStep() {
		
		applyElasticity();
		
		// relax toScale towards stop factor 1
		if ( Math.abs(1.0 - toScale) > 0.0 ) {
			
			double partialToScale = toScale;
			
			if ( Math.abs(1.0 - toScale) > 0.001 ) {
				partialToScale = 1.0 + (toScale - 1.0) * getValueTransferFactor();
			}

			// Dividing keeps applied times pending equal to the requested total.
			toScale /= partialToScale;
			apply(partialToScale, source.globalToLocal(currentCenterX, currentCenterY));
			
			// workaround for floating problems: setScaleMax if nearly
			if ( Math.abs(target.getScale() / target.getScaleMax() - 1.0) < 1e-8 ) {
				target.setScale(target.getScaleMax());
			}
			
			sendScaleStart();
			sendScaleMessage();

		} else if ( getMyTouchesCount() > 1 ) {
			apply(1.0, source.globalToLocal(currentCenterX, currentCenterY));
		
		} else {
			// Scaling ends only when nothing is pending and fewer than two touches remain.
			applyElasticity = false;
			sendScaleEnd();
		}
	}
	
	/**
	 * Apply elasticity. This is done just by adjusting toScale, so that it will relax to factor 1.
	 */
	private void applyElasticity() {
		
		// Springs back only once fewer than two touches hold the target, and only after a move.
		if ( getMyTouchesCount() > 1 || ! isElastic() || !applyElasticity ) {
			return;
		}

		if ( target.getScale() * toScale > target.getScaleMax() ) {
			// Each frame shrinks the overshoot by the factor: 0.95 takes 5% off. A step that would
			// cross the bound stops exactly on it.
			double newToScale = toScale * elasticity;
			if ( target.getScale() * newToScale > target.getScaleMax() ) {
				toScale = newToScale;
			} else {
				toScale = target.getScaleMax() / target.getScale();
			}
		}

		// below the minimum scale, grow toScale back towards it
		if ( target.getScale() * toScale < target.getScaleMin() ) {
			// Math.max keeps an elasticity of 0 from dividing by zero.
			double newToScale = toScale * 1.0 / Math.max(elasticity, 0.01);
			if ( target.getScale() * newToScale < target.getScaleMin() ) {
				toScale = newToScale;
			} else {
				toScale = target.getScaleMin() / target.getScale();
			}
		}
	}

	protected void sendScaleStart() {
		// Start and end messages are sent once per scaling run, guarded by isScaling.
		if(isScaling) {
			return;
		}
		isScaling = true;
		distributeMessageWithTouchPoints(new ActionMessage("ACTION_SCALE_START", target));
	}

	protected void sendScaleMessage() {
		distributeMessageWithTouchPoints(new ActionMessage("ACTION_SCALE", target));
	}

	protected void sendScaleEnd() {
		if(!isScaling) {
			return;
		}
		isScaling = false;
		distributeMessageWithTouchPoints(new ActionMessage("ACTION_SCALE_END", target));
	}

	@Override
	protected void sendGestureEnd() {
		// the end of scaling is reported by sendScaleEnd()
	}

	/**
	 * Stops any remaining scale transfer and sends the scale end message.
	 */
	protected final void stopSmoothingOperation() {
		// Drops any pending scale so no further steps are applied.
		toScale = 1.0;
		sendScaleEnd();
	}

	/**
	 * @return true, if the scale may exceed the scale boundaries while touching and springs back afterwards
	 */
	public boolean isElastic() {
		return elastic;
	}

	public void setElastic(boolean elastic) {
		this.elastic = elastic;
	}

	
	/**
	 * Elasticity affects the speed at which the exceeding of scaleMin/scaleMax is reverted. 1.0 means no adjust, 0.0 means instantly adjust to the border.
	 */
	public double getElasticity() {
		return elasticity;
	}

	public void setElasticity(double elasticity) {
		this.elasticity = elasticity;
	}

	/**
	 * @see #updateToScaleWithResistance
	 */
	public double getResistance() {
		return resistance;
	}
	
	/**
	 * @see #updateToScaleWithResistance
	 */
	public void setResistance(double resistance) {
		this.resistance = resistance;
	}

}
