/*
 * Sends a list of uniforms to the bound shader program whenever the renderer draws the material
 * whose id equals materialId. The current program is read from GL on each matching draw. Uniforms
 * are held as attribute objects and fetched by type.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.rendering.ObserverExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Material;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererOnMaterialDraw;
import de.zendemex.mtsdk.plugin.gl.shader.Uniform;

public class MaterialUniformGroup extends ObserverExtension
	implements RendererOnMaterialDraw, MtAttributeObjectCarrier {
	/**
	 * One-element buffer reused by glGetIntegerv on every draw.
	 */
	private final int[] programId = new int[1];
	private String materialId;


	@Override
	public void onDrawMaterial(GL2 gl, Material material) {
		// Precondition: materialId is set before the first draw, since it is the receiver of
		// equals.
		if (!materialId.equals(material.getId())) {
			return;
		}
		gl.glGetIntegerv(GL2.GL_CURRENT_PROGRAM, programId, 0);
		// Id 0 means no program is bound, so nothing is sent.
		if (programId[0] != 0) {
			for (Uniform<?> u : getUniforms()) {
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

	public String getMaterialId() {
		return materialId;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
