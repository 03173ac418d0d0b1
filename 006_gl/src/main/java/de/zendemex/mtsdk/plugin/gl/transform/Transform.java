package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * Base of the transforms that a {@link GLTransform} applies, in order, to the current GL matrix
 * while its container is drawn. The id lets uniforms and delegates find one transform.
 */
public abstract class Transform extends MtAttributeObjectBase implements MtExtension, MtScriptable {
	private String id;

	/** Multiplies the current matrix of the active matrix stack by this transform. */
	public abstract void apply(GL2 gl);

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getXsdFileName() {
		return "transform";
	}
}
