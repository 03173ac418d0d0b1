/*
 * Shows one decoded frame of a video at a time, picked through seek by relative position, and
 * uploads it into a YUV frame buffer on the GL thread. Construction opens the source, decodes
 * packets until the first frame arrives and queues its upload; isReady stays false until that
 * upload has run. jvideo hands decoded frames to the MediaListener callbacks, which store them in
 * the shared frame field. seek decodes on a CPU pool thread and uploadFrame consumes the frame on
 * the GL thread, both synchronised on the renderer. Two buffers are swapped so the one being drawn
 * is not written while the next frame is uploaded, and audio is ignored.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.AudioBufferCarrier;
import de.zendemex.jvideo.AudioStream;
import de.zendemex.jvideo.JVideo;
import de.zendemex.jvideo.MediaListener;
import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.jvideo.VideoStream;
import de.zendemex.jvideo.input.HTTPDataInputProvider2;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GLTask;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.Task;
import de.zendemex.mtsdk.core.execution.TaskRemoteControl;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.jni.NativeLibrary;
import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.plugin.drawable.renderer.video.YUVVideoFrameBuffer;

import java.io.File;
import java.net.URI;
import java.util.logging.Logger;

public class Video360Renderer extends Renderer2D implements MediaListener {

	private static final Logger log = Logger.getLogger(Video360Renderer.class.getName());

	private final GLContext glContext;
	private GLPriorityExecutionService executionService;

	private final JVideo jvideo;
	private int width, height;
	private double duration;
	private long currentPosMicros = 0;
	/**
	 * Stream time in seconds of the first decoded frame, added so that rel 0 maps to that frame.
	 */
	private double seekOffset = 0;
	/**
	 * Non-null while a seek task is queued or running; seek calls made during that time are
	 * dropped.
	 */
	private TaskRemoteControl seekControl = null;

	private YUVVideo360FrameBuffer buffer;
	private YUVVideo360FrameBuffer swpBuffer;

	private RawVideoFrame frame;

	static {
		try {
			JVideo.init(new JVideo.LibraryCallback() {
				public void loadLibrary(String libname) {
					NativeLibrary.loadLibrary(libname);
				}
			});
		} catch (Throwable t) {
			log.severe("initializing jvideo failed: " + t);
		}
	}

	public Video360Renderer(GLContext glContext, URI source) {
		super(0, 0);
		this.glContext = glContext;
		jvideo = open(source);
		executionService = GlobalExecutionServiceProvider.getInstance().getGLExecutionService(glContext);

		decodeFirstFrame(glContext);

	}

	private JVideo open(URI source) {
		JVideo video = new JVideo(null, this);
		try {
			// Relative URIs and file URIs open as local files; a relative URI uses only its path.
			// Other schemes and any opening failure end in an unchecked exception, so the
			// constructor fails.
			if (!source.isAbsolute() || "file".equals(source.getScheme())) {
				video.openFile(source.isAbsolute() ? new File(source) : new File(source.getPath()));

			} else if ("http".equals(source.getScheme()) || "https".equals(source.getScheme())) {
				video.openDataInput(source.toString(), new HTTPDataInputProvider2(source));

			} else {
				log.severe("Unknown uri format: " + source);
				throw new StageException();
			}
		} catch (Exception e) {
			log.severe("Opening " + source + " failed with " + e);
			throw new RuntimeException();
		}

		return video;
	}

	@Override
	public void initializeVideo(VideoStream videoStream) {
		// Filled in by jvideo when the stream is found and reported through getWidth and
		// getHeight.
		this.width = videoStream.getWidth();
		this.height = videoStream.getHeight();
		this.duration = videoStream.getMedia().getDuration();
	}

	@Override
	public void newVideoFrame(RawVideoFrame frame) throws InterruptedException {
		// Keeps only the latest frame; the decode loops check this field after each packet.
		this.frame = frame;
	}

	@Override
	public void initializeAudio(AudioStream audioStream) {
	}

	@Override
	public AudioBufferCarrier getNextAudioBufferCarrier() {
		return null;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public boolean isReady(GL2 gl) {

		return buffer != null;
	}

	@Override
	public void init(IRendererContext context, int width, int height) {
		super.init(context, width, height);

		if (buffer != null) {
			buffer.init(context, width, height);
		}
	}

	private void decodeFirstFrame(GLContext glContext) {
		try {
			// Stops at the first decoded frame or when the data ends.
			while (jvideo.processNextDataPacket()) {
				if (frame != null)
					break;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		seekOffset = frame.getPosMicros() * 1e-6;
		frame.updateYUVDataBuffer();
		uploadFrame();
	}

	public void seek(final double rel) {

		if (seekControl != null)
			return;

		seekControl = GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(Priority.FOREGROUND,
				new Task<ThreadPoolPriorityExecutionService>() {
					@Override
					public void run(ThreadPoolPriorityExecutionService runningExecution) {
						synchronized (Video360Renderer.this) {

							// Example: duration 120 s, seekOffset 0.04 and rel 0.5 give 60.04 s,
							// or 60,040,000 microseconds. jvideo.seek is called only when moving
							// backwards; forward targets are reached by decoding on from the
							// current position.
							double targetPos = (rel) * duration + seekOffset;

							long targetPosMicros = (long) (targetPos * 1e6);

							if (targetPosMicros < currentPosMicros) {
								System.out.println("Seeking to " + targetPos + " current: " + currentPosMicros);
								jvideo.seek(targetPos);
								currentPosMicros = targetPosMicros;
							}

							try {
								while (jvideo.processNextDataPacket()) {

									if (frame != null) {
										System.out.println("Frame: " + frame.getPosMicros() + " " + targetPosMicros);
									}

									// Frames before the target are released and dropped; the first
									// frame at or after it is kept.
									if (frame != null && frame.getPosMicros() >= targetPosMicros) {
										frame.updateYUVDataBuffer();
										break;
									} else {
										if (frame != null) {
											frame.release();
											frame = null;
										}
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Cleared before the upload is queued so a new seek can start while
							// the GL thread works.
							seekControl = null;

							// A frame at the already shown position is released instead of
							// uploaded again.
							if (frame != null && frame.getPosMicros() != currentPosMicros) {
								uploadFrame();
							} else {
								if (frame != null) {
									frame.release();
									frame = null;
								}
							}

						}
					}

				});

	}

	private void uploadFrame() {
		// Runs on the GL execution service for this context, where GL calls for the upload can be
		// made.
		executionService.enqueue(Priority.FOREGROUND, new GLTask() {
			@Override
			public void run(GLPriorityExecutionService runningExecution) {
				synchronized (Video360Renderer.this) {
				if (frame != null) {
					if (swpBuffer == null)
						swpBuffer = new YUVVideo360FrameBuffer();
					swpBuffer.updateFrame(frame);
					swpBuffer.onNewImageData(runningExecution.getGLContext().getGL().getGL2());
					// After the swap, the drawn buffer holds the new frame and the old one becomes
					// the next upload target.
					YUVVideo360FrameBuffer oldBuffer = buffer;
					buffer = swpBuffer;
					swpBuffer = oldBuffer;
					currentPosMicros = frame.getPosMicros();
					// The frame's data now sits in the buffer, so the decoder frame is given back.
					frame.release();
					System.out.println("Uploaded frame " + frame.getPosMicros());
					frame = null;
				}
				}
			}
		});
	}

	/**
	 * The override only delegates to YUVVideoFrameBuffer.
	 */
	protected static class YUVVideo360FrameBuffer extends YUVVideoFrameBuffer {

		@Override
		protected void onNewImageData(GL gl) {
			super.onNewImageData(gl);
		}

	}

	@Override
	public String getFragmentShaderFunction() {
		// Relies on buffer having been set by an upload, which isReady reports.
		return buffer.getFragmentShaderFunction();
	}
}
