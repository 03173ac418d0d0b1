/*
 * Renders a MediaPlayer's video through a VideoFrameProcessor and, if sound is enabled, plays its
 * audio through a JOAL-based or a default audio processor chosen by a system property. Each
 * isReady call prepares the video processor on the given GL context and, while the player is
 * playing, advances video and audio by their sync delays. init and getFragmentShaderFunction then
 * use the processor's current frame buffer. With keepLastFrame, the buffer last passed to init
 * stands in whenever the processor has none, so the last image stays visible.
 * startVideoFramePreparation keeps re-queuing itself at lowest priority on the GL execution
 * service until the processor's frame buffer is full.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.AudioFrameProcessor;
import de.zendemex.jvideo.JVideo;
import de.zendemex.jvideo.MediaPlayer;
import de.zendemex.jvideo.audio.DefaultAudioFrameProcessor;
import de.zendemex.jvideo.audio.DefaultSourceDataLineProvider;
import de.zendemex.mtsdk.audio.JOALAudioFrameProcessor;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.Task;
import de.zendemex.mtsdk.core.execution.TaskRemoteControl;
import de.zendemex.mtsdk.core.jni.NativeLibrary;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.plugin.drawable.renderer.video.VideoFrameBuffer;
import de.zendemex.mtsdk.plugin.drawable.renderer.video.VideoFrameProcessor;

import java.util.logging.Logger;

public class VideoRenderer extends Renderer2D {
	
	
	private static final Logger log = Logger.getLogger(VideoRenderer.class.getName());
	


	static{
		try {
			JVideo.init(new JVideo.LibraryCallback() {
				
				@Override
				public void loadLibrary(String libname) {
					NativeLibrary.loadLibrary(libname);
				}
			});
		} catch(Throwable t) {
			log.severe("initializing jvideo failed: " + t);
		}
		
	}

	/**
	 * Boolean.getBoolean is true only if the system property is the string "true", ignoring case;
	 * both flags are read once at class load.
	 */
	private static final boolean disableVideoPreparationInBackground = Boolean
			.getBoolean("disableVideoPreparationInBackground");

	private static final boolean USE_JOAL = Boolean.getBoolean("enableJOAL");

	private final GLContext glContext;
	private final MediaPlayer player;
	private boolean useSound;
	private final VideoFrameProcessor videoFrameProcessor;
	private final AudioFrameProcessor audioFrameProcessor;
	private float volume;
	private boolean keepLastFrame;

	/**
	 * Updated only in init, so it is the buffer last used for drawing.
	 */
	private VideoFrameBuffer lastVideoFrameBuffer;
	/**
	 * Non-null while a preparation task is queued, which keeps at most one queued at a time.
	 */
	private TaskRemoteControl taskPrepareControl;
	private long syncVideoDelayMillis;
	private long syncAudioDelayMillis;

	public VideoRenderer(GLContext glContext, MediaPlayer player, boolean useSound, boolean keepLastFrame) {
		super(0, 0);
		this.player = player;
		this.glContext = glContext;
		this.useSound = useSound;
		this.keepLastFrame = keepLastFrame;
		videoFrameProcessor = new VideoFrameProcessor();
		videoFrameProcessor.setKeepLastFrame(keepLastFrame);
		audioFrameProcessor = useSound ? getNewAudioFrameProcessor() : null;

		player.setFrameProcessors(videoFrameProcessor, audioFrameProcessor);
		// volume has not been set yet, so this passes 0 until setVolume is called.
		if (audioFrameProcessor != null)
			audioFrameProcessor.setVolume(volume);

	}

	public AudioFrameProcessor getNewAudioFrameProcessor() {
		if (USE_JOAL) {
			return new JOALAudioFrameProcessor();
		} else {
			return new DefaultAudioFrameProcessor(new DefaultSourceDataLineProvider());
		}
	}

	@Override
	public int getWidth() {
		return videoFrameProcessor.getWidth();
	}

	@Override
	public int getHeight() {
		return videoFrameProcessor.getHeight();
	}

	@Override
	public boolean isReady(GL2 gl) {

		// Returns false until the player is ready, without preparing or advancing anything.
		if (player.isReady()) {

			videoFrameProcessor.prepare(gl.getContext());

			if (player.isPlaying()) {

				// The sync delays are applied on every isReady call while playing.
				videoFrameProcessor.update(syncVideoDelayMillis);

				if (useSound) {
					audioFrameProcessor.update(syncAudioDelayMillis);
				}
			}

			VideoFrameBuffer buffer = videoFrameProcessor.getBuffer();
			if (buffer == null && keepLastFrame)
				buffer = lastVideoFrameBuffer;
			return buffer != null;
		} else {
			return false;
		}

	}

	@Override
	public void init(IRendererContext context, int width, int height) {
		super.init(context, width, height);

		VideoFrameBuffer buffer = videoFrameProcessor.getBuffer();
		if (buffer == null && keepLastFrame)
			buffer = lastVideoFrameBuffer;

		if (buffer != null) {
			lastVideoFrameBuffer = buffer;
			buffer.init(context, width, height);
		}
	}

	/**
	 * Starts the background buffering of video frames.
	 */
	public void startVideoFramePreparation() {

		videoFrameProcessor.prepare(glContext);

		// Stops re-queuing once the frame buffer is full or the property disables background
		// preparation.
		if (!disableVideoPreparationInBackground && taskPrepareControl == null
				&& !videoFrameProcessor.isVideoFrameBufferFull()) {
			taskPrepareControl = GlobalExecutionServiceProvider.getInstance().getGLExecutionService(glContext).enqueue(
					Priority.LOWEST, new Task<GLPriorityExecutionService>() {

						@Override
						public void run(GLPriorityExecutionService runningExecution) {
							// Cleared before the recursive call so that call can queue the next
							// task.
							taskPrepareControl = null;
							startVideoFramePreparation();
						}

						@Override
						public String toString() {
							return "PrepareVideoFrameTask" + player.getMedia().getName();
						}

					});

		}
	}

	@Override
	public String getFragmentShaderFunction() {
		VideoFrameBuffer buffer = videoFrameProcessor.getBuffer();
		if (buffer == null && keepLastFrame)
			buffer = lastVideoFrameBuffer;

		if (buffer != null) {
			return buffer.getFragmentShaderFunction();
		} else {
			// Callers need a buffer to exist, as reported by isReady beforehand.
			throw new IllegalStateException();
		}

	}

	public void setKeepLastFrame(boolean keepLastFrame) {
		this.keepLastFrame = keepLastFrame;
		if (videoFrameProcessor != null) {
			videoFrameProcessor.setKeepLastFrame(keepLastFrame);
		}
	}

	public void setVolume(float volume) {
		this.volume = volume;
		if (audioFrameProcessor != null) {
			audioFrameProcessor.setVolume(volume);
		}
	}

	public long getSyncVideoDelayMillis() {
		return syncVideoDelayMillis;
	}

	/**
	 * Sets a delay in milliseconds that is used to sync the video.
	 * By default the value is 0.
	 */
	public void setSyncVideoDelayMillis(long syncVideoDelayMillis) {
		this.syncVideoDelayMillis = syncVideoDelayMillis;
	}

	public long getSyncAudioDelayMillis() {
		return syncAudioDelayMillis;
	}

	/**
	 * Sets a delay in milliseconds that is used to sync the audio.
	 * By default the value is 0.
	 */
	public void setSyncAudioDelayMillis(long syncAudioDelayMillis) {
		this.syncAudioDelayMillis = syncAudioDelayMillis;
	}
}
