/*
 * Base class for Windows touch providers that converts between pixel coordinates and the
 * normalized range. When a CanvasBoundsProvider is set, positions are taken relative to its origin
 * and size. Otherwise they are divided by the width and height fields with origin zero. Velocity
 * conversions use the same divisors but skip the origin. Subclasses supply the lifecycle methods.
 */
package de.zendemex.mtsdk.input.wintouch;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.input.AbstractTouchInputProvider;

public abstract  class AbstractWinTouchInputProvider extends AbstractTouchInputProvider  implements IWinTouchInputProvider
{
	/**
	 * Fallback extent used only while no bounds provider is set; both start at 0.0.
	 */
	protected double width = 0.0;
	protected double height = 0.0;
	protected CanvasBoundsProvider boundsProvider;

	/* (non-Javadoc)
	 * @see de.zendemex.mtsdk.input.wintouch.IWinTouchInputProvider#setSource(de.zendemex.mtsdk.core.canvas.MtCanvas)
	 */
	@Override
	abstract public void setSource(MtCanvas c);

	/* (non-Javadoc)
	 * @see de.zendemex.mtsdk.input.wintouch.IWinTouchInputProvider#startup()
	 */
	@Override
	abstract public void startup();

	/* (non-Javadoc)
	 * @see de.zendemex.mtsdk.input.wintouch.IWinTouchInputProvider#close()
	 */
	@Override
	abstract public void close();

	/* (non-Javadoc)
	 * @see de.zendemex.mtsdk.input.wintouch.IWinTouchInputProvider#setCanvasBoundsProvider(de.zendemex.mtsdk.input.wintouch.CanvasBoundsProvider)
	 */
	@Override
	public  void setCanvasBoundsProvider(CanvasBoundsProvider boundsProvider)
	{
		this.boundsProvider = boundsProvider;
	}

	/* (non-Javadoc)
	 * @see de.zendemex.mtsdk.input.wintouch.IWinTouchInputProvider#normalizeX(double)
	 */
	@Override
	public double normalizeX( double in )
	{
		if( null != boundsProvider )
			return ( in - boundsProvider.getX() ) / boundsProvider.getWidth();
		return in / width;
	}

	/* (non-Javadoc)
	 * @see de.zendemex.mtsdk.input.wintouch.IWinTouchInputProvider#normalizeY(double)
	 */
	@Override
	public double normalizeY( double in )
	{
		if( null != boundsProvider )
			return ( in - boundsProvider.getY() ) / boundsProvider.getHeight();
		else
			return in / height;
	}

	protected double normalizeXVelocity( double in )
	{
		// A velocity is a difference of positions, so the origin cancels and only the size
		// divides.
		if( null != boundsProvider )
			return in / boundsProvider.getWidth();
		return in / width;
	}

	protected double normalizeYVelocity( double in )
	{
		if( null != boundsProvider )
			return in / boundsProvider.getHeight();
		else
			return in / height;
	}

	/* (non-Javadoc)
	 * @see de.zendemex.mtsdk.input.wintouch.IWinTouchInputProvider#normalizedToPixelsX(double)
	 */
	@Override
	public double normalizedToPixelsX( double in )
	{
		if( null != boundsProvider )
			return in * boundsProvider.getWidth() + boundsProvider.getX();
		return in * width;
	}

	/* (non-Javadoc)
	 * @see de.zendemex.mtsdk.input.wintouch.IWinTouchInputProvider#normalizedToPixelsY(double)
	 */
	@Override
	public double normalizedToPixelsY( double in )
	{
		if( null != boundsProvider )
			return in * boundsProvider.getHeight() + boundsProvider.getY();
		else
			return in * height;
	}
}
