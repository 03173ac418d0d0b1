/*
 * Before each container draw, copies the current OpenGL projection matrix into the uniform's
 * matrix array and marks the data dirty.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.plugin.gl.ErrorUtils;

public class ProjectionMatrixUniform extends Uniform<UniformDataMatrix4f> implements MtToBeDrawnBeforeContainer {

    public ProjectionMatrixUniform() {
        super(new UniformDataMatrix4f());
    }

    @Override
    public void drawBeforeContainer(MtContainer container, MtCanvas mtCanvas) {
        GL gl = mtCanvas.beginGL().getGL();

        // GL_PROJECTION_MATRIX yields 16 floats, written from offset 0, so the array must hold at
        // least 16.
        gl.glGetFloatv(GLMatrixFunc.GL_PROJECTION_MATRIX, this.uniformData.getMatrix(), 0);
        // The array was filled in place, so the change is flagged explicitly.
        this.uniformData.dirty();

        ErrorUtils.checkError(gl, "Getting projection matrix failed");
        mtCanvas.endGL();
    }
}
