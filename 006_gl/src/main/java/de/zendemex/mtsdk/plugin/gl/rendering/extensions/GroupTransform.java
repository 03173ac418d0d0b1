/*
 * Applies the attached Transform objects when the renderer draws the one group whose id equals
 * groupId; any other group is left as it is. Transforms are held as attribute objects and fetched
 * by type on each draw.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.rendering.ObserverExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererOnGroupDraw;
import de.zendemex.mtsdk.plugin.gl.transform.Transform;

public class GroupTransform extends ObserverExtension implements
	RendererOnGroupDraw,
	MtAttributeObjectCarrier {
	/**
	 * Matched exactly with equals, with no pattern, unlike the GroupSet subclasses.
	 */
	private String groupId;

	@Override
	public void onDrawGroup(GL2 gl, String groupId) {
		// The incoming id is the receiver of equals, so it must be non-null; a null groupId here
		// matches no group.
		if (!groupId.equals(this.groupId)) {
			return;
		}
		for (Transform t : getTransforms()) {
			t.apply(gl);
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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
