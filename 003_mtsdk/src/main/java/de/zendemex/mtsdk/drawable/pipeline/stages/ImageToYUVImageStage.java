/*
 * Converts a decoded image into YUV image data using the configured YUVConversion and YUVSampling.
 * Indexed images take a separate path and come back as indexed image data instead. For every other
 * image, an alpha channel, when present, is extracted separately and attached to the result
 * together with the premultiplied flag.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.ImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.YUVImageData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.ImageDataUtils;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.ImageUtils;
import de.zendemex.mtsdk.drawable.renderer.YUVTextureRenderer;

import java.awt.image.BufferedImage;

public class ImageToYUVImageStage extends CPUStage<BufferedImageData, ImageData> {
    private final YUVTextureRenderer.YUVConversion yuvConversion;
    private final YUVTextureRenderer.YUVSampling yuvSampling;

    public ImageToYUVImageStage(YUVTextureRenderer.YUVConversion yuvConversion, YUVTextureRenderer.YUVSampling yuvSampling) {
        super(yuvConversion, yuvSampling);
        this.yuvConversion = yuvConversion;
        this.yuvSampling = yuvSampling;
    }

    @Override
    protected ImageData process(BufferedImageData input) throws StageException {
        BufferedImage image = input.getImage();

        // Indexed images are passed on as indexed image data instead of YUV.
        if (ImageUtils.isIndexedImage(image)) return ImageDataUtils.createIndexedImageDataFromBufferedImage(input);

        // Alpha is taken from the original image before conversion; images without alpha leave the
        // buffer null.
        byte[] bufferAlpha = ImageUtils.isAlphaImage(image) ? ImageUtils.extractAlphaChannel(image) : null;

        YUVImageData imageData = ImageDataUtils.createYUVImageFromBufferedImage(input, yuvConversion, yuvSampling);
        imageData.setBufferAlpha(bufferAlpha);
        imageData.setAlphaPremultiplied(image.isAlphaPremultiplied());
        return imageData;
    }
}
