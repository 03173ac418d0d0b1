package de.zendemex.mtsdk.plugin.gl.rendering.model;

/**
 * One line, face or strip, given by the model's vertex indices in drawing order.
 */
public interface Primitive {

	enum Type {
		LINE, TRIANGLE, QUAD, POLYGON, TRIANGLE_STRIP, TRIANGLE_FAN
	}

	Type getType();

	int[] getVertices();

	int getVertexCount();
}
