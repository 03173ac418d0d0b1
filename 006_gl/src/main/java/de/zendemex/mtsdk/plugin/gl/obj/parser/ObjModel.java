package de.zendemex.mtsdk.plugin.gl.obj.parser;

import de.zendemex.mtsdk.plugin.gl.obj.model.BoundingBox;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.BoundingBoxImpl;
import de.zendemex.mtsdk.plugin.gl.obj.model.Group;
import de.zendemex.mtsdk.plugin.gl.obj.model.Model;
import de.zendemex.mtsdk.util.ArrayListWithAccessibleArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An OBJ model as {@link ObjParser} reads it: the vertex, normal and texture coordinate lists, and
 * the faces per group, which refer to entries of those lists. After {@link #dispose()} only group
 * ids, materials and bounding boxes remain.
 */
public class ObjModel implements Model {

	public List<IndexedVec3d> vertices = new ArrayList<IndexedVec3d>();
	public List<IndexedVec3d> normals = new ArrayList<IndexedVec3d>();
	public List<IndexedVec2d> texCoords = new ArrayList<IndexedVec2d>();

	/** Groups in order of their first appearance in the file. */
	public final ArrayListWithAccessibleArray<ObjGroup> objGroups = new ArrayListWithAccessibleArray<ObjGroup>(new ObjGroup[0], 0);
	public final Map<String, ObjGroup> groupsById = new HashMap<String, ObjGroup>();

	/** Null unless materials were read. */
	public ObjMaterials materials;

	public final ObjBoundingBox boundingBox = new ObjBoundingBox();

	private boolean disposed = false;

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Frees the geometry once a renderer holds it on the GPU.
	 */
	public void dispose() {
		vertices = new ArrayList<IndexedVec3d>(0);
		normals = new ArrayList<IndexedVec3d>(0);
		texCoords = new ArrayList<IndexedVec2d>(0);
		for (ObjGroup g : objGroups.getArray()) {
			g.faces = new ArrayList<ObjFace>(0);
		}
		disposed = true;
	}

	@Override
	public Group getGroup(String groupId) {
		return groupsById.get(groupId);
	}

	@Override
	public Group[] getGroups() {
		return objGroups.getArray().clone();
	}

	@Override
	public ObjBoundingBox getBoundingBox() {
		return boundingBox;
	}

	public static class Vec3d {
		public double x;
		public double y;
		public double z;

		public Vec3d(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		@Override
		public String toString() {
			return "(" + x + ", " + y + ", " + z + ")";
		}
	}

	/** A vertex or normal with its position in the model's list. */
	public static class IndexedVec3d extends Vec3d {
		public int index;

		public IndexedVec3d(int index, double x, double y, double z) {
			super(x, y, z);
			this.index = index;
		}
	}

	/** A texture coordinate with its position in the model's list. */
	public static class IndexedVec2d {
		public int index;
		public double x;
		public double y;

		public IndexedVec2d(int index, double x, double y) {
			this.index = index;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * One polygon. The first count slots of each array belong to it; normals and texCoords are
	 * null when the file declared none before the face.
	 */
	public static class ObjFace {
		public IndexedVec3d[] vertices;
		public IndexedVec3d[] normals;
		public IndexedVec2d[] texCoords;
		public int count;
	}

	public static class ObjGroup implements Group {
		public final String id;
		public List<ObjFace> faces = new ArrayList<ObjFace>();
		public ObjMaterials.ObjMaterial material;
		public final ObjBoundingBox boundingBox = new ObjBoundingBox();

		public ObjGroup(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public ObjBoundingBox getBoundingBox() {
			return boundingBox;
		}
	}

	/**
	 * The rendering tree's box, seen through the obj tree's interface; the static methods keep the
	 * names that the obj parser calls.
	 */
	public static class ObjBoundingBox extends BoundingBoxImpl implements BoundingBox {

		/** Grows the box to hold the point. */
		public static void updateBoundingBox(ObjBoundingBox box, double x, double y, double z) {
			box.union(x, y, z);
		}

		/** Grows the box to hold the other box; an empty other box changes nothing. */
		public static void updateBoundingBox(ObjBoundingBox box, ObjBoundingBox other) {
			box.union(other);
		}
	}
}
