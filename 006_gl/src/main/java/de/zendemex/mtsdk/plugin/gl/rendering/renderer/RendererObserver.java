package de.zendemex.mtsdk.plugin.gl.rendering.renderer;

import com.jogamp.opengl.GL2;

/**
 * Denotes an observer object for renderers, receiving callbacks e.g. before and after drawing 
 * custom geometry.
 */
public interface RendererObserver {

	/**
	 * Queries whether the designated group, specified by its ID, will be drawn
	 * or not. If the group is not drawn, neither onBeforeDrawGroup nor onAfterDrawGroup
	 * will be called.
	 * 
	 * @param groupId Id of the model group to query.
	 * @return True, if the group will be drawn, false otherwise.
	 */
	boolean isGroupDrawable(String groupId);

	/**
	 * Callback before any 3d geometry of an model group is drawn.
	 * 
	 * @param gl GL context
	 * @param groupId Id of the model group being drawn.
	 */
	void onBeforeDrawGroup(GL2 gl, String groupId);

	/**
	 * Callback after any 3d geometry of an model group was drawn. 
	 * 
	 * @param gl GL context
	 * @param groupId Id of the drawn model group.
	 */
	void onAfterDrawGroup(GL2 gl, String groupId);
}
