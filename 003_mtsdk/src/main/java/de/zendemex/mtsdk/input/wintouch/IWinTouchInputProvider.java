/*
 * Touch input provider that also converts between pixel and normalized coordinates, optionally
 * relative to canvas bounds set through setCanvasBoundsProvider.
 */
package de.zendemex.mtsdk.input.wintouch;

import de.zendemex.mtsdk.core.input.InputProvider;

public interface IWinTouchInputProvider extends InputProvider.TouchInputProvider
{

	public abstract void setCanvasBoundsProvider( CanvasBoundsProvider boundsProvider );

	public abstract double normalizeX( double in );

	public abstract double normalizeY( double in );

	public abstract double normalizedToPixelsX( double in );

	public abstract double normalizedToPixelsY( double in );

}
