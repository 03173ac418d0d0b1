package de.zendemex.mtsdk.plugin.gl.option;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * Base of the GL state options that a {@link GLOption} switches on before drawing and back off
 * after it. The id lets GLOption look an option up.
 */
public abstract class Option extends MtAttributeObjectBase implements MtExtension, MtScriptable {
	private String id;

	/** Switches the GL state on. */
	public abstract void enable(GL2 gl);

	/** Restores the GL state that enable changed. */
	public abstract void disable(GL2 gl);

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getXsdFileName() {
		return "option";
	}
}
