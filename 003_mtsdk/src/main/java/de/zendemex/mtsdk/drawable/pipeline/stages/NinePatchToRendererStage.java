/*
 * Builds a NinePatchRenderer from parsed nine-patch data: the image is uploaded as an RGB texture,
 * and its texture id and alpha flags are combined with the fixed sizes and stretch parts found
 * while parsing. The result is tied to this stage's GL context.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.NinePatchData;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.pipeline.data.TextureData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.ImageLoadingUtils;
import de.zendemex.mtsdk.drawable.renderer.NinePatchRenderer;

public class NinePatchToRendererStage extends GLStage<NinePatchData, RendererData<NinePatchRenderer>> {
    @Override
    protected RendererData<NinePatchRenderer> process(NinePatchData input) throws StageException {
        TextureData texture = ImageLoadingUtils.createRGBTextureDataFromBufferedImage(getGLContext().getGL().getGL2(), new BufferedImageData(input.getDebugName(), input.getImage()));

        // In this constructor call the vertical parts come before the horizontal ones.
        NinePatchRenderer renderer = new NinePatchRenderer(texture.getTextureId(), input.getFixedWidth(), input.getFixedHeight(), texture.hasAlphaChannel(), texture.isAlphaPremultiplied(), input.getPartsVertical(), input.getPartsHorizontal());

        return new RendererData<NinePatchRenderer>(input.getDebugName(), renderer, getGLContext());
    }
}
