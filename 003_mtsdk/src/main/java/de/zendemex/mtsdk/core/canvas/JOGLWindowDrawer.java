package de.zendemex.mtsdk.core.canvas;

import com.jogamp.newt.opengl.GLWindow;

/**
 * Draws into a NEWT GLWindow, which is its own top-level window and has no AWT component.
 */
public class JOGLWindowDrawer extends JOGLAWTDrawer {

	public JOGLWindowDrawer(CanvasProperties canvasProperties) {
		super(GLWindow.create(getGLCapabilities(canvasProperties)));
	}

	GLWindow getGLWindow() {
		return (GLWindow) autoDrawable;
	}

}
