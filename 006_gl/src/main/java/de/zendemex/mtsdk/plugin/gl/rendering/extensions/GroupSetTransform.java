/*
 * Applies the attached Transform objects to the GL state when a group from the selected set is
 * drawn; other groups are skipped. Transforms are held as attribute objects and fetched by type on
 * each draw.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererOnGroupDraw;
import de.zendemex.mtsdk.plugin.gl.transform.Transform;

public class GroupSetTransform extends GroupSet implements RendererOnGroupDraw, MtAttributeObjectCarrier {

	@Override
	public void onDrawGroup(GL2 gl, String groupId) {
		if (!isGroupInSet(groupId)) {
			return;
		}
		// Applied one after another in the order of the returned array.
		for (Transform t : getTransforms()) {
			t.apply(gl);
		}
	}

	public void addTransform(Transform t) {
		addAttributeObject(t);
	}

	public void removeTransform(Transform t) {
		removeAttributeObject(t);
	}

	public Transform[] getTransforms() {
		return getAttributeObjects(Transform.class);
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
