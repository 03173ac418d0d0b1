/*
 * Supplies the canvas origin and size that pixel coordinates are normalized against.
 */
package de.zendemex.mtsdk.input.wintouch;

public interface CanvasBoundsProvider
{
	double getX();
	double getY();
	double getWidth();
	double getHeight();
}
