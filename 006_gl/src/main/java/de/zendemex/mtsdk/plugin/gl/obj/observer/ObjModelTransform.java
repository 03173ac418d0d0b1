package de.zendemex.mtsdk.plugin.gl.obj.observer;

import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;

/**
 * Hook that changes an already parsed model in place; nothing is returned.
 */
public interface ObjModelTransform {

	/**
	 * Transform an obj model.
	 * @param model Obj model on which the transformation takes place.
	 */
	public void transformModel(ObjModel model);

}
