package de.zendemex.mtsdk.plugin.gl.obj;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * Base of the extensions of an {@link ObjRendererContainer}. The container calls those that
 * implement the observer interfaces of the obj.observer package while it loads and draws the model.
 */
public abstract class ObjRendererExtension extends MtAttributeObjectBase implements MtExtension, MtScriptable {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getXsdFileName() {
		return "obj";
	}
}
