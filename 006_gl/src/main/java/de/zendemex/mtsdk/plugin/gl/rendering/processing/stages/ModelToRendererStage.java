/*
 * Turns a model into a ready 3D renderer on the GL side of the pipeline. A new instance of the
 * configured renderer class is initialised with the stage's GL2 interface and the model. It is
 * returned with the stage's GL context and statistics computed from the model.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.processing.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.stages.GLStage;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelStats;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.Renderer3DData;
import de.zendemex.mtsdk.plugin.gl.rendering.renderer.Renderer3D;

public class ModelToRendererStage extends GLStage<ModelData, Renderer3DData> {
	private final Class<? extends Renderer3D> classRenderer;

	public ModelToRendererStage(Class<? extends Renderer3D> classRenderer) {
		super(classRenderer);
		
		this.classRenderer = classRenderer;
	}

	@Override
	protected Renderer3DData process(ModelData input) throws StageException {
		Model model = input.getModel();
		Renderer3D renderer;
		
		// Create renderer
		try {
			// Needs an accessible no-argument constructor; instantiation failures are rethrown as
			// StageException.
			renderer = classRenderer.newInstance();
		} catch (InstantiationException| IllegalAccessException e) {
			throw new StageException( e );
		}
		renderer.init(getGLContext().getGL().getGL2(), model);
		
		return new Renderer3DData(input.getDebugName(), renderer, new ModelStats(model), getGLContext());
	}
}
