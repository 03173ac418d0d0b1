package de.zendemex.mtsdk.plugin.gl.rendering.model;

/**
 * Describes one kind of data point of a model: what it means, how precisely it is stored and how
 * many values each point has. The index is its position in the model.
 */
public interface DataType {

	enum Type {
		VERTEX, NORMAL, TEXTURE
	}

	enum Precision {
		FLOAT, DOUBLE, INTEGER
	}

	int getIndex();

	String getName();

	Type getType();

	Precision getPrecision();

	int getDimension();
}
