/*
 * Redirects a container's drawing into offscreen layers. The four draw callbacks use drawContainer
 * and drawChildren to decide which pair of hooks calls startFramebuffer and endFramebuffer.
 * Starting saves the GL matrices and attributes, sets an orthographic projection in container
 * units scaled by supersampling, sizes every layer's framebuffer and binds the first layer. Ending
 * unbinds that layer and restores the saved state. The drawing flag pairs each start with one end,
 * and hasErrors turns both off for good after a failure.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;

import java.util.logging.Logger;

/**
 * A container can be drawn to an offscreen rendertarget instead of the on-screen framebuffer, and layers in the
 * offscreen buffer can be made available to target offscreen blits.
 */
public class LayeredFramebuffer extends MtAttributeObjectBase implements MtExtension, MtScriptable,
		MtUniqueGenericAttributeObject, MtToBeDrawnBeforeContainer, MtToBeDrawnAfterContainer, MtToBeDrawnAfterChildren,
		MtToBeDrawnBeforeChildren {

	private static final Logger log = Logger.getLogger(LayeredFramebuffer.class.getName());

	private boolean drawContainer = true;
	private boolean drawChildren = true;
	private boolean drawing = false;
	/**
	 * Once a start or end throws, this stays set and every later start and end does nothing. Nothing
	 * clears it again.
	 */
	private boolean hasErrors = false;

	private int projectionNear = -1000;
	private int projectionFar = 1000000;

	private float supersampling = 1f;
	
	/**
	 * The first layer
	 */
	private Layer defaultLayer;

	/**
	 * With both flags set, the container and its children both go into the buffer: it starts here
	 * and ends in drawAfterContainer.
	 */
	@Override
	public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
		if (drawContainer) {
			startFramebuffer(mtCanvas);
		}
	}

	/**
	 * Container only: the buffer opened before the container closes here, so the children draw
	 * outside it. Children only: the buffer opens here and closes in drawAfterChildren.
	 */
	@Override
	public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
		if (!drawChildren && drawContainer) {
			endFramebuffer(mtCanvas);
		} else if (drawChildren && !drawContainer) {
			startFramebuffer(mtCanvas);
		}
	}

	@Override
	public void drawAfterChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
		if (drawChildren && !drawContainer) {
			endFramebuffer(mtCanvas);
		}
	}

	@Override
	public void drawAfterContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
		if (drawChildren && drawContainer) {
			endFramebuffer(mtCanvas);
		}
	}

	/**
	 * Binds the named layer's framebuffer; an unknown id does nothing, and deactivate behaves the
	 * same way.
	 */
	public void activate(GL2 gl, String id) {
		Layer l = getLayer(id);
		if (null == l)
			return;

		l.activateFramebuffer(gl);
	}

	public void deactivate(GL2 gl, String id) {
		Layer l = getLayer(id);
		if (null == l)
			return;

		l.deactivateFramebuffer(gl);
	}

	protected void startFramebuffer(MtCanvas canvas) {
		if (hasErrors)
			return;
		// A second start without an end would push the GL stacks twice.
		if (drawing)
			throw new IllegalStateException();

		// The casts truncate. A 100x50 container with supersampling 1.5 gives a 150x75 buffer, and
		// with 1.25 gives 125x62.
		int width = (int) (container.getWidth() * supersampling);
		int height = (int) (container.getHeight() * supersampling);
		// If we do not have a valid size, then do nothing
		defaultLayer = getDefaultLayer();
		if (width == 0 || height == 0)
			return;

		GL2 gl = null;
		boolean pushed = false;
		try {
			gl = canvas.beginGL().getGL2();

			checkError(gl, "Framebuffer started with pending error");

			push(gl);
			pushed = true;
			setup(width, height, gl);
			// Every layer gets a buffer of the computed size, but only the default layer is bound;
			// other layers are reached through activate or a blit.
			for (Layer l : getLayers()) {
				l.setupFramebuffer(gl, width, height);
			}
			if (defaultLayer != null) {
				defaultLayer.activateFramebuffer(gl);
			}
			drawing = true;
		} catch (Exception e) {
			log.severe("Initializing framebuffer in '" + container.getId() + "' failed with " + e.toString());
			hasErrors = true;
			if (pushed) {
				pop(gl);
			}
		} finally {
			if (gl != null) {
				canvas.endGL();
			}
		}
	}

	protected void endFramebuffer(MtCanvas canvas) {
		if (hasErrors)
			return;
		if (!drawing)
			return;

		// Cleared before the GL calls, so drawing is false even when one of them throws.
		drawing = false;
		try {
			GL2 gl = canvas.beginGL().getGL2();

			if (defaultLayer != null) {
				defaultLayer.deactivateFramebuffer(gl);
			}

			pop(gl);

			canvas.endGL();
		} catch (Exception e) {
			log.severe("Finishing framebuffer in '" + container.getId() + "' failed with " + e.toString());
			hasErrors = true;
		}
	}

	/**
	 * Maps container coordinates onto the whole viewport: a point x lands at x*supersampling -
	 * width/2. With a container width of 100 and supersampling 2 (buffer 200), x=0 hits the left
	 * edge at -100 and x=100 hits the right edge at +100. Near and far are scaled too, because
	 * glScaled also scales z.
	 */
	private void setup(int width, int height, GL2 gl) {
		double wh = width / 2.0;
		double hh = height / 2.0;
		
		gl.glViewport(0, 0, width, height);
		checkError(gl, "Framebuffer: Error setting up viewport");
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glOrtho(-wh, wh, -hh, hh, projectionNear * supersampling, projectionFar * supersampling);
		checkError(gl, "Framebuffer: Error setting up projection matrix");
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glTranslated(-wh, -hh, 0);
		gl.glScaled(supersampling, supersampling, supersampling);
		
		checkError(gl, "Framebuffer: Error setting up modelview matrix");
		gl.glColor4d(1, 1, 1, 1);
		gl.glEnable(GL.GL_BLEND);
		// Color is blended by source alpha, while the alpha channel takes the source alpha as it
		// is.
		gl.glBlendFuncSeparate(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA, GL.GL_ONE, GL.GL_ZERO);
	}

	/**
	 * Note: the resulting layer has not yet been associated with the
	 * {@link FramebufferObject} (which does not exist yet), you might need to
	 * call {@link Layer#setupFramebuffer(GL2, int, int)}.
	 */
	public void addLayer(Layer l) {
		addAttributeObject(l);
	}

	public void removeLayer(Layer l) {
		removeAttributeObject(l);
	}

	public Layer[] getLayers() {
		return getAttributeObjects(Layer.class);
	}

	/**
	 * Returns the first layer whose id equals layerId; a null id on either side never matches.
	 */
	public Layer getLayer(String layerId) {
		for (Layer l : getLayers()) {
			if (l.getId() != null && l.getId().equals(layerId))
				return l;
		}
		return null;
	}

	public boolean isDrawContainer() {
		return drawContainer;
	}

	/**
	 * Refused while drawing so that the hook which ends the buffer stays the counterpart of the
	 * one that started it; setDrawChildren follows the same rule.
	 */
	public void setDrawContainer(boolean drawContainer) {
		if (drawing)
			throw new IllegalStateException();
		this.drawContainer = drawContainer;
	}

	public boolean isDrawChildren() {
		return drawChildren;
	}

	public void setDrawChildren(boolean drawChildren) {
		if (drawing)
			throw new IllegalStateException();
		this.drawChildren = drawChildren;
	}

	public int getProjectionNear() {
		return projectionNear;
	}

	public void setProjectionNear(int projectionNear) {
		this.projectionNear = projectionNear;
	}

	public int getProjectionFar() {
		return projectionFar;
	}

	public void setProjectionFar(int projectionFar) {
		this.projectionFar = projectionFar;
	}

	public float getSupersampling() {
		return supersampling;
	}

	public void setSupersampling(float supersampling) {
		this.supersampling = supersampling;
	}

	@Override
	public String getScopeName() {
		return "layeredFramebuffer";
	}

	@Override
	public String getXsdFileName() {
		return "framebuffer";
	}

	/**
	 * Saves the viewport, transform, enable, texture, color-buffer and current attributes plus
	 * both matrices, and leaves both matrices as identity with modelview current. pop undoes these
	 * steps in reverse and must be paired with push.
	 */
	public static void push(GL2 gl) {
		checkError(gl, "Framebuffer: push() called with pending error");
		gl.glPushAttrib(GL2.GL_VIEWPORT_BIT | GL2.GL_TRANSFORM_BIT | GL2.GL_ENABLE_BIT | GL2.GL_TEXTURE_BIT
				| GL2.GL_COLOR_BUFFER_BIT | GL2.GL_CURRENT_BIT);
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		checkError(gl, "Framebuffer: Error pushing matrices");
	}

	public static void pop(GL2 gl) {
		checkError(gl, "Framebuffer: pop() called with pending error");
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.glPopAttrib();
		checkError(gl, "Framebuffer: Error popping matrices");
	}
	/**
	 * Only logs the error code and never throws, so GL errors reported here do not set hasErrors.
	 */
	protected static void checkError(GL gl, String msg) {
		int error = gl.glGetError();
		if (error != GL.GL_NO_ERROR) {
			log.severe("OpenGL error: " + error + "(" + msg + ")");
		}
	}

	
	/**
	 * @return layer index 0
	 */
	public Layer getDefaultLayer() {
		// Returns null when there are no layers; start then binds no layer and drawing goes to
		// whatever framebuffer was bound before.
		Layer layers[] = getLayers();
		if (layers.length > 0) {
			return layers[0];
		} 
		return null;
	}
}
