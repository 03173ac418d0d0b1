package de.zendemex.mtsdk.core.canvas;

import java.awt.GraphicsDevice;
import java.awt.Rectangle;

/**
 * The window a canvas is shown in.
 */
public interface MtWindow {

	/**
	 * The handler runs when the user closes the window.
	 */
	void setClosedHandler(Runnable runnable);

	void setFullscreen(GraphicsDevice device);

	void setUndecorated(boolean undecorated);

	void setTitle(String title);

	String getTitle();

	void setBounds(Rectangle bounds);

	void setVisible(boolean visible);

	void dispose();
}
