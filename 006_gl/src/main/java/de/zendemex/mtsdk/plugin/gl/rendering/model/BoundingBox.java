package de.zendemex.mtsdk.plugin.gl.rendering.model;

/**
 * Axis-aligned box that grows to hold points and other boxes. An empty box holds nothing yet.
 */
public interface BoundingBox {

	void union(BoundingBox other);

	void union(double x, double y, double z);

	boolean isEmpty();

	double getMinX();

	double getMaxX();

	double getMinY();

	double getMaxY();

	double getMinZ();

	double getMaxZ();

	double getCenterX();

	double getCenterY();

	double getCenterZ();
}
