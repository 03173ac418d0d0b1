/*
 * Supplies a transform stage that maps ModelData to ModelData. Each call to getTransformStage
 * builds a new ModelMergeVerticesStage.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.plugin.gl.rendering.TransformExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.stages.ModelMergeVerticesStage;

public class MergeVerticesTransform extends TransformExtension {

	@SuppressWarnings("unchecked")
	public Stage<ModelData, ModelData, ?> getTransformStage() {
		// Built anew on each request, so callers never share a stage instance.
		return new ModelMergeVerticesStage();
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
