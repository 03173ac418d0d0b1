package de.zendemex.mtsdk.plugin.gl.rendering.model;

/**
 * A named set of primitives drawn with one material.
 */
public interface Group {

	String getId();

	/** @return the material's id, or null */
	String getMaterialId();

	Primitive[] getPrimitives();
}
