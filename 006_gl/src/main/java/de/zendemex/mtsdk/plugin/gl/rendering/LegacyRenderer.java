/*
 * Supplies the final ModelData-to-Renderer3DData stage that RenderingDrawable chains after its
 * caching stage; it differs from IndexedRenderer only in the renderer class it passes.
 */
package de.zendemex.mtsdk.plugin.gl.rendering;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.Renderer3DData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.stages.ModelToRendererStage;
import de.zendemex.mtsdk.plugin.gl.rendering.renderer.RendererLegacy;

/**
 * Renderer extension to draw OpenGL 3D models with the RendererLegacy renderer.
 */
public class LegacyRenderer extends RendererExtension {
    @Override
    public Stage<ModelData, Renderer3DData, ?> getRendererStage() {
        // Each call returns a new stage bound to RendererLegacy.
        return new ModelToRendererStage(RendererLegacy.class);
    }
}
