package de.zendemex.mtsdk.plugin.gl.obj.model;

/**
 * View of a parsed obj file, as returned by ObjParser.parse(URI) without a material file.
 */
public interface Model {

	/**
	 * Get object group by ID. Group ID "" is reserved for triangles that don't
	 * belong to a group.
	 * @param groupId Group ID
	 * @return Object group or null if no group with given ID exists
	 */
	public abstract Group getGroup(String groupId);

	public abstract Group[] getGroups();

	public abstract BoundingBox getBoundingBox();

}
