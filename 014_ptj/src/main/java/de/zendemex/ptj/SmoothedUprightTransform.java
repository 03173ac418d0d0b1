package de.zendemex.ptj;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.Transform;

/**
 * Keeps the object upright, but smoothly transitions between rotations
 */
public class SmoothedUprightTransform extends Transform implements MtExtension, MtScriptable {

	private String refAncestorId;
	private double currentRotation;
	private double targetRotation;
	private double smoothing = 0.9;

	@Override
	public void transform(MtCanvas mtCanvas, double x, double y, double w, double h) {

		double rotation = computeRotationTo( refAncestorId );

		// make sure difference between rotation and target rotation is never more than 180°
		while(rotation - targetRotation > 180) rotation -= 360;
		while(rotation - targetRotation < -180) rotation += 360;

		// Subtracting the summed ancestor rotation cancels it, so on screen the object shows
		// targetRotation.
		rotation = targetRotation - rotation; // invert

		// make sure difference between current and target rotation is never more than 180°
		while(rotation - currentRotation > 180) currentRotation += 360;
		while(rotation - currentRotation < -180) currentRotation -= 360;

		// Exponential smoothing: with 0.9, each call moves 10% of the remaining gap, e.g. current
		// 0 and goal 90 gives 9. Because currentRotation was shifted by 360 above, the blend takes
		// the short way: 170 toward -170 passes through 180, not 0.
		currentRotation = smoothing * currentRotation + (1 - smoothing) * rotation;

		super.setRotation(currentRotation);
		super.transform(mtCanvas, x, y, w, h);
	}

	/**
	 * Computes the rotation of all parent containers to the specified container (identified by ID)
	 * @param refAncestorId ID of the container to which rotation should be calculated
	 * @return the rotation
	 */
	private double computeRotationTo( String refAncestorId )
	{
		MtContainer currentContainer = container.getParent();
		double rotation = 0;

		while ( currentContainer != null && !currentContainer.getId().equals( refAncestorId ) )
		{
			rotation += currentContainer.getRotation();
			currentContainer = currentContainer.getParent();
		}

		// The reference ancestor's own rotation counts too. If the ID is null or not found, the
		// sum runs over every ancestor up to the root.
		if ( currentContainer != null )
			rotation += currentContainer.getRotation();

		return rotation;
	}

	@Override
	public void setRotation(double rotation) {
		// Rotation is computed in transform, so outside writes are refused.
		throw new UnsupportedOperationException();
	}

	public double getSmoothing() {
		return smoothing;
	}

	public void setSmoothing(double smoothing) {
		this.smoothing = smoothing;
	}

	public String getRefAncestorId() {
		return refAncestorId;
	}

	public void setRefAncestorId(String refAncestorId) {
		this.refAncestorId = refAncestorId;
	}

	public double getTargetRotation() {
		return targetRotation;
	}

	public void setTargetRotation(double targetRotation) {
		this.targetRotation = targetRotation;
	}

	@Override
	public String getScopeName() {
		return "transform";
	}

	@Override
	public String getXsdFileName() { return "ptj"; }

}
