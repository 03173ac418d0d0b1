/*
 * Change callback that Point.onUpdate invokes on its initialized carrier.
 */
package de.zendemex.mtsdk.plugin.drawable;

public interface PointChangeObserver {
	public void PointChanged(Point p);
}
