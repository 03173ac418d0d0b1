/*
 * Keeps one bounding box that encloses every group the inherited selection picks, and exposes its
 * bounds and centre. Each rebuild of the selection, on model load or regexp change, also
 * recomputes the box from scratch out of the selected groups' boxes. The getters only read
 * whichever box is current, so they track the latest selection.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import de.zendemex.mtsdk.plugin.gl.rendering.model.BoundingBox;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.BoundingBoxImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelStats;

public class GroupSetBoundingBox extends GroupSet {
	private BoundingBox boundingBox = new BoundingBoxImpl();

	@Override
	protected void parseGroups(ModelStats model) {
		// Must run first: it selects the groups from the model, on every load and every regexp
		// change, and isGroupInSet below depends on that selection.
		super.parseGroups(model);
		// A new box each time, so groups chosen under an earlier regexp or model leave no trace in
		// the bounds.
		boundingBox = new BoundingBoxImpl();
		for (ModelStats.ModelGroupStats g : model.getGroups()) {
			if (isGroupInSet(g.getId())) {
				// Each union grows the box to enclose the group's box; groups spanning x 0..1 and
				// 3..4 give a box spanning x 0..4.
				boundingBox.union(g.getBoundingBox());
			}
		}
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}

	/**
	 * Reads the current box, which before any model load is the freshly constructed one from the
	 * field initialiser.
	 */
	public boolean isEmpty() {
		return boundingBox.isEmpty();
	}

	public double getMinX() {
		return boundingBox.getMinX();
	}

	public double getMaxX() {
		return boundingBox.getMaxX();
	}

	public double getMinY() {
		return boundingBox.getMinY();
	}

	public double getMaxY() {
		return boundingBox.getMaxY();
	}

	public double getMinZ() {
		return boundingBox.getMinZ();
	}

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
		return "ObjGroupSetBoundingBox [boundingBox=" + boundingBox + "]";
	}
}
