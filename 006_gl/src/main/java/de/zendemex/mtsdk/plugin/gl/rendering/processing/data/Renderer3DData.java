/*
 * Pairs a 3D renderer and its GL context, both held by the base renderer data, with statistics
 * about the model the renderer was built from.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.processing.data;

import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelStats;
import de.zendemex.mtsdk.plugin.gl.rendering.renderer.Renderer3D;

public class Renderer3DData extends RendererData<Renderer3D> {
	private Renderer3D renderer;
	private ModelStats model;

	public Renderer3DData(String debugName, Renderer3D renderer, ModelStats model, GLContext glContext) {
		super(debugName, renderer, glContext);

		this.model = model;
	}
	
	public ModelStats getModel() {
		return model;
	}
	
	public void setModel(ModelStats model) {
		this.model = model;
	}
}
