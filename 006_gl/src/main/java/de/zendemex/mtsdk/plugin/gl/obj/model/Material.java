/*
 * Read-only view of a surface material: an id, ambient, diffuse and specular vectors, and the
 * scalar values Ns, Ni and D.
 */
package de.zendemex.mtsdk.plugin.gl.obj.model;

import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;

public interface Material {

	public abstract String getId();

	public abstract ObjModel.Vec3d getAmbient();

	public abstract ObjModel.Vec3d getDiffuse();

	public abstract ObjModel.Vec3d getSpecular();

	public abstract double getNs();

	public abstract double getNi();

	public abstract double getD();

}
