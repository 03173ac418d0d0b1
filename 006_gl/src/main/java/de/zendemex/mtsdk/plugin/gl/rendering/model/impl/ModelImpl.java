/*
 * Builds and holds a model. Callers register data types with createDataType, fill data points with
 * setData, make vertices through createVertex or setVertexData, and add groups and materials.
 * Readers then look data up by data type index. serialize writes the data types with their
 * storages, then the vertex count, the materials and the groups, in that order. deserialize clears
 * all state and reads the same order back.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;
import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Group;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Material;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.utils.DataStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Model kept in one {@link DataStorage} per data type. Each data type also has an integer storage
 * that maps a vertex to its data index plus one, so that 0 tells a vertex without data of that type
 * apart from one that refers to data index 0.
 */
public class ModelImpl implements Model {
	/**
	 * These three lists grow together in createDataType and deserialize, so position i in each one
	 * belongs to the data type whose index is i.
	 */
	private final ArrayList<DataType> dataTypes = new ArrayList<DataType>();
	private final ArrayList<DataStorage<?>> data = new ArrayList<DataStorage<?>>();
	private final ArrayList<DataStorage<?>> vertexData = new ArrayList<DataStorage<?>>();
	/**
	 * At least one more than any vertex index that createVertex handed out or setVertexData
	 * received.
	 */
	private int vertexCount;
	private final ArrayList<Group> groups = new ArrayList<Group>();
	/**
	 * Keyed by material id and kept in insertion order for getMaterials and serialize. Adding a
	 * second material with the same id replaces the first one in its old position.
	 */
	private final LinkedHashMap<String, Material> materials = new LinkedHashMap<String, Material>();

	/** Adds the data type and gives it the next index. */
	public void createDataType(DataType dataType) {
		((DataTypeImpl) dataType).setIndex(dataTypes.size());
		dataTypes.add(dataType);
		// The data goes into a storage of the type's precision and dimension. The vertex map is a
		// one-value INTEGER storage per vertex.
		data.add(DataStorage.create(dataType.getPrecision(), dataType.getDimension()));
		vertexData.add(DataStorage.create(DataType.Precision.INTEGER, 1));
	}

	/** Sets a data point; values beyond the data type's dimension are ignored. */
	public void setData(int dataTypeIdx, int dataIdx, double... values) {
		data.get(dataTypeIdx).setData(dataIdx, values);
	}

	/** @return the index of the new vertex */
	public int createVertex() {
		// Post-increment, so the first call returns 0 and leaves the count at 1.
		return vertexCount++;
	}

	public void setVertexData(int vertex, int dataTypeIdx, int dataIdx) {
		// Setting data for vertex 9 on a model with 5 vertices raises the count to 10, which
		// covers the vertices in between too.
		vertexCount = Math.max(vertexCount, vertex + 1);
		// For dataIdx 4 the storage holds 5, and getVertexData subtracts the 1 again.
		vertexData.get(dataTypeIdx).setData(vertex, 0, dataIdx + 1);
	}

	public void addGroup(Group group) {
		groups.add(group);
	}

	public void addMaterial(Material material) {
		materials.put(material.getId(), material);
	}

	@Override
	public Group[] getGroups() {
		return groups.toArray(new Group[groups.size()]);
	}

	@Override
	public Material getMaterial(String id) {
		return materials.get(id);
	}

	@Override
	public Material[] getMaterials() {
		return materials.values().toArray(new Material[materials.size()]);
	}

	@Override
	public int getDataTypeCount() {
		return dataTypes.size();
	}

	@Override
	public DataType getDataType(int index) {
		return dataTypes.get(index);
	}

	@Override
	public DataType getDataType(DataType.Type type) {
		// Scans in index order, so if two types share a kind, the one added first is returned.
		for (DataType t : dataTypes) {
			if (t.getType() == type) {
				return t;
			}
		}
		return null;
	}

	@Override
	public int getVertexCount() {
		return vertexCount;
	}

	@Override
	public boolean hasVertexData(int vertex, int dataTypeIdx) {
		// True for any index of 0 or more, so a vertex that refers to data index 0 counts as
		// having data.
		return getVertexData(vertex, dataTypeIdx) >= 0;
	}

	@Override
	public int getVertexData(int vertex, int dataTypeIdx) {
		// Subtracts one from the stored value: a stored 1 gives index 0, and a stored 0 gives the
		// -1 that means none.
		return (int) vertexData.get(dataTypeIdx).getData(vertex, 0) - 1;
	}

	@Override
	public boolean getData(int dataTypeIdx, int dataIdx, double[] out) {
		return data.get(dataTypeIdx).getData(dataIdx, out);
	}

	@Override
	public void serialize(OutputStream out) throws IOException {
		// Each data type's name and type go out as strings, followed by its data storage and its
		// vertex storage. Precision and dimension are not written separately, because deserialize
		// takes them from the data storage.
		DataCacheUtils.writeInt32(out, dataTypes.size());
		for (int i = 0; i < dataTypes.size(); i++) {
			DataType t = dataTypes.get(i);
			DataCacheUtils.writeString(out, t.getName());
			DataCacheUtils.writeString(out, t.getType().name());
			data.get(i).serialize(out);
			vertexData.get(i).serialize(out);
		}
		DataCacheUtils.writeInt32(out, vertexCount);

		// Materials go out in map order, each as its id, three colors through writeColor, then Ns,
		// Ni and d. deserialize reads them in exactly this order.
		DataCacheUtils.writeInt32(out, materials.size());
		for (Material m : materials.values()) {
			DataCacheUtils.writeString(out, m.getId());
			writeColor(out, m.getAmbient());
			writeColor(out, m.getDiffuse());
			writeColor(out, m.getSpecular());
			DataCacheUtils.writeDouble(out, m.getNs());
			DataCacheUtils.writeDouble(out, m.getNi());
			DataCacheUtils.writeDouble(out, m.getD());
		}

		DataCacheUtils.writeInt32(out, groups.size());
		for (Group g : groups) {
			DataCacheUtils.writeString(out, g.getId());
			DataCacheUtils.writeString(out, g.getMaterialId());
			Primitive[] primitives = g.getPrimitives();
			DataCacheUtils.writeInt32(out, primitives.length);
			for (Primitive p : primitives) {
				// The primitive type is stored as its enum ordinal in one byte, so reordering or
				// inserting constants in Primitive.Type changes what earlier written data means.
				DataCacheUtils.writeInt8(out, p.getType().ordinal());
				int[] vertices = p.getVertices();
				DataCacheUtils.writeInt32(out, vertices.length);
				for (int v : vertices) {
					DataCacheUtils.writeInt32(out, v);
				}
			}
		}
	}

	@Override
	public void deserialize(InputStream in) throws IOException {
		// Clears every collection first, so the model becomes only what the stream holds and
		// nothing from its earlier content is kept. vertexCount is overwritten further down.
		dataTypes.clear();
		data.clear();
		vertexData.clear();
		materials.clear();
		groups.clear();

		int dataTypeCount = DataCacheUtils.readInt32(in);
		for (int i = 0; i < dataTypeCount; i++) {
			String name = DataCacheUtils.readString(in);
			// The name must match a DataType.Type constant exactly, otherwise valueOf throws
			// IllegalArgumentException.
			DataType.Type type = DataType.Type.valueOf(DataCacheUtils.readString(in));
			DataStorage<?> storage = DataStorage.create(in);
			// Precision and dimension come from the storage just read. The index is the type's
			// position in the stream, which matches the order serialize wrote.
			DataTypeImpl t = new DataTypeImpl(name, type, storage.getPrecision(), storage.getDimension());
			t.setIndex(i);
			dataTypes.add(t);
			data.add(storage);
			// The vertex storage follows its data storage in the stream, mirroring serialize.
			vertexData.add(DataStorage.create(in));
		}
		vertexCount = DataCacheUtils.readInt32(in);

		int materialCount = DataCacheUtils.readInt32(in);
		for (int i = 0; i < materialCount; i++) {
			// Materials go through addMaterial so they are keyed by id, as they are when the model
			// is built.
			MaterialImpl m = new MaterialImpl(DataCacheUtils.readString(in));
			m.setAmbient(readColor(in));
			m.setDiffuse(readColor(in));
			m.setSpecular(readColor(in));
			m.setNs(DataCacheUtils.readDouble(in));
			m.setNi(DataCacheUtils.readDouble(in));
			m.setD(DataCacheUtils.readDouble(in));
			addMaterial(m);
		}

		int groupCount = DataCacheUtils.readInt32(in);
		for (int i = 0; i < groupCount; i++) {
			String id = DataCacheUtils.readString(in);
			// A group id read as null becomes the empty string. The material id is kept as read,
			// even when it is null.
			GroupImpl g = new GroupImpl(id != null ? id : "");
			g.setMaterialId(DataCacheUtils.readString(in));
			int primitiveCount = DataCacheUtils.readInt32(in);
			for (int p = 0; p < primitiveCount; p++) {
				// The byte is used as an index into Primitive.Type's six constants, so a value
				// outside that range throws ArrayIndexOutOfBoundsException.
				Primitive.Type type = Primitive.Type.values()[DataCacheUtils.readInt8(in)];
				int[] vertices = new int[DataCacheUtils.readInt32(in)];
				for (int v = 0; v < vertices.length; v++) {
					vertices[v] = DataCacheUtils.readInt32(in);
				}
				g.addPrimitive(new PrimitiveImpl(type, vertices));
			}
			groups.add(g);
		}
	}

	/** A null color is written as a single 0 byte, any other as 1 and its three values. */
	private static void writeColor(OutputStream out, double[] color) throws IOException {
		DataCacheUtils.writeInt8(out, color != null ? 1 : 0);
		if (color != null) {
			// Only the first three entries are written. A longer array loses its extra values, and
			// a shorter one throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < 3; i++) {
				DataCacheUtils.writeDouble(out, color[i]);
			}
		}
	}

	private static double[] readColor(InputStream in) throws IOException {
		// Mirrors writeColor: a 0 flag gives null, and any other flag is followed by three
		// doubles, read left to right as r, g, b.
		if (DataCacheUtils.readInt8(in) == 0) {
			return null;
		}
		return new double[] {DataCacheUtils.readDouble(in), DataCacheUtils.readDouble(in), DataCacheUtils.readDouble(in)};
	}
}
