package de.zendemex.mtsdk.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.logging.Logger;

/**
 * Determines the size of the default screen once and caches it.
 */
public abstract class ScreenSize
{
	private final static Logger log = Logger.getLogger(ScreenSize.class.getName());
	private static volatile Rectangle defaultScreenBounds;

	private static void initDefaultScreenBounds()
	{
		// After the first call the bounds are never null, so the lookup is done at most once and
		// never retried.
		if (defaultScreenBounds == null)
		{
			synchronized (ScreenSize.class)
			{
				if (defaultScreenBounds == null)
				{
					// A headless environment throws here; catching Throwable lets the getters
					// still answer.
					try
					{
						final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
						if (ge == null)
						{
							return;
						}
						final GraphicsDevice gd = ge.getDefaultScreenDevice();
						if (gd == null)
						{
							return;
						}
						final GraphicsConfiguration gc = gd.getDefaultConfiguration();
						if (gc == null)
						{
							return;
						}
						defaultScreenBounds = gc.getBounds();
					} catch (Throwable t)
					{
						log.warning("Unable to determine default screen size: " + t.getMessage());
					} finally
					{
						// Runs also after the early returns and after a caught failure, leaving an
						// empty rectangle so width and height read 0.
						if (defaultScreenBounds == null)
						{
							defaultScreenBounds = new Rectangle();
						}
					}
				}
			}
		}
	}

	/**
	 * @return The width of the default screen. If no screen was detected or
	 * the detection of the screen size was not successful, zero is
	 * returned.
	 */
	public static int getDefaultScreenWidth()
	{
		initDefaultScreenBounds();
		return defaultScreenBounds.width;
	}

	/**
	 * @return The height of the default screen. If no screen was detected or
	 * the detection of the screen size was not successful, zero is
	 * returned.
	 */
	public static int getDefaultScreenHeight()
	{
		initDefaultScreenBounds();
		return defaultScreenBounds.height;
	}

	/**
	 * Block instantiation.
	 */
	private ScreenSize()
	{
	}
}
