/*
 * Makes sure an image's colors are premultiplied by alpha before later stages use it.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.ImageUtils;

import java.awt.image.BufferedImage;

/**
 * Takes {@link BufferedImageData} object and premultiplies the colors with their alpha value
 */
public class ImagePremultiplyAlphaStage extends CPUStage<BufferedImageData, BufferedImageData> {

    @Override
    protected BufferedImageData process(BufferedImageData input) throws StageException {
        BufferedImage src = input.getImage();
        // An image without alpha, or one already premultiplied, passes through as the same object;
        // otherwise a new data object holds the premultiplied copy and keeps the input's debug
        // name.
        if (src.getColorModel().hasAlpha() && !src.isAlphaPremultiplied()) {
            return new BufferedImageData(input.getDebugName(), ImageUtils.premultiplyAlpha(src));
        } else {
            return input;
        }
    }

}
