package de.zendemex.mtsdk.core.events.touch;

import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.awt.geom.Point2D;
import java.util.Locale;

/**
 * A TouchEvent holds information about one particular touch input. An instance of
 * TouchEvent will be created when it is detected for the first time and then 
 * updated on new data from the driver.
 *
 */
public class TouchEvent {
	
	/**
	 * the session id of the touch input.
	 */
	public final long sId;

	/**
	 * position on the x-axis.
	 * <p>
	 * This is the value in local coordinate system of the container this TUIO event is
	 * currently propagated in.
	 */
	public volatile double x;
	
	/**
	 * position on the y-axis.
	 * <p>
	 * This is the value in local coordinate system of the container this TUIO event is
	 * currently propagated in.
	 */
	public volatile double y;
	
	/**
	 * velocity on the x-axis.
	 * <p>
	 * This is the value in local coordinate system of the container this TUIO event is
	 * currently propagated in.
	 */
	public volatile double xVelocity;
	
	/**
	 * velocity on the y-axis.
	 * <p>
	 * This is the value in local coordinate system of the container this TUIO event is
	 * currently propagated in.
	 */
	public volatile double yVelocity;

	/**
	 * acceleration on the x-axis.
	 * <p>
	 * This is the value in local coordinate system of the container this TUIO event is
	 * currently propagated in.
	 */
	public volatile double xAccel;
	
	/**
	 * acceleration on the y-axis, same as {@link #xAccel}.
	 * <p>
	 * This is the value in local coordinate system of the container this TUIO event is
	 * currently propagated in.
	 */
	public volatile double yAccel;
	
	/**
	 * Maintained by TouchEventVisitor while it walks the tree. It is true while any visited
	 * ancestor, or the current container, is masking.
	 */
	private boolean maskingContainerInHierarchy = false;
	
	public boolean isMaskingContainerInHierarchy() {
		return maskingContainerInHierarchy;
	}
	
	public void setMaskingContainerInHierarchy(boolean maskingContainerInHierarchy) {
		this.maskingContainerInHierarchy = maskingContainerInHierarchy;
	}
	
	/**
	 * All three stay null until a setter is called. toString prints an empty id for a null master.
	 */
	private MtContainer tapMaster;
	private MtContainer horizontalMaster;
	private MtContainer verticalMaster;
	
	/**
	 * Returns master container for first mode of interaction which is by default
	 * tapping, clicking or equivalent.
	 * 
	 * @return the tap master container
	 */
	public MtContainer getTapMaster() {
		return tapMaster;
	}
	
	public void setHorizontalMaster(MtContainer horizontalMaster) {
		this.horizontalMaster = horizontalMaster;
	}
	
	public MtContainer getHorizontalMaster() {
		return horizontalMaster;
	}
	
	public void setVerticalMaster(MtContainer verticalMaster) {
		this.verticalMaster = verticalMaster;
	}
	
	public MtContainer getVerticalMaster() {
		return verticalMaster;
	}

	public void setTapMaster(MtContainer tapMaster) {
		this.tapMaster = tapMaster;
	}

	/**
	 * sId is taken from the first input and never changes. The initial position is expressed in
	 * root's coordinate system.
	 */
	public TouchEvent(TouchInput t, MtContainer root) {
		sId = t.s_id;

		updateWithTouchInput(t,root);
	}
	
	/**
	 * Updates this TouchEvent with the latest information from the 
	 * driver implementation.
	 * 
	 * @param t the TUIO event data
	 * @param container the container whose local coordinate system is used
	 */
	public void updateWithTouchInput(
		final TouchInput t, 
		final MtContainer container
	) {
		// map normalized (0..1) input coordinates to coordinates of the container
		final double width = container.getWidth();
		final double height = container.getHeight();

		// Input x and y are normalized 0..1 and are scaled by the container size before mapping.
		// For example, t.x = 0.5 with width 800 gives 400, which parentToLocal then converts into
		// the container's local frame.
		final Point2D p = container.parentToLocal(t.x*width,t.y*height);
		x = p.getX();
		y = p.getY();
		
		// Rotation is in degrees and is converted to radians. For 90 degrees, sinr = 1 and cosr =
		// 0.
		final double sinr = Math.sin(container.getRotation()/180 * Math.PI);
		final double cosr = Math.cos(container.getRotation()/180 * Math.PI);
		// Rotates the size-scaled input velocity by the container rotation. At 90 degrees this
		// reduces to t.yVelocity*height/getScale(), and yVelocity reduces to -(t.xVelocity*width)/getScale().
		xVelocity = (cosr * (t.xVelocity*width) + sinr * (t.yVelocity*height)) /container.getScale();
		yVelocity = (-sinr * (t.xVelocity*width) + cosr * (t.yVelocity*height)) /container.getScale();

		// scale acceleration by the container diagonal relative to the unit square diagonal
		xAccel = t.mAccel * Math.sqrt(width*width + height*height)/ Math.sqrt(2) /container.getScale();
		// The input has a single acceleration value, so both axes share it. For example, 800x600
		// gives a diagonal of 1000, and 1000/sqrt(2) ≈ 707.1, which is multiplied by mAccel and
		// divided by the scale.
		yAccel = xAccel;
	}
	
	@Override
	public String toString() {
		// Locale.ENGLISH keeps the decimal separator a dot whatever the default locale is.
		return String.format(
			Locale.ENGLISH,
			"TouchEvent[s_id=%d, pos=(%.4f; %.4f), velocity=(%.4f, %.4f), accel=(%.4f, %.4f), tapMaster=%s, horizontalMaster=%s, verticalMaster=%s]",
			sId,
			x, y,
			xVelocity, yVelocity,
			xAccel, yAccel,
			tapMaster == null ? "" : tapMaster.getId(),
			horizontalMaster == null ? "" : horizontalMaster.getId(),
			verticalMaster == null ? "" : verticalMaster.getId()
		);
	}
	
	private boolean blockStealing;
	
	public void setBlockStealing(boolean blockStealing) {
		this.blockStealing = blockStealing;
	}
	
	public boolean isBlockStealing() {
		return blockStealing;
	}
	
	/**
	 * Only changed through setCanceled. Nothing here resets it.
	 */
	private boolean canceled;
	
	/**
	 * Sets if this touch event should be canceled.
	 * 
	 * @param canceled see description
	 */
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
	/**
	 * Return if this touch event was canceled already.
	 * 
	 * @return see description
	 */
	public boolean isCanceled() {
		return canceled;
	}
	
}
