/*
 * Base for GL-backed video frame buffers, which hold a decoded frame until it is uploaded to
 * textures. create picks the YUV variant for formats that variant supports and the RGB variant
 * otherwise, including for a null format. load runs the subclass upload only when
 * notifyNewImageData has flagged new data.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.video;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.PixelFormat;
import de.zendemex.jvideo.util.Disposable;
import de.zendemex.jvideo.video.AbstractVideoFrameBuffer;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public abstract class VideoFrameBuffer extends AbstractVideoFrameBuffer implements Disposable {
	/**
	 * Set by VideoFrameProcessor.prepare, and subclasses read it in dispose to delete their
	 * textures.
	 */
	GLContext glContext;

	PixelFormat pixelFormat;
	/**
	 * Set to true if the image data should be uploaded to OpenGL at the next
	 * call to {@link #load(GLContext)}.
	 */
	boolean imageDataAvailable;

	public static VideoFrameBuffer create(PixelFormat pixelFormat) {
		if (pixelFormat != null && YUVVideoFrameBuffer.isPixelFormatSupported(pixelFormat)) {
			return new YUVVideoFrameBuffer();
		} else {
			return new RGBVideoFrameBuffer();
		}
	}

	public abstract void init(IRendererContext context, int width, int height);

	public abstract String getFragmentShaderFunction();

	protected abstract void onNewImageData(final GL gl);

	protected void notifyNewImageData() {
		this.imageDataAvailable = true;
	}

	public void load(GLContext glContext) {
		final GL gl = glContext.getGL();
		if (imageDataAvailable) {
			try {
				onNewImageData(gl);
			} catch (Throwable throwable) {
				throw new RuntimeException(throwable);
			} finally {
				this.imageDataAvailable = false;
				this.frame.release();
			}
		}
	}

	public GLContext getGlContext() {
		return glContext;
	}

	public PixelFormat getPixelFormat() {
		return pixelFormat;
	}

}
