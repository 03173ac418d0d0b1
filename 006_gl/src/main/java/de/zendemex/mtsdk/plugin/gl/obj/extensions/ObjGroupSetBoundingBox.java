package de.zendemex.mtsdk.plugin.gl.obj.extensions;

import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.ObjBoundingBox;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.ObjGroup;

public class ObjGroupSetBoundingBox extends ObjGroupSet {

	private ObjBoundingBox boundingBox = new ObjBoundingBox();

	@Override
	protected void parseGroups( final ObjModel model ) {
		// This must run first, because it fills the group set that isGroupInSet checks below.
		super.parseGroups( model );

		// Each selected group's box is merged into a fresh box, so a later load or setRegexp does
		// not keep the old bounds.
		boundingBox = new ObjBoundingBox();
		for ( final ObjGroup g : model.objGroups ) {
			if ( isGroupInSet( g.id ) ) {
				ObjBoundingBox.updateBoundingBox( boundingBox, g.boundingBox );
			}
		}
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}

	/**
	 * Indicates if this bounding box contains no point.
	 */
	public boolean isEmpty() {
		return boundingBox.isEmpty();
	}

	/**
	 * Checks the lower x coordinate of this bounding box.
	 * 
	 * @return The lower x coordinate
	 */
	public double getMinX() {
		return boundingBox.getMinX();
	}

	/**
	 * Checks the upper x coordinate of this bounding box.
	 * 
	 * @return The upper x coordinate
	 */
	public double getMaxX() {
		return boundingBox.getMaxX();
	}

	/**
	 * Checks the lower y coordinate of this bounding box.
	 * 
	 * @return The lower y coordinate
	 */
	public double getMinY() {
		return boundingBox.getMinY();
	}

	/**
	 * Checks the upper y coordinate of this bounding box.
	 * 
	 * @return The upper y coordinate
	 */
	public double getMaxY() {
		return boundingBox.getMaxY();
	}

	/**
	 * Checks the lower z coordinate of this bounding box.
	 * 
	 * @return The lower z coordinate
	 */
	public double getMinZ() {
		return boundingBox.getMinZ();
	}

	/**
	 * Checks the upper z coordinate of this bounding box.
	 * 
	 * @return The upper z coordinate
	 */
	public double getMaxZ() {
		return boundingBox.getMaxZ();
	}

	public double getCenterX() {
		return boundingBox.getCenterX();
	}

	public double getCenterY() {
		return boundingBox.getCenterY();
	}

	public double getCenterZ() {
		return boundingBox.getCenterZ();
	}

	@Override
	public String toString() {
		return "ObjGroupSetBoundingBox [boundingBox=" + boundingBox + ", getRegexp()=" + getRegexp() + ", getId()="
				+ getId() + "]";
	}
}
