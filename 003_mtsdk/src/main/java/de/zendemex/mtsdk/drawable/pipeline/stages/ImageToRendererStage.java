/*
 * Turns ImageData into a 2D renderer by letting the image data build its own RendererData against
 * the GL2 interface of this stage's GL context.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.ImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

public class ImageToRendererStage extends GLStage<ImageData, RendererData<Renderer2D>> {
    @Override
    protected RendererData<Renderer2D> process(ImageData input) throws StageException {
        return input.createRendererData(getGLContext().getGL().getGL2());
    }
}
