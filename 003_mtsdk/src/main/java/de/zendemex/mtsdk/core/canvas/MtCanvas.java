package de.zendemex.mtsdk.core.canvas;

import com.jogamp.newt.event.MouseListener;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.core.input.MtKeyListener;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.awt.Color;

/**
 * A drawing surface that renders its layers (level 0 is the root project) every frame. The
 * drawing calls are only valid while a frame is drawn, on the thread that draws it.
 */
public interface MtCanvas {

	/**
	 * When true, blending stays on for the whole frame, and callers need not switch it.
	 */
	static final boolean USE_PERMANENT_BLENDING = false;

	/**
	 * Starts rendering; call after the canvas is visible.
	 */
	void init();

	void dispose();

	/**
	 * Resumes drawing after stop.
	 */
	void start();

	/**
	 * Pauses drawing.
	 */
	void stop();

	void setRoot(MtProject root);

	MtProject getRoot();

	/**
	 * Sets the layer drawn at the given level; null removes it. Lower levels are drawn first.
	 */
	void setCanvasLayer(MtCanvasLayer layer, int level);

	void setClearColor(Color clearColor);

	void setCursorVisible(boolean cursorVisible);

	boolean isCursorVisible();

	void addKeyListener(MtKeyListener keyListener);

	void addMouseListener(MouseListener mouseListener);

	void removeMouseListener(MouseListener mouseListener);

	MtWindow getWindow();

	int getWidth();

	int getHeight();

	/**
	 * The receiver gets the image of the next frame drawn.
	 */
	void takeScreenshot(CanvasImage.CanvasImageReceiver receiver);

	/**
	 * Every beginGL must be matched by an endGL.
	 */
	GL beginGL();

	void endGL();

	/**
	 * Null until GL is initialised.
	 */
	GLContext getGLContext();

	void pushMatrix();

	void popMatrix();

	void translate(float x, float y);

	void rotateDegree(float degree);

	void scale(float s);

	void scale(float sx, float sy);

	/**
	 * The current model view matrix, or null if none can be read (which counts as identity).
	 */
	FloatMatrix getMatrix();

	/**
	 * True when the projection flips GL's upward y, so that y grows downwards in the matrix returned
	 * by getMatrix, as in the project.
	 */
	boolean flipsYDirectionInMatrix();

	/**
	 * Sets the colour for the following shapes.
	 */
	void fill(int rgb, int alpha0to255);

	void rect(float x, float y, float width, float height);

	void ellipse(float a, float b, float c, float d, EllipseMode mode);

	void setBlendingEnabled(boolean enabled);

	boolean isBlendingEnabled();

	void initMasking();

	void enableMask();

	void removeMask();

	void reverseMaskMode();

	boolean isMaskingActive();

	void disableMaskWhenActive();

	void enableMaskWhenActive();

	int getStencilVal();

	int getFrameCount();

	float getFrameRate();
}
