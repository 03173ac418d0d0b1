/*
 * Feeds a 4x4 matrix uniform with the current OpenGL modelview matrix, read just before the
 * containing container is drawn. drawBeforeContainer opens GL on the canvas, calls updateMatrix
 * and then ends GL. updateMatrix reads the matrix into the uniform's array, marks the uniform
 * dirty whether or not anything changed, and checks for a GL error.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public class ModelViewMatrixUniform extends Uniform<UniformDataMatrix4f> implements MtToBeDrawnBeforeContainer {

	public ModelViewMatrixUniform() {
		super(new UniformDataMatrix4f());
	}

	@Override
	public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
		GL gl = mtCanvas.beginGL().getGL();
		updateMatrix(gl);
		mtCanvas.endGL();
	}

	public void updateMatrix(GL gl) {
		gl.glGetFloatv(GLMatrixFunc.GL_MODELVIEW_MATRIX, uniformData.getMatrix(), 0);
		uniformData.dirty();
		ErrorUtils.checkError(gl, "Getting modelview matrix failed");
	}
}
