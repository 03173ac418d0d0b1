package de.zendemex.mtsdk.plugin.gl.obj.observer;

import com.jogamp.opengl.GL2;

/**
 * Interface for ObjRenderer implementation to allow users to change the
 * way a specific object will be rendered.
 */
public interface ObjRendererOnGroupDraw {

	/**
	 * Will be called by ObjRenderer for every group which gets rendered.
	 * @param gl OpenGl context.
	 * @param groupId Object group id of next group which will be rendered.
	 */
	public void onDrawGroup(GL2 gl, String groupId);
	
}
