package de.zendemex.mtsdk.core.typography;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.Transformation;

import java.awt.geom.Point2D;

/**
 * Generic interface to a rendering backend,
 * independent on the way how glyphs are stored.
 *
 * Management of such backend is compatible with reference-counting model
 * of CountedResource
 *
 */
public abstract class RenderBackend extends CountedResource {

	/**
	 * Should display the text in the backend representation
	 * With starting point at given x,y coordinate
	 *
	 * Note, these x,y coordinates are to be pixel-coordinates and thus
	 * transformed into the system standard coordinate system
	 * @param x
	 * @param y
	 */
	public abstract void display(GL2 gl, float alpha,
                                 Transformation t, double x, double y);

	/**
	 * Should decomission render-buffers if necessary
	 * @param t
	 * @return true if object should be decomissioned based on current transformation
	 */
	public boolean shouldDecomissionBasedOnCurrentTransformation(Transformation t) {
		// By default a backend is never decommissioned; subclasses override this.
		return false;
	}

	public void updateGLWhenBound(GL gl) {}

	/*
	 * Like decRef, but, if necessary, lazy dispose if no GL is given.
	 * Return value indicates, whether that could be done.
	 */
	public synchronized boolean decRefWhenUnbound() {
		// Without a lazy path, the reference is dropped at once and true is always returned.
		decRef();
		return true;
	}

	/**
	 * Returns the given raw-transformed (i.e. pre scale change effects at render time)
	 * layout position of the given text position
	 *
	 * @param charPos
	 * @param point
	 * @return true, if this implementation has a definition for getCharPos
	 */
	public boolean getCharPos(int charPos, Point2D.Double point) {
		// Default has no position data: point is left untouched and false is returned.
		return false;
	}
}
