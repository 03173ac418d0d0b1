/*
 * Turns raw video frames into Swing images shown through an ImageIcon. handleNewVideoFrame takes a
 * spare buffer from the inherited pool, fills it from the frame and offers it back; updateIcon
 * reads the pool's current item and puts its image on the icon.
 */
package de.zendemex.swing;

import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.jvideo.util.Disposable;
import de.zendemex.jvideo.util.RecyclePool;
import de.zendemex.jvideo.video.AbstractVideoFrameProcessor;

import java.awt.Image;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class IconVideoFrameProcessor extends AbstractVideoFrameProcessor<ImageVideoFrameBuffer> implements Disposable {

  private final static Logger LOGGER = Logger.getLogger(IconVideoFrameProcessor.class.getCanonicalName());

  /**
   * Kept across calls, so when the pool was flushed this still holds the previously read buffer.
   */
  private ImageVideoFrameBuffer lastVideoFrameBuffer;

  public void updateIcon(ImageIcon icon) {
    if (disposed) {
      return;
    }
    boolean flushed = false;

    if (currentFramePoolItem != null) {
      try {
        lastVideoFrameBuffer = currentFramePoolItem.get();
      } catch (RecyclePool.FlushedException e) {
        flushed = true;
      }
      // After a flush, the old image is shown only if keepLastFrame is set.
      if (lastVideoFrameBuffer != null && (!flushed || keepLastFrame)) {
        Image currentImage = lastVideoFrameBuffer.getImage();
        if (currentImage != icon.getImage()) {
          icon.setImage(lastVideoFrameBuffer.getImage());
        }
      }
    }
  }

  @Override
  public void handleNewVideoFrame(RawVideoFrame nextVideoFrame) throws InterruptedException {

    RecyclePool.SparePoolItem<ImageVideoFrameBuffer> spareBufferItem = videoFrameBufferPool.takeSpare();
    ImageVideoFrameBuffer videoFrameBuffer = spareBufferItem.get();

    // Prepares the RGB data that updateFrame converts; the buffer is offered only after it is
    // filled.
    nextVideoFrame.updateRGBDataBuffer();
    videoFrameBuffer.updateFrame(nextVideoFrame);

    spareBufferItem.offer();
    LOGGER.finest("offered new " + videoFrameBuffer);
  }

  @Override
  protected ImageVideoFrameBuffer createFrameBuffer() {
    return new ImageVideoFrameBuffer();
  }

}
