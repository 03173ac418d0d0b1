/*
 * Uploads a decoded image as an RGB texture through ImageLoadingUtils, using the GL2 interface of
 * this stage's GL context, and passes the resulting TextureData on.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.TextureData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.ImageLoadingUtils;

public class ImageToTextureStage extends GLStage<BufferedImageData, TextureData> {
    @Override
    protected TextureData process(BufferedImageData input) throws StageException {
        return ImageLoadingUtils.createRGBTextureDataFromBufferedImage(getGLContext().getGL().getGL2(), input);
    }
}
