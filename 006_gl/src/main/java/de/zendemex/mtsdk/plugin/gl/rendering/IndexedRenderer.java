/*
 * Supplies the last pipeline stage, which turns loaded ModelData into Renderer3DData;
 * RenderingDrawable appends it after the transform and caching stages.
 */
package de.zendemex.mtsdk.plugin.gl.rendering;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.Renderer3DData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.stages.ModelToRendererStage;
import de.zendemex.mtsdk.plugin.gl.rendering.renderer.RendererIndexedVertices;

/**
 * Renderer Extension to draw OpenGL 3D models with the RendererIndexedVertices renderer.
 */
public class IndexedRenderer extends RendererExtension {

    @Override
    public Stage<ModelData, Renderer3DData, ?> getRendererStage() {
        // Each call builds a new stage, and the renderer is chosen by passing its class.
        return new ModelToRendererStage(RendererIndexedVertices.class);
    }
}
