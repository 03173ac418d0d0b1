package de.zendemex.mtsdk.plugin.gl.obj.model;

import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;

public interface Group {

	/**
	 * Get the group IDs. Note that ID "" is reserved for triangles that don't belong to a group.
	 *
	 * @return group id
	 */
	public abstract String getId();

	/**
	 * The parser fills this box from the vertices of every face in the group.
	 */
	public abstract ObjModel.ObjBoundingBox getBoundingBox();

}
