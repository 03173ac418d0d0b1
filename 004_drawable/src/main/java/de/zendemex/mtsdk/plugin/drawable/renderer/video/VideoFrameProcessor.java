/*
 * Moves decoded frames from the decoder side to the GL side. handleNewVideoFrame prepares each
 * frame's YUV or RGB data and blocks while the bounded queue is full. prepare, called with a GL
 * context, takes the oldest queued frame and finds a spare pool buffer that fits its format and
 * context. It then uploads the frame into that buffer and offers the buffer back. getBuffer
 * returns the current buffer for drawing, and flush drains the queue after the inherited flush.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.video;

import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.PixelFormat;
import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.jvideo.util.RecyclePool;
import de.zendemex.jvideo.video.AbstractVideoFrameProcessor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

public class VideoFrameProcessor extends AbstractVideoFrameProcessor<VideoFrameBuffer> {
	private static final Logger LOGGER = Logger.getLogger(VideoFrameProcessor.class.getName());

	/**
	 * Frames waiting to be uploaded to GL textures in {@link #prepare(GLContext)}.
	 */
	private final BlockingQueue<RawVideoFrame> videoFrameQueue = new ArrayBlockingQueue<RawVideoFrame>(VIDEO_BUFFER_QUEUE_LENGTH);
	/**
	 * the GLContext we last used to prepare
	 */
	private GLContext prepareGL;
	private PixelFormat pixelFormat;

	public void prepare(GLContext glContext) {
		if (this.prepareGL == null) {
			this.prepareGL = glContext;
		} else if (this.prepareGL != glContext) {
			LOGGER.warning("you should always prepare GLVideoFrameProcessor using the same GL context");
			this.prepareGL = glContext;
		}
		// Once stopped or disposed, the buffers are disposed unless that is already done, and no
		// further frames are uploaded.
		if (stopped || disposed) {
			if (!buffersDisposed) {
				disposeBuffers();
			}
			return;
		}

		// Peek rather than poll: if no usable buffer is free below, the frame stays queued for the
		// next prepare call.
		final RawVideoFrame nextVideoFrame = videoFrameQueue.peek();
		if (nextVideoFrame == null) {
			return;
		}

		final PixelFormat newPixelFormat = nextVideoFrame.getPixelFormat();
		// The recorded format drives createFrameBuffer, so new pool buffers match the incoming
		// frame.
		if (newPixelFormat != pixelFormat) {
			if (pixelFormat != null) {
				LOGGER.warning("changing the pixel format while in one VideoFrameProcessor is experimental! Old pixel format : " + pixelFormat + " new format : " + newPixelFormat);
			}
			pixelFormat = newPixelFormat;
		}

		RecyclePool.SparePoolItem<VideoFrameBuffer> sparePoolItem = null;
		VideoFrameBuffer spareBufferItemTexture = null;
		// Each pass drops and disposes the previously rejected buffer, then takes another spare. A
		// buffer is rejected if it holds a different YUV format, if it is an RGB buffer facing a
		// supported YUV frame, or if it was last used with another context.
		while (true) {
			if (sparePoolItem != null) {
				sparePoolItem.drop();
				spareBufferItemTexture.dispose();
			}
			sparePoolItem = videoFrameBufferPool.takeSpareNonBlocking();
			if (sparePoolItem == null) {
				// we are full, so we cannot add more buffers for now.
				// just wait for the next frame
				return;
			}

			spareBufferItemTexture = sparePoolItem.get();
			final boolean contextChanged = spareBufferItemTexture.glContext != null && spareBufferItemTexture.glContext != prepareGL;
			spareBufferItemTexture.glContext = glContext;

			if (spareBufferItemTexture.getPixelFormat() != null && spareBufferItemTexture.getPixelFormat() != newPixelFormat) {
				// just reinstantiate that texture
			} else if (spareBufferItemTexture instanceof RGBVideoFrameBuffer && newPixelFormat != null && YUVVideoFrameBuffer.isPixelFormatSupported(newPixelFormat)) {
				// an RGB buffer cannot hold a YUV frame, reinstantiate that texture
			} else if (contextChanged) {
				// need to upload (converted) video frame again to another context
			} else {
				break;
			}
		}

		// The peeked frame must still be the head of the queue, and anything else means another
		// consumer took it.
		if (nextVideoFrame != videoFrameQueue.poll()) {
			throw new RuntimeException("stolen video frame!");
		}

		final VideoFrameBuffer textureVideoFrameBuffer = sparePoolItem.get();

		try {
			textureVideoFrameBuffer.updateFrame(nextVideoFrame);
			textureVideoFrameBuffer.load(glContext);

			sparePoolItem.offer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			nextVideoFrame.release();
		}
	}

	/**
	 * Returns null when disposed, when no frame has been made current, or when the pool was
	 * flushed under the current item.
	 */
	public VideoFrameBuffer getBuffer() {
		if (disposed) {
			return null;
		}
		if (currentFramePoolItem == null) {
			return null;
		}
		try {
			return currentFramePoolItem.get();
		} catch (RecyclePool.FlushedException e) {
			return null;
		}
	}

	@Override
	protected VideoFrameBuffer createFrameBuffer() {
		return VideoFrameBuffer.create(pixelFormat);
	}

	protected void handleNewVideoFrame(RawVideoFrame nextVideoFrame) throws InterruptedException {

		// Uses the same test as VideoFrameBuffer.create, so the data prepared here matches the
		// type of buffer that will upload it.
		if (nextVideoFrame.getPixelFormat() != null && YUVVideoFrameBuffer.isPixelFormatSupported((nextVideoFrame.getPixelFormat()))) {
			nextVideoFrame.updateYUVDataBuffer();
		} else {
			nextVideoFrame.updateRGBDataBuffer();
		}

		videoFrameQueue.put(nextVideoFrame);
	}

	@Override
	public void flush() {
		super.flush();
		RawVideoFrame videoFrame;
		while(true) {
			videoFrame = videoFrameQueue.poll();
			if (videoFrame == null) {
				return;
			}
			videoFrame.release();
		}
	}
}
