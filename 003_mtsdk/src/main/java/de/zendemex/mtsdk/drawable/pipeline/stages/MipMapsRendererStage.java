/*
 * Adds mipmaps to a 2D renderer when it supports them, using the GL2 interface of the stage's
 * context; renderers that do not implement MipMappableRenderer pass through untouched, and the
 * same RendererData object is returned either way.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.renderer.MipMappableRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

public class MipMapsRendererStage extends GLStage<RendererData<Renderer2D>, RendererData<Renderer2D>> {
    @Override
    protected RendererData<Renderer2D> process(RendererData<Renderer2D> input) throws StageException {
        Renderer renderer = input.getRenderer();
        if (renderer instanceof MipMappableRenderer) {
            ((MipMappableRenderer) renderer).generateMipMaps(getGLContext().getGL().getGL2());
        }

        return input;
    }
}
