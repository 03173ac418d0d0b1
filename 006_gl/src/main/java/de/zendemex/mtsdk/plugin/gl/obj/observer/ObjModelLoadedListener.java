/*
 * Single callback that is handed an ObjModel once it has been loaded.
 */
package de.zendemex.mtsdk.plugin.gl.obj.observer;

import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;

public interface ObjModelLoadedListener {

	public void onModelLoaded(ObjModel model);

}
