package de.zendemex.mtsdk.core.canvas;

import com.jogamp.newt.event.KeyEvent;
import com.jogamp.newt.event.KeyListener;
import com.jogamp.newt.event.MouseListener;
import com.jogamp.newt.event.WindowAdapter;
import com.jogamp.newt.event.WindowEvent;
import com.jogamp.newt.opengl.GLWindow;

import de.zendemex.mtsdk.core.input.JogampKeyEventAdapter;
import de.zendemex.mtsdk.core.input.MtKeyListener;

import java.awt.GraphicsDevice;
import java.awt.Rectangle;

/**
 * The NEWT backend (-b WINDOW): the canvas is its own window.
 */
public class JOGLWindowCanvas extends JOGLCanvas implements MtWindowCanvas {

	private final GLWindow window;

	private boolean initialized = false;

	private boolean visible = false;

	protected JOGLWindowCanvas(CanvasProperties canvasProperties, JOGLWindowDrawer drawer) {
		super(canvasProperties, drawer);
		this.window = drawer.getGLWindow();
	}

	/**
	 * NEWT has no typed event; a printable key that is released is reported as typed first, as
	 * AWT reports it after the press.
	 */
	@Override
	public void addKeyListener(final MtKeyListener keyListener) {
		window.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				keyListener.keyPressed(new JogampKeyEventAdapter(e));
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.isPrintableKey() && !e.isAutoRepeat()) {
					keyListener.keyTyped(new JogampKeyEventAdapter(e));
				}
				keyListener.keyReleased(new JogampKeyEventAdapter(e));
			}
		});
	}

	@Override
	public void addMouseListener(MouseListener mouseListener) {
		window.addMouseListener(mouseListener);
	}

	@Override
	public void removeMouseListener(MouseListener mouseListener) {
		window.removeMouseListener(mouseListener);
	}

	@Override
	public void setCursorVisible(boolean cursorVisible) {
		window.setPointerVisible(cursorVisible);
	}

	@Override
	public boolean isCursorVisible() {
		return window.isPointerVisible();
	}

	@Override
	public MtWindow getWindow() {
		return this;
	}

	@Override
	public void setClosedHandler(final Runnable runnable) {
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowDestroyNotify(WindowEvent e) {
				runnable.run();
			}
		});
	}

	@Override
	public void setFullscreen(GraphicsDevice device) {
		window.setFullscreen(true);
	}

	@Override
	public void setUndecorated(boolean undecorated) {
		window.setUndecorated(undecorated);
	}

	@Override
	public void setTitle(String title) {
		window.setTitle(title);
	}

	@Override
	public String getTitle() {
		return window.getTitle();
	}

	@Override
	public void setBounds(Rectangle bounds) {
		window.setPosition(bounds.x, bounds.y);
		window.setSize(bounds.width, bounds.height);
	}

	/**
	 * NEWT starts GL when the window is shown, so the window is shown only once the canvas is
	 * initialized and its layers are in place, as GL starts after that on the AWT canvas.
	 */
	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (initialized) {
			window.setVisible(visible);
		}
	}

	@Override
	public void init() {
		super.init();
		initialized = true;
		window.setVisible(visible);
	}

	/**
	 * Disposes the canvas and the window together.
	 */
	@Override
	public void dispose() {
		super.dispose();
		window.destroy();
	}
}
