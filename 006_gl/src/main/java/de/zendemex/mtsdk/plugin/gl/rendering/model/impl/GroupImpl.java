/*
 * Collects a group's primitives in insertion order in a growable list. The material id can be set
 * after construction and may stay null.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl;

import de.zendemex.mtsdk.plugin.gl.rendering.model.Group;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;

import java.util.ArrayList;

public class GroupImpl implements Group {
	private final String id;
	private String materialId;
	private final ArrayList<Primitive> primitives = new ArrayList<Primitive>();

	public GroupImpl(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getMaterialId() {
		return materialId;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	public void addPrimitive(Primitive primitive) {
		primitives.add(primitive);
	}

	public int getPrimitiveCount() {
		return primitives.size();
	}

	@Override
	public Primitive[] getPrimitives() {
		// Builds a new array on each call, so changing that array does not change the group. The
		// primitives inside it are the same objects.
		return primitives.toArray(new Primitive[primitives.size()]);
	}
}
