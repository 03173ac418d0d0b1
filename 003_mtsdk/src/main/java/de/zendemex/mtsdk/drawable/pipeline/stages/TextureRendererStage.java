/*
 * Wraps a texture in a TextureRenderer and packages it as RendererData tied to this stage's GL
 * context, keeping the texture's debug name.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.pipeline.data.TextureData;
import de.zendemex.mtsdk.drawable.renderer.TextureRenderer;

public class TextureRendererStage extends GLStage<TextureData, RendererData<TextureRenderer>> {
    @Override
    protected RendererData<TextureRenderer> process(TextureData input) throws StageException {
        return new RendererData<TextureRenderer>(input.getDebugName(), new TextureRenderer(input), getGLContext());
    }
}
