/*
 * Pairs a primitive type with the caller's vertex array. The array is kept and returned as is, so
 * changing it changes the primitive.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl;

import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;

public class PrimitiveImpl implements Primitive {
	private final Type type;
	private final int[] vertices;

	public PrimitiveImpl(Type type, int[] vertices) {
		this.type = type;
		this.vertices = vertices;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public int[] getVertices() {
		return vertices;
	}

	@Override
	public int getVertexCount() {
		return vertices.length;
	}
}
