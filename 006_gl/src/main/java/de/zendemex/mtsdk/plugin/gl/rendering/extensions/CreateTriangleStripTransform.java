/*
 * Supplies a transform stage that maps ModelData to ModelData. Each call to getTransformStage
 * builds a new ModelCreateTriangleStripStage.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.plugin.gl.rendering.TransformExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.stages.ModelCreateTriangleStripStage;

public class CreateTriangleStripTransform extends TransformExtension {

	@SuppressWarnings("unchecked")
	public Stage<ModelData, ModelData, ?> getTransformStage() {
		// A fresh stage per call, so no instance is cached here or shared between callers.
		return new ModelCreateTriangleStripStage();
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
