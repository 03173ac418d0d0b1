package de.zendemex.mtsdk.plugin.gl.obj.observer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.plugin.gl.obj.model.Material;

/**
 * Interface for ObjRenderer implementation to allow users to change the
 * way specific materials of an object will be rendered.
 */
public interface ObjRendererOnMaterialDraw {

	/**
	 * Will be called by ObjRenderer for every material in the file before a group will get rendered.
	 * @param gl OpenGl context.
	 * @param material Object material which will be used for rendering the next object.
	 */
	public void onDrawMaterial(GL2 gl, Material material);

}
