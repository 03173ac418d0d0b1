/*
 * Container extension that wraps a container's drawing in a push and pop of an OpenGL matrix
 * stack. drawBeforeContainer saves the current matrix mode, switches to the chosen stack, pushes
 * and applies each Transform in attribute order. drawAfterContainer pops that stack and restores
 * the saved mode. Transforms are attribute objects and are also indexed by id for lookup by
 * Delegate and DelegateMatrix. The two draw calls must come in strict before/after pairs, which
 * matrixStackSize checks and logs without enforcing.
 */
package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;

import java.util.HashMap;
import java.util.logging.Logger;

public class GLTransform extends MtAttributeObjectBase implements MtExtension, 
	MtScriptable, MtUniqueGenericAttributeObject, MtToBeDrawnBeforeContainer, MtToBeDrawnAfterContainer {
	private static final Logger log = Logger.getLogger(GLTransform.class.getName());
	
	/**
	 * Holds only transforms whose id was non-null when added, and a later id change is not
	 * reflected.
	 */
	final private HashMap<String, Transform> transformsById = new HashMap<String, Transform>(); 
	
	/**
	 * Counts open pushes: 0 between pairs and 1 inside a pair, with any other value logged.
	 */
	private int matrixStackSize = 0;
	private MatrixMode matrixMode = MatrixMode.MODEL_VIEW;
	/**
	 * Remembered so drawAfterContainer pops the same stack even if setMatrixMode changes between
	 * the two calls.
	 */
	private int activeMatrixMode;
	private final int oldMatrixMode[] = new int[1];

	public GLTransform() {
		super();
	}
	
	public void addTransform(Transform t) {
		addAttributeObject(t);
		if (t.getId() != null) transformsById.put(t.getId(), t);
	}
	
	public void removeTransform(Transform t) {
		if (t.getId() != null) transformsById.remove(t.getId());
		removeAttributeObject(t);
	}
	
	public Transform getTransform(String id) {
		return transformsById.get(id);
	}
	
	public Transform[] getTransforms() {
		return getAttributeObjects(Transform.class);
	}
	
	public MatrixMode getMatrixMode() {
		return matrixMode;
	}

	public void setMatrixMode(MatrixMode matrixMode) {
		this.matrixMode = matrixMode;
	}

	@Override
	public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
		GL2 gl = mtCanvas.beginGL().getGL2();
		// glGetError returns and clears one pending flag, so earlier errors are reported here and
		// not blamed on this step.
		checkError(gl, "GLTransform: entered drawBeforeContainer with pending error");
		if (matrixStackSize > 0) {
			log.severe("drawBeforeContainer called too often");
		}
		matrixStackSize++;
		activeMatrixMode = matrixMode.get();
		// Must be read before glMatrixMode changes it, so the caller's mode can be restored
		// afterwards.
		gl.glGetIntegerv(GL2.GL_MATRIX_MODE, oldMatrixMode, 0);
		gl.glMatrixMode(activeMatrixMode);
		// The push happens before the transforms, so the pop in drawAfterContainer removes all
		// their effects, including a LoadIdentity.
		gl.glPushMatrix();

		for (Transform t : getTransforms()) t.apply(gl);
		checkError(gl, "GLTransform: finished drawBeforeContainer with error");
		mtCanvas.endGL();
	}
	
	@Override
	public void drawAfterContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
		GL2 gl = mtCanvas.beginGL().getGL2();
		checkError(gl, "GLTransform: entered drawAfterContainer with pending error");
		// Switches back explicitly, because the container's drawing may have left a different
		// matrix mode active.
		gl.glMatrixMode(activeMatrixMode);
		gl.glPopMatrix();
		gl.glMatrixMode(oldMatrixMode[0]);

		if (matrixStackSize <= 0) {
			log.severe("drawAfterContainer called too often");
		}
		matrixStackSize--;
		checkError(gl, "GLTransform: finished drawAfterContainer with error");
		mtCanvas.endGL();
	}
	
	/**
	 * Maps the configurable stack choice to the OpenGL constant passed to glMatrixMode.
	 */
	public enum MatrixMode {
		/** Applies subsequent matrix operations to the modelview matrix stack. */
		MODEL_VIEW {
			@Override
			int get() { return GL2.GL_MODELVIEW; }
		},

		/** Applies subsequent matrix operations to the projection matrix stack. */
		PROJECTION {
			@Override
			int get() { return GL2.GL_PROJECTION; }
		};
		
		abstract int get();
	}

	@Override
	public String getXsdFileName() {
		return "transform";
	}

	@Override
	public String getScopeName() {
		return "glTransform";
	}
	
	private static void checkError(GL c, String msg) {
		// Only the first pending error is read, and any others stay queued for the next check.
		int err = c.glGetError();
		if (err != GL.GL_NO_ERROR)
			log.severe("OpenGL error: " + err + "(" + msg + ")");
	}
}
