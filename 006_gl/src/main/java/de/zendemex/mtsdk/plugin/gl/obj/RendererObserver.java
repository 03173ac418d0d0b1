package de.zendemex.mtsdk.plugin.gl.obj;

import com.jogamp.opengl.GL2;

/**
 * Interface to observe and manipulate the rendering by a {@link Renderer}.
 */
public interface RendererObserver {
	/**
	 * Return if the group should be drawn.
	 * 
	 * @param id the group id
	 */
	boolean isGroupDrawable( String id );

	/**
	 * Called before a group is drawn.
	 * 
	 * @param gl opengl context
	 * @param id the group id
	 */
	void onBeforeDrawGroup( GL2 gl, String id );

	/**
	 * Called after a group is drawn.
	 * 
	 * @param gl opengl context
	 * @param id the group id
	 */
	void onAfterDrawGroup( GL2 gl, String id );
}
