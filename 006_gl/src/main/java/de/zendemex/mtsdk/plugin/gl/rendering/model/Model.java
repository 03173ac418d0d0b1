package de.zendemex.mtsdk.plugin.gl.rendering.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 3D model as the rendering pipeline passes it on: data points per data type (positions,
 * normals, texture coordinates), vertices that refer to one data point of each type, and groups of
 * primitives over those vertices.
 */
public interface Model {

	Group[] getGroups();

	/** @return the material with this id, or null */
	Material getMaterial(String id);

	Material[] getMaterials();

	int getDataTypeCount();

	DataType getDataType(int index);

	/** @return the first data type of the given type, or null */
	DataType getDataType(DataType.Type type);

	int getVertexCount();

	boolean hasVertexData(int vertex, int dataTypeIdx);

	/** @return the data index the vertex refers to for the data type, or -1 if it refers to none */
	int getVertexData(int vertex, int dataTypeIdx);

	/**
	 * Reads the data point's values into out, as many as the data type's dimension.
	 *
	 * @return false if there is no such data point
	 */
	boolean getData(int dataTypeIdx, int dataIdx, double[] out);

	void serialize(OutputStream out) throws IOException;

	/** Replaces this model's content with the one that serialize wrote. */
	void deserialize(InputStream in) throws IOException;
}
