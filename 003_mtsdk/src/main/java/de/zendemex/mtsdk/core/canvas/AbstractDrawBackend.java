/*
 * Holds the AWT component, current and initial sizes and the drawable for GL draw backends; all
 * sizes stay -1 until a subclass sets them, and init only marks the backend as running.
 */
package de.zendemex.mtsdk.core.canvas;

import java.awt.Component;

abstract class AbstractDrawBackend implements GLDrawBackend {

	protected Component awtComponent;
	protected int width = -1;
	protected int initWidth = -1;
	protected int height = -1;
	protected int initHeight = -1;

	protected Drawable drawable = null;

	public AbstractDrawBackend() {
	}

	@Override
	public Component getComponent() {
		return awtComponent;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getInitWidth() {
		return initWidth;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getInitHeight() {
		return initHeight;
	}

	@Override
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void init() {
		setRunning(true);
	}

}
