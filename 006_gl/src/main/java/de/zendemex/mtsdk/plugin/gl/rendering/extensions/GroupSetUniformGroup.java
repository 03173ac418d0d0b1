/*
 * Sends the attached uniforms to the currently bound shader program when a group from the selected
 * set is drawn. Uniforms are held as attribute objects and fetched by type on each draw.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererOnGroupDraw;
import de.zendemex.mtsdk.plugin.gl.shader.ModelViewMatrixUniform;
import de.zendemex.mtsdk.plugin.gl.shader.Uniform;

public class GroupSetUniformGroup extends GroupSet implements RendererOnGroupDraw, MtAttributeObjectCarrier {
	/**
	 * One-element buffer reused by glGetIntegerv, so no array is allocated per draw.
	 */
	private final int[] programId = new int[1];

	@Override
	public void onDrawGroup(GL2 gl, String groupId) {
		if (!isGroupInSet(groupId)) {
			return;
		}
		gl.glGetIntegerv(GL2.GL_CURRENT_PROGRAM, programId, 0);
		// Program id 0 means no program is bound, so there is nowhere to attach uniforms and the
		// loop is skipped.
		if (programId[0] != 0) {
			for (Uniform<?> u : getUniforms()) {
				// Model-view matrix uniforms are refreshed from gl before being attached, so they
				// carry this draw's state.
				if (u instanceof ModelViewMatrixUniform) {
					((ModelViewMatrixUniform) u).updateMatrix(gl);
				}
				u.attachToProgram(gl, programId[0]);
			}
		}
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
	public String getXsdFileName() {
		return "extensions";
	}
}
