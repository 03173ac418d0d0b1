/*
 * Scene extension that, before its container is drawn, pushes every attached Uniform into the
 * shader program currently bound in OpenGL. Uniforms are stored as attribute objects, so add,
 * remove and lookup go through the base class. Binding happens on each draw, so a group works with
 * whatever program an earlier draw step left active.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;

public class UniformGroup extends MtAttributeObjectBase implements MtUniqueGenericAttributeObject, MtExtension, MtToBeDrawnBeforeContainer, MtScriptable {
	/**
	 * One-element buffer because glGetIntegerv writes into an array; it is reused on every draw.
	 */
	final private int[] programId = new int[1];
	
	public UniformGroup() {
		super();
	}
			
	@Override
	public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
		GL2 gl = mtCanvas.beginGL().getGL2();
		
		// Reads the bound program instead of holding one, so a program must be bound by earlier
		// drawing.
		gl.glGetIntegerv(GL2ES2.GL_CURRENT_PROGRAM, programId, 0);
		// Program 0 means none is in use, and the uniforms are then skipped for this draw.
		if (programId[0] != 0) {
			for (Uniform<?> u : getUniforms()) u.attachToProgram(gl, programId[0]);
		}
		mtCanvas.endGL();
	}

	public void addUniform(Uniform<?> u) {
		addAttributeObject(u);
	}
	
	public void removeUniform(Uniform<?> u) {
		removeAttributeObject(u);
	}
	
	public Uniform<?>[] getUniforms() {
		return getAttributeObjects(Uniform.class);
	}
	
	@Override
	public String getScopeName() {
		return "uniformGroup";
	}

	@Override
	public String getXsdFileName() {
		return "shader";
	}
}
