/*
 * Keeps an axis-aligned box as six min/max doubles plus an empty flag. The first point given to
 * union sets all six bounds, and later points or boxes can only widen them. Centers are the
 * midpoints of the bounds, and toString shows the bounds or marks the box as empty.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.model.impl;

import de.zendemex.mtsdk.plugin.gl.rendering.model.BoundingBox;

public class BoundingBoxImpl implements BoundingBox {
	/**
	 * Stays true until the first point arrives. Until then the bounds are their default 0 and mean
	 * nothing, so callers check isEmpty before reading them.
	 */
	private boolean empty = true;
	private double minX, maxX, minY, maxY, minZ, maxZ;

	@Override
	public void union(BoundingBox other) {
		// An empty box adds nothing. Otherwise its two opposite corners are enough, because every
		// point of that box lies between them.
		if (!other.isEmpty()) {
			union(other.getMinX(), other.getMinY(), other.getMinZ());
			union(other.getMaxX(), other.getMaxY(), other.getMaxZ());
		}
	}

	@Override
	public void union(double x, double y, double z) {
		// The first point, say (2, 5, -1), becomes both min and max. A later (0, 7, -1) then
		// lowers minX to 0 and raises maxY to 7.
		if (empty) {
			minX = maxX = x;
			minY = maxY = y;
			minZ = maxZ = z;
			empty = false;
		} else {
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
			minZ = Math.min(minZ, z);
			maxZ = Math.max(maxZ, z);
		}
	}

	@Override
	public boolean isEmpty() {
		return empty;
	}

	@Override
	public double getMinX() {
		return minX;
	}

	@Override
	public double getMaxX() {
		return maxX;
	}

	@Override
	public double getMinY() {
		return minY;
	}

	@Override
	public double getMaxY() {
		return maxY;
	}

	@Override
	public double getMinZ() {
		return minZ;
	}

	@Override
	public double getMaxZ() {
		return maxZ;
	}

	@Override
	public double getCenterX() {
		return (minX + maxX) / 2;
	}

	@Override
	public double getCenterY() {
		return (minY + maxY) / 2;
	}

	@Override
	public double getCenterZ() {
		return (minZ + maxZ) / 2;
	}

	@Override
	public String toString() {
		return empty ? "BoundingBox [empty]" : "BoundingBox [min=(" + minX + ", " + minY + ", " + minZ
				+ "), max=(" + maxX + ", " + maxY + ", " + maxZ + ")]";
	}
}
