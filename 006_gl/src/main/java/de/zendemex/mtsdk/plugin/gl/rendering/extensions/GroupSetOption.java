/*
 * Turns a list of Option objects on just before a group from the selected set is drawn and off
 * again after it. Options are held as attribute objects of the carrier and fetched by type on
 * every call.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.option.Option;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererOnBeforeAndAfterGroupDraw;

public class GroupSetOption extends GroupSet implements RendererOnBeforeAndAfterGroupDraw, MtAttributeObjectCarrier {
	
	public boolean onBeforeDrawGroup(GL2 gl, String groupId) {
		if (!isGroupInSet(groupId)) {
			// Returns false without touching any GL state for groups outside the set.
			return false;
		}
		for (Option opt : getOptions()) {
			opt.enable(gl);
		}
		return true;
	}

	@Override
	public void onAfterDrawGroup(GL2 gl, String groupId) {
		// No set check here: every option is disabled for whatever group id arrives.
		for (Option opt : getOptions()) {
			opt.disable(gl);
		}
	}

	public void addOption(Option t) {
		addAttributeObject(t);
	}

	public void removeOption(Option t) {
		removeAttributeObject(t);
	}

	public Option[] getOptions() {
		return getAttributeObjects(Option.class);
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
