/*
 * Carries decoded video frames from a decoder thread to a GL texture buffer that can be drawn on
 * screen. handleNewVideoFrame fills each frame with either RGB or YUV data and puts it in a
 * bounded queue. prepareInBackgroundContext then runs in a background GL context: it takes the
 * head frame, finds a spare pool buffer with the same pixel format and GL context, uploads the
 * frame into it and offers the buffer. draw renders the buffer of the current pool item in the
 * display context. dispose hands buffer cleanup to the background execution service, in the same
 * context used for preparing.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.texture.TextureIO;

import de.zendemex.jvideo.PixelFormat;
import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.jvideo.util.Disposable;
import de.zendemex.jvideo.util.RecyclePool;
import de.zendemex.jvideo.video.AbstractVideoFrameProcessor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * This class handles VideoFrames, displays them as Texture,
 * provided via a PoolItem which is borrowed
 * from a VideoFrameBufferPool.
 */
public class GLVideoFrameProcessor extends AbstractVideoFrameProcessor<TextureVideoFrameBuffer>
    implements Disposable {

  private static final Logger LOGGER =
      Logger.getLogger(GLVideoFrameProcessor.class.getCanonicalName());
  /**
   * When true, and the frame's pixel format is supported by YUVTextureVideoFrameBuffer, frames
   * keep YUV data and colour conversion is done on the GPU. Otherwise frames are converted to RGB
   * on the CPU.
   */
  private final boolean preferGPUoverCPU;
  private final boolean cacheInTexture;
  private boolean buffersDisposed = false;
  /**
   * The context last passed to prepareInBackgroundContext. Buffers bound to any other context are
   * rejected. dispose runs its cleanup task in this context.
   */
  private GLContext prepareGL = null;

  /* we can store up to VIDEO_BUFFER_QUEUE_LENGTH new frames */
  private BlockingQueue<RawVideoFrame> videoFrameQueue =
      new ArrayBlockingQueue<RawVideoFrame>(VIDEO_BUFFER_QUEUE_LENGTH);

  /* the VideoFrameBuffer which is used to display the
   * VideoFrame from the videoFrameQueue
   */
  private TextureVideoFrameBuffer lastTextureVideoFrameBuffer;

  /* as soon as there is a new VideoFrame with a new PixelFormat, those changes must be applied to a
   * lot of objects.
   */
  private PixelFormat pixelFormat;
  /**
   * In this class it is only used by dispose, to run buffer cleanup in prepareGL.
   */
  private final GLBackgroundExecutionService glBackgroundExecutionService;

  static {
    // Makes TextureIO create ordinary 2D textures instead of rectangle textures. Texture
    // coordinates then run from 0 to 1, as the quad drawers expect.
    TextureIO.setTexRectEnabled(false);
  }

  public GLBackgroundExecutionService getGlBackgroundExecutionService() {
    return glBackgroundExecutionService;
  }

  public GLVideoFrameProcessor(boolean preferGPUoverCPU, boolean cacheInTexture,
                               GLBackgroundExecutionService glBackgroundExecutionService) {
    this.preferGPUoverCPU = preferGPUoverCPU;
    this.cacheInTexture = cacheInTexture;
    this.glBackgroundExecutionService = glBackgroundExecutionService;
  }

  /**
   * Runs in the display context. If get throws FlushedException, lastTextureVideoFrameBuffer keeps
   * the buffer from the previous call. That old buffer is drawn again only when keepLastFrame is
   * set.
   */
  public void draw(GL gl, PrimRenderer renderer) {
    if (disposed) {
      return;
    }
    if (currentFramePoolItem != null) {
      /*
       * if we can draw a image, draw it or drop frames until we can
       * draw an image
       */
      boolean flushed = false;
      try {
        this.lastTextureVideoFrameBuffer = currentFramePoolItem.get();
      } catch (RecyclePool.FlushedException e) {
        flushed = true;
      }
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.finest("going to draw " + lastTextureVideoFrameBuffer);
      }
      if (lastTextureVideoFrameBuffer != null &&
          (!flushed || keepLastFrame)) {
        if (LOGGER.isLoggable(Level.FINEST)) {
          LOGGER.finest("drawing " + lastTextureVideoFrameBuffer);
        }
        lastTextureVideoFrameBuffer.draw(gl, renderer);
        if (LOGGER.isLoggable(Level.FINEST)) {
          LOGGER.finest("drawed " + lastTextureVideoFrameBuffer);
        }
      }
    } else {
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.fine("no item to draw!");
      }
    }
  }

  /**
   * Uploads at most one queued frame per call. It returns without doing anything when the queue is
   * empty or no matching spare buffer is available, and the frame waits for the next call.
   */
  public void prepareInBackgroundContext(GLContext glContext) {
    /* only one GLcontext for one VideoFrameProcessor supported */

    if (prepareGL == null) {
      prepareGL = glContext;
    } else {
      if (prepareGL != glContext) {
        LOGGER.warning("you should always prepare GLVideoFrameProcessor using the same GL " +
            "context");
        // After a context switch, buffers already bound to the old context fail the match in the
        // loop below and are dropped.
        prepareGL = glContext;
      }
    }

    // Once stopped or disposed, queued frames are not processed any more, and buffers are disposed
    // instead.
    if (stopped || disposed) {
      if (!buffersDisposed) {
        disposeBuffers();
      }
      return;
    }

    // The frame is peeked, not polled, so it stays queued if the search for a buffer below finds
    // nothing.
    RawVideoFrame nextVideoFrame = videoFrameQueue.peek();
    if (nextVideoFrame == null) {
      return;
    }

    PixelFormat newPixelFormat = nextVideoFrame.getPixelFormat();
    // createFrameBuffer reads this field, so it has to hold the new format before any buffer is
    // requested from the pool.
    if (newPixelFormat != pixelFormat) {
      if (pixelFormat != null) {
        LOGGER.warning("changing the pixel format while in one VideoFrameProcessor is " +
            "experimental! Old pixel format : " + pixelFormat + " new format : " +
            newPixelFormat);
      }
      pixelFormat = newPixelFormat;
    }
    /*
     * go through the pool until we find a suitable item. demand pixel format and contexts to be
     * the same or no context assigned.
     */
    RecyclePool.SparePoolItem<TextureVideoFrameBuffer> spareBufferItem = null;
    TextureVideoFrameBuffer spareBufferItemTexture = null;
    // Each spare buffer that fails the match is dropped and disposed before the next one is taken.
    // For example, a spare YUV buffer left over from a format change is discarded, and the loop
    // tries again.
    do {
      if (spareBufferItem != null) {
        spareBufferItem.drop();
        spareBufferItemTexture.dispose();
      }
      spareBufferItem = videoFrameBufferPool.takeSpareNonBlocking();
      if (spareBufferItem == null) {
        return;
      }
      spareBufferItemTexture = spareBufferItem.get();

    } while (spareBufferItemTexture.getPixelFormat() != newPixelFormat ||
        (spareBufferItemTexture.glContext != null &&
        spareBufferItemTexture.glContext != prepareGL));
    // The frame removed must be the one peeked above. A different frame means another consumer has
    // taken from the queue in the meantime.
    if (nextVideoFrame != videoFrameQueue.poll()) {
      throw new RuntimeException("stolen video frame!");

    }

    TextureVideoFrameBuffer textureVideoFrameBuffer = spareBufferItem.get();
    try {
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.finest("updateing video frame " + textureVideoFrameBuffer);
      }
      // The frame data is copied first, then uploaded in this context. Only after that is the
      // buffer offered, which is what makes it available to draw.
      textureVideoFrameBuffer.updateFrame(nextVideoFrame);
      textureVideoFrameBuffer.loadInBackgroundContext(glContext);
      spareBufferItem.offer();
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.finest("offered new " + textureVideoFrameBuffer);
      }
    } catch (IllegalStateException e) {
      // drop this frame
      e.printStackTrace();
      // A frame that fails is discarded: the buffer goes back to nobody, and the frame is released
      // so its resources are not held.
      spareBufferItem.drop();
      textureVideoFrameBuffer.dispose();
      nextVideoFrame.release();
    }
  }

  @Override
  public void handleNewVideoFrame(RawVideoFrame videoFrame) throws InterruptedException {
    // Uses the same test as createFrameBuffer, so the kind of data prepared here matches the kind
    // of buffer that will receive it.
    if (!preferGPUoverCPU
        || !YUVTextureVideoFrameBuffer.isSupportedPixelFormat(videoFrame.getPixelFormat())) {
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.finest("getting rgb data buffer : " + videoFrame);
      }
      videoFrame.updateRGBDataBuffer();
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.finest("finished getting rgb data buffer : " + videoFrame);
      }
    } else {
      videoFrame.updateYUVDataBuffer();
    }
    // Blocks while VIDEO_BUFFER_QUEUE_LENGTH frames are waiting, which holds back the producer
    // until the background context catches up.
    videoFrameQueue.put(videoFrame);
  }

  @Override
  public void flush() {
    super.flush();
    while (true) {
      // Every frame still queued is released before the method returns.
      RawVideoFrame frame = videoFrameQueue.poll();
      if (frame == null) {
        return;
      }
      frame.release();
    }
  }

  @Override
  public void dispose() {
    // Set first, so that draw and prepareInBackgroundContext stop working right away. If no
    // context was ever used for preparing, no GL cleanup is queued.
    disposed = true;
    if (prepareGL != null) {
      // Runs in the preparing context and waits until it finishes, so buffers are freed in the
      // context they were created in, before dispose returns.
      glBackgroundExecutionService.enqueu(prepareGL, new GLTask() {
        @Override
        public void run(GL gl) {
          if (currentFramePoolItem != null) {
            currentFramePoolItem.layBackAsSpare();
            currentFramePoolItem = null;
          }
          disposeBuffers();
        }
      }  , true);
    }
  }

  private boolean pixelFormatWarningPrinted = false;

  @Override
  protected TextureVideoFrameBuffer createFrameBuffer() {
    // Reads the field once, so the format check and the constructor call both see the same format.
    PixelFormat pixelFormat = this.pixelFormat;
    if (preferGPUoverCPU) {
      if (YUVTextureVideoFrameBuffer.isSupportedPixelFormat(pixelFormat)) {
        return new YUVTextureVideoFrameBuffer(pixelFormat, cacheInTexture);
      } else {
        // The warning is logged only once per processor, not for every buffer created.
        if (!pixelFormatWarningPrinted) {
          LOGGER.warning("GPU color space conversion is preferred but not " +
              "supported for pixel format : " + pixelFormat);
          pixelFormatWarningPrinted = true;
        }
      }
    }
    return new RGBTextureVideoFrameBuffer(pixelFormat);
  }

  @Override
  public int getUpperVideoQueueLengthBound() {
    // Allows twice the base class's upper bound for the video queue length.
    return super.getUpperVideoQueueLengthBound() * 2;
  }

}
