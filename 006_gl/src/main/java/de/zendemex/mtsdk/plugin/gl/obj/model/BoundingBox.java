package de.zendemex.mtsdk.plugin.gl.obj.model;

/**
 * Axis-aligned box around the vertices of a model or group. An empty box holds no vertex yet.
 */
public interface BoundingBox {

	public abstract boolean isEmpty();

	public abstract double getMinX();

	public abstract double getMaxX();

	public abstract double getMinY();

	public abstract double getMaxY();

	public abstract double getMinZ();

	public abstract double getMaxZ();

	public abstract double getCenterX();

	public abstract double getCenterY();

	public abstract double getCenterZ();
}
