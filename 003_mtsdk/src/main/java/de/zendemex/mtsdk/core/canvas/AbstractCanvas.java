/*
 * Base for OpenGL canvases that keeps a project as the level-0 layer, runs layer lifecycles and
 * implements nested stencil masking. Layers sit in a synchronized TreeMap keyed by level;
 * subclasses pass collections of them to initLayers, drawLayers and disposeLayers, which each do
 * nothing until glIsReady and isolate a failing layer through handleException. Masking is counted
 * by stencilVal: initMasking marks a shape by incrementing the stencil buffer and raises the
 * counter, enableMask then draws only inside all active masks, and removeMask lowers the counter
 * again, so the calls must nest in that order. Sample and stencil bit counts are read from GL
 * once, lazily.
 */
package de.zendemex.mtsdk.core.canvas;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

abstract class AbstractCanvas implements MtCanvas {
	private static final Logger log = Logger.getLogger(AbstractCanvas.class.getName());
	protected MtProject root;
	protected Color clearColor = null;
	private int stencilVal = 0;
	/**
	 * Integer keys in a TreeMap keep layers ordered by level, so values() yields the lowest level
	 * first; single put and remove calls are synchronized, but iterating still needs a lock on the
	 * map.
	 */
	protected Map<Integer, MtCanvasLayer> layerMap = Collections.synchronizedMap(new TreeMap<Integer, MtCanvasLayer>());

	/**
	 * -2 means not yet read from GL and -1 means a read was started but gave no value;
	 * readSamplesAndStencilBits replaces them.
	 */
	protected int samples = -2;
	protected int stencilBits = -2;

	protected CanvasProperties canvasProperties = new CanvasProperties();

	protected AbstractCanvas(CanvasProperties canvasProperties) {
		if (canvasProperties != null) {
			this.canvasProperties = canvasProperties;
		}
	}

	protected AbstractCanvas() {

	}

	protected static Dimension getProjectDimension(MtContainer root) {
		// The float size is truncated by the casts, so a width of 799.9 becomes 799.
		return new Dimension((int) root.getWidth(), (int) root.getHeight());
	}

	@Override
	public void setRoot(MtProject root) {
		// Setting the same project again does nothing; a different one disposes the old project
		// first, then becomes layer 0 and sets the frame rate, while null just removes layer 0.
		if (this.root != root) {
			if (this.root != null) {
				this.root.dispose();
			}
			this.root = root;
			if (this.root != null) {
				setCanvasLayer(new MtProjectCanvasLayer(root), 0);
				setFrameRate(root.getFrameRate());
			} else {
				setCanvasLayer(null, 0);
			}
		}
	}

	protected abstract void setFrameRate(float frameRate);

	@Override
	public MtProject getRoot() {
		return this.root;
	}

	/**
	 * Static, so the mismatch warnings appear at most once per JVM across all canvases, and only
	 * after a check in which samples was known, that is at least 0.
	 */
	private static boolean warningPrinted = false;

	@Override
	public void setClearColor(Color clearColor) {
		this.clearColor = clearColor;
	}

	protected void checkSamples() {
		readSamplesAndStencilBits();

		if (!warningPrinted && samples >= 0) {
			if (samples != this.canvasProperties.fsaaSamples) {
				log.warning("full screen anti alias samples is " + samples + ", although " + this.canvasProperties.fsaaSamples
					+ " have been requested!");
				warningPrinted = true;
			}
			if (stencilBits != this.canvasProperties.stencilBits) {
				log.warning("stencil bits is " + stencilBits + ", although " + this.canvasProperties.stencilBits + " have been requested!");
			}
			warningPrinted = true;
		}
	}

	public int getSamples() {
		return samples;
	}

	protected void readSamplesAndStencilBits() {
		if (samples == -2 && getGLContext() != null) {
			// Set to -1 before querying so the read is tried only once per canvas, even if the GL
			// calls fail.
			samples = -1;

			int[] values = { -1 };

			GL gl = beginGL();
			try {
				gl.glGetIntegerv(GL.GL_SAMPLES, values, 0);
				samples = values[0];
				values[0] = -1;
				gl.glGetIntegerv(GL2.GL_STENCIL_BITS, values, 0);
				stencilBits = values[0];
			} finally {
				endGL();
			}
		}
	}

	protected void initLayers(Collection<MtCanvasLayer> layers) {
		if (!glIsReady()) {
			return;
		}
		for (MtCanvasLayer l : layers) {
			try {
				l.initialize(this);
			} catch (Throwable e) {
				handleException(e);
			}
		}
	}

	protected void drawLayers(Collection<MtCanvasLayer> layers) {
		if (!glIsReady()) {
			return;
		}

		// Viewport and projection are reset before every frame, so a resized component is drawn
		// with its current size.
		initilizeGL();

		for (MtCanvasLayer l : layers) {
			// Each layer's transformations are popped in finally, so no layer, even one that
			// throws, shifts the layers drawn after it.
			pushMatrix();
			try {
				l.doFrame(this);
			} catch (Throwable e) {
				handleException(e);
			} finally {
				popMatrix();
			}
		}
	}

	protected void disposeLayers(Collection<MtCanvasLayer> layers) {
		if (!glIsReady()) {
			return;
		}
		for (MtCanvasLayer l : layers) {
			try {
				l.dispose();
			} catch (Throwable e) {
				handleException(e);
			}
		}

	}

	protected abstract boolean glIsReady();

	protected void handleException(Throwable e) {
		e.printStackTrace();
	}

	protected void initilizeGL() {
		if (!glIsReady()) {
			return;
		}
		GL2 gl = beginGL().getGL2();
		int compW = getWidth();
		int compH = getHeight();

		// viewport is not part of matrix! don't think of matrix transformations in context of viewport.
		gl.glViewport(0, 0, compW, compH);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		// center correction
		int corrX = -(getInitWidth() - compW) / 2;
		int corrY = (getInitHeight() - compH) / 2;

		setOrtho(gl, compW, compH, corrX, corrY);

		gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL2.GL_NICEST);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL.GL_DEPTH_TEST);

		endGL();
	}

	protected abstract void setOrtho(GL2 gl, int width, int height, int corrX, int corrY);

	protected abstract int getInitHeight();

	protected abstract int getInitWidth();

	@Override
	public void initMasking() {
		GL gl = beginGL();

		// enable stencil
		gl.glEnable(GL.GL_STENCIL_TEST);

		// initialize stencil buffer with 0
		if (stencilVal == 0) {
			// Clearing only when no mask is active lets a nested mask build on the values its
			// outer masks left in the buffer.
			gl.glClearStencil(0);
			gl.glClear(GL.GL_STENCIL_BUFFER_BIT);
		}

		// increment the stencil buffer where its value is at least stencilVal, without drawing colors
		gl.glStencilFunc(GL.GL_LEQUAL, stencilVal, 255);

		// Passing fragments raise the stencil by one, so with stencilVal 0 the first shape's
		// pixels become 1; a nested shape drawn with stencilVal 1 only raises pixels already at 1
		// or more, marking the intersection with 2.
		gl.glStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_INCR);
		disableColorDrawing(gl);
		endGL();
		stencilVal++;
	}

	@Override
	public void disableMaskWhenActive() {
		if (isMaskingActive()) {
			GL gl = beginGL();
			gl.glDisable(GL.GL_STENCIL_TEST);
			endGL();
		}
	}

	@Override
	public void enableMaskWhenActive() {
		if (isMaskingActive()) {
			GL gl = beginGL();
			gl.glEnable(GL.GL_STENCIL_TEST);
			gl.glStencilFunc(GL.GL_LEQUAL, stencilVal, 255);
			gl.glStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_KEEP);
			enableColorDrawing(gl);
			endGL();
		}
	}

	@Override
	public boolean isMaskingActive() {
		return stencilVal > 0;
	}

	@Override
	public void enableMask() {
		GL gl = beginGL();
		// mask mode set, so always draw where inside "mask" i.e. where stencil buffer >= stencilVal. but never write to
		// stencil buffer.
		gl.glStencilFunc(GL.GL_LEQUAL, stencilVal, 255);
		gl.glStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_KEEP);

		enableColorDrawing(gl);
		endGL();
	}

	@Override
	public void removeMask() {
		// remove the innermost mask. so draw where stencil buffer value is at least the decremented stencilVal and
		// keep buffer values.
		stencilVal--;
		GL gl = beginGL();
		gl.glStencilFunc(GL.GL_LEQUAL, stencilVal, 255);

		enableColorDrawing(gl);

		// Once the outermost mask is removed the stencil test is switched off altogether.
		if (stencilVal == 0) {
			gl.glDisable(GL.GL_STENCIL_TEST);
		}
		endGL();
	}

	@Override
	public void reverseMaskMode() {
		/*
		 * where the stencil buffer value is greater than stencilVal - 1, replace it with stencilVal - 1 without
		 * drawing colors
		 */
		GL gl = beginGL();

		// GL_LESS with reference stencilVal - 1 passes where the buffer is at least stencilVal,
		// and REPLACE writes stencilVal - 1 there; e.g. with stencilVal 1 the drawn shape's pixels
		// drop from 1 to 0, cutting that shape out of the mask.
		gl.glStencilFunc(GL.GL_LESS, stencilVal - 1, 255);
		gl.glStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_REPLACE);
		disableColorDrawing(gl);
		endGL();
	}

	private void enableColorDrawing(GL gl) {
		gl.glColorMask(true, true, true, true);
	}

	private void disableColorDrawing(GL gl) {
		gl.glColorMask(false, false, false, false);
	}

	@Override
	public void setCanvasLayer(MtCanvasLayer layer, int level) {
		if (layer != null) {
			// A new layer replaces any existing one at the same level.
			this.layerMap.put(level, layer);
		} else {
			this.layerMap.remove(level);
		}
	}

	public int getStencilBits() {
		return stencilBits;
	}

	@Override
	public int getStencilVal() {
		return stencilVal;
	}

}
