/*
 * Holds one video frame as a BufferedImage, copying the frame's RGB data into it and then
 * releasing the raw frame.
 */
package de.zendemex.swing;

import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.jvideo.video.AbstractVideoFrameBuffer;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class ImageVideoFrameBuffer extends AbstractVideoFrameBuffer {

    private BufferedImage image;

    @Override
    protected void notifyNewImageData() {

        RawVideoFrame.RGBDataBuffer rgbBuffer = frame.getRGBDataBuffer();

        // The image is reused and recreated only on first use or when the size changed.
        if (image == null || sizeChanged) {
            image = rgbBuffer.createCompatibleImage();
        }
        rgbBuffer.writeToCompatibleImage(image);
        frame.release();
    }

    public Image getImage() {
        return image;
    }
}
