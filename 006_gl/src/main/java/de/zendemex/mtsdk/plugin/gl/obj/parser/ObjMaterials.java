/*
 * Holds the materials read from a material file, keyed by the name given on their newmtl line.
 * ObjMaterial fields are public and start empty; ObjParser.parseMaterial creates each one through
 * the package-private constructor and then fills the fields line by line. The getters expose those
 * fields through the Material interface.
 */
package de.zendemex.mtsdk.plugin.gl.obj.parser;

import de.zendemex.mtsdk.plugin.gl.obj.model.Material;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.Vec3d;

import java.util.HashMap;

public class ObjMaterials {

	public static class ObjMaterial implements Material{

		public final String id;

		public Vec3d ambient;
		public Vec3d diffuse;
		public Vec3d specular;

		public double ns;
		public double ni;
		public double d;

		ObjMaterial(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public Vec3d getAmbient() {
			return ambient;
		}

		@Override
		public Vec3d getDiffuse() {
			return diffuse;
		}

		@Override
		public Vec3d getSpecular() {
			return specular;
		}

		@Override
		public double getNs() {
			return ns;
		}

		@Override
		public double getNi() {
			return ni;
		}

		@Override
		public double getD() {
			return d;
		}

		@Override
		public String toString() {
			return "ObjMaterial [id=" + id + ", ambient=" + ambient
					+ ", diffuse=" + diffuse + ", specular=" + specular
					+ ", ns=" + ns + ", ni=" + ni + ", d=" + d + "]";
		}

	}

	/**
	 * Keyed by material id, so a later newmtl with the same name replaces the earlier entry.
	 */
	public final HashMap<String, ObjMaterial> materialMap = new HashMap<String, ObjMaterials.ObjMaterial>();
}
