package de.zendemex.mtsdk.plugin.physics;

/**
 * A distance joint that is attached relative to container dimensions.
 *
 */
public class RelativeDistanceJoint extends AbstractDistanceJoint<RelativeAnchorPoint, RelativeAnchorPoint> {

	/**
	 * Standard constructor
	 */
	public RelativeDistanceJoint() {
	}

	/**
	 * Copy constructor
	 * 
	 * @param toCopy the joint to be copied
	 */
	public RelativeDistanceJoint(RelativeDistanceJoint toCopy) {
		// The superclass copies the rest. The anchors it creates start at the center, so both
		// fractions are copied over afterwards.
		super(toCopy);
		thisAnchorPoint.setX(toCopy.thisAnchorPoint.getX());
		thisAnchorPoint.setY(toCopy.thisAnchorPoint.getY());
		
		// The connected anchor is copied the same way, keeping the copy's grab points equal to the
		// source's.
		connectedAnchorPoint.setX(toCopy.connectedAnchorPoint.getX());
		connectedAnchorPoint.setY(toCopy.connectedAnchorPoint.getY());
	}

	@Override
	protected RelativeAnchorPoint createConnectedAnchorPoint() {
		return createAnchorPoint();
	}

	@Override
	protected RelativeAnchorPoint createThisAnchorPoint() {
		return createAnchorPoint();
	}

	private static RelativeAnchorPoint createAnchorPoint() {
		RelativeAnchorPoint p = new RelativeAnchorPoint();
		// Both anchors start at the container center. The values match RelativeAnchorPoint's own
		// defaults, so changing either default alone leaves the other unchanged.
		p.setX(0.5);
		p.setY(0.5);
		return p;
	}

	/**
	 * Getter for the X attribute of this anchor
	 * 
	 * @return the X value
	 */
	public double getThisAnchorPointX() {
		// The getters and setters read and write fractions of the container's scaled size, with
		// 0.5 meaning center.
		return thisAnchorPoint.getX();
	}

	/**
	 * Setter for the X attribute of this anchor
	 * 
	 * @param x the X value
	 */
	public void setThisAnchorPointX(double x) {
		thisAnchorPoint.setX(x);
	}

	/**
	 * Getter for the Y attribute of this anchor
	 * 
	 * @return the Y value
	 */
	public double getThisAnchorPointY() {
		return thisAnchorPoint.getY();
	}

	/**
	 * Setter for the Y attribute of this anchor
	 * 
	 * @param y the Y value
	 */
	public void setThisAnchorPointY(double y) {
		thisAnchorPoint.setY(y);
	}

	/**
	 * Getter for the X attribute of the connected anchor
	 * 
	 * @return the X value
	 */
	public double getConnectedAnchorPointX() {
		return connectedAnchorPoint.getX();
	}

	/**
	 * Setter for the X attribute of the connected anchor
	 * 
	 * @param x the X value
	 */
	public void setConnectedAnchorPointX(double x) {
		connectedAnchorPoint.setX(x);
	}

	/**
	 * Getter for the Y attribute of the connected anchor
	 * 
	 * @return the Y Value
	 */
	public double getConnectedAnchorPointY() {
		return connectedAnchorPoint.getY();
	}

	/**
	 * Setter for the Y attribute of the connected anchor
	 * 
	 * @param y the Y value
	 */
	public void setConnectedAnchorPointY(double y) {
		connectedAnchorPoint.setY(y);
	}

	@Override
	public Joint createCopy() {
		// The copy holds its own anchor objects, so later changes to one joint's fractions leave
		// the other unchanged.
		return new RelativeDistanceJoint(this);
	}
}
