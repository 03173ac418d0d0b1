/*
 * Implements the MtMediaPlayer contract on top of the jvideo player, pairing it with a GL video
 * frame processor and, when audio is requested, an audio frame processor that is OpenAL-based if
 * the enableJOAL system property is set and loading succeeds, otherwise Java sound. setVideoURI
 * only records the URI and flags a change; openMedia does the actual open, trying a local file,
 * then HTTP, then a generic URL stream. Per frame, prepare decodes frames in a GL context,
 * gotoBestVideoFrameForThisMoment advances both processors with their sync delays, and draw
 * renders the current frame. Transport calls delegate to jvideo and ignore illegal state
 * transitions.
 */
package de.zendemex.mtsdk.video;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.AudioFrameProcessor;
import de.zendemex.jvideo.IllegalStateTransition;
import de.zendemex.jvideo.InputStreamProvider;
import de.zendemex.jvideo.JMediaPlayer;
import de.zendemex.jvideo.JVideo;
import de.zendemex.jvideo.Media;
import de.zendemex.jvideo.MediaPlayer;
import de.zendemex.jvideo.VideoStream;
import de.zendemex.jvideo.audio.DefaultAudioFrameProcessor;
import de.zendemex.jvideo.audio.DefaultSourceDataLineProvider;
import de.zendemex.jvideo.input.InputStreamDataInputProvider;
import de.zendemex.jvideo.video.gl.GLBackgroundExecutionService;
import de.zendemex.jvideo.video.gl.GLTask;
import de.zendemex.jvideo.video.gl.GLVideoFrameProcessor;
import de.zendemex.jvideo.video.gl.PrimRenderer;
import de.zendemex.mtsdk.audio.JOALAudioFrameProcessor;
import de.zendemex.mtsdk.core.audio.MtAudioSource;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.Task;
import de.zendemex.mtsdk.core.jni.NativeLibrary;
import de.zendemex.mtsdk.core.video.MtMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Plays video with jvideo.
 *
 */
public class JVideoMediaPlayer implements MtMediaPlayer {

	/**
	 * Logging
	 */
	private static final Logger log = Logger.getLogger(JVideoMediaPlayer.class.getName());

	/**
	 * if set then OpenAL will be used otherwise Java sound API 
	 */
	private static final boolean USE_JOAL = Boolean.getBoolean("enableJOAL");

	/**
	 * Initialize jvideo lib 
	 */
	static {
		// Runs once when the class loads, before any player exists, so jvideo loads its native
		// libraries through the SDK's NativeLibrary loader.
		JVideo.init(new JVideo.LibraryCallback() {			
			@Override
			public void loadLibrary(String libname) {
				NativeLibrary.loadLibrary(libname);
			}
		});
	}
	
	/**
	 * If set to <code>true</code> video decoding in background is disabled
	 */
	private final boolean disableVideoPreparationInBackground = Boolean.getBoolean("disableVideoPreparationInBackground");

	/**
	 * Wraps jvideo player
	 */
	private final MediaPlayer jvideoPlayer = new JMediaPlayer();
	
	/**
	 * Shared by all players: jvideo's GL tasks are queued on the global GL execution service for
	 * the given context, at FOREGROUND or BACKGROUND priority, and run with the GL of the
	 * executing context.
	 */
	private static final GLBackgroundExecutionService glBackgroundExecutionService = new GLBackgroundExecutionService() {
		public void enqueu(final GLContext glContext, final GLTask task, final boolean foregroundPriority) {
			GlobalExecutionServiceProvider.getInstance().getGLExecutionService(glContext)
					.enqueue(foregroundPriority ? Priority.FOREGROUND : Priority.BACKGROUND, new Task<GLPriorityExecutionService>() {
						@Override
						public void run(GLPriorityExecutionService runningExecution) {
							task.run(runningExecution.getGLContext().getGL());
						}
					});
		};
	};
	
	/**
	 * Does the video decoding and renders frames
	 */
	private final GLVideoFrameProcessor videoFrameProcessor = new GLVideoFrameProcessor(true, false, glBackgroundExecutionService);
	
	private URI videoURI;

	private boolean keepLastFrame = true;

	/**
	 * Set by setVideoURI and cleared by openMedia, so repeated openMedia calls do nothing until
	 * the URI changes.
	 */
	private boolean videoURIchanged = false;

	/**
	 * Stays null when the player is built without audio; every audio accessor checks for that.
	 */
	private AudioFrameProcessor audioFrameProcessor = null;

	/**
	 * Offset handed to the video processor on every update.
	 */
	private long syncVideoDelayMillis;

	/**
	 * Offset handed to the audio processor on every update.
	 */
	private long syncAudioDelayMillis;
	
	/**
	 * Creates a new instance
	 * @param useAudio Specifies if the audio stream of the video should be played 
	 */
	public JVideoMediaPlayer(boolean useAudio) {
		// Without audio, null is passed as the audio processor to jvideo.
		if(useAudio) {
			// Register audio frame processor
			audioFrameProcessor = getNewAudioFrameProcessor();
		}
		jvideoPlayer.setFrameProcessors(videoFrameProcessor, audioFrameProcessor);

		videoFrameProcessor.setShowFirstFrameWhilePrefetching(true);
	}
	
	/**
	 * Catching Throwable lets a failed native OpenAL load, such as an UnsatisfiedLinkError, fall
	 * back to Java sound instead of aborting construction.
	 */
	protected AudioFrameProcessor getNewAudioFrameProcessor() {
		AudioFrameProcessor audioFrameProcessor = null;
		if (USE_JOAL) {
			try {
				audioFrameProcessor = new JOALAudioFrameProcessor();
				log.fine("successfully initialized JOAL AudioFrameProcessor");
			} catch (Throwable t) {
				log.warning("could not load OpenAL (trying java sound) : " + t);
				t.printStackTrace();
			}
		}
		if (audioFrameProcessor == null) {
			audioFrameProcessor = new DefaultAudioFrameProcessor(new DefaultSourceDataLineProvider());
		}
		return audioFrameProcessor;
	}
	
	@Override
	public void gotoBestVideoFrameForThisMoment(long posOffsetMillis) {
		// Frames are not advanced while nothing should be shown.
		if(isVideoNotDrawable()) {
			return;
		}
		if (videoFrameProcessor != null) {
			videoFrameProcessor.update(syncVideoDelayMillis);
		}
		if (audioFrameProcessor != null) {
			audioFrameProcessor.update(syncAudioDelayMillis);
		}
	}
	
	@Override
	public void draw(GL2 gl, PrimRenderer renderer) {
		if(isVideoNotDrawable()) {
			return;
		}

		if (videoFrameProcessor != null) {
			videoFrameProcessor.draw(gl, renderer);
		}
	}

	/**
	 * True when not ready, or when keepLastFrame is off and the player is neither playing,
	 * prefetching nor paused, so a stopped player hides its frame only if keepLastFrame is false.
	 */
	private boolean isVideoNotDrawable() {
		return !isReady() || (!keepLastFrame && !jvideoPlayer.isPlaying() && !jvideoPlayer.isPrefetching() && !jvideoPlayer.isPaused());
	}
	

	@Override
	public void openMedia() throws IOException {
		if(videoURIchanged) {
			// The flag is cleared before opening, so a failed open is not retried until a new URI
			// is set.
			videoURIchanged = false;
			openFile();
		}
	}

	/**
	 * Example routes: relative "videos/a.mp4" opens as a file and any IOException propagates;
	 * absolute "file:" URIs fall through to the URL route on IOException or
	 * IllegalArgumentException; "http" and "https" go to openHTTPDataInput; any other scheme is
	 * read as a URL stream.
	 */
	private void openFile() throws IOException {
		
		boolean opend = false;
		final String videoUriScheme = videoURI.getScheme();
		if (!videoURI.isAbsolute() || "file".equals(videoUriScheme)) {
			try {
				// File(URI) accepts only absolute URIs, so a relative URI is opened through its
				// path.
				final File file = videoURI.isAbsolute() ? new File(videoURI) : new File(videoURI.getPath());
				jvideoPlayer.openFile(file);
				opend = true;
			} catch (IOException ioe) {
				if(!videoURI.isAbsolute()) {
					throw ioe;
				}
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			}
		}
		if(!opend) {
			if(videoUriScheme != null && videoUriScheme.startsWith("http")) {
				jvideoPlayer.openHTTPDataInput(videoURI);
			} else {
				URL url = null;
				try {
					url = videoURI.toURL();
				} catch (Exception e) {
					throw new IOException(e);
				}
				// A final copy is needed for the anonymous provider to capture; the provider opens
				// a new stream each time jvideo asks.
				final URL url1 = url;
				jvideoPlayer.openDataInput(url.toString(), new InputStreamDataInputProvider(new InputStreamProvider() {
					public InputStream openInputStream() throws IOException {
						return url1.openStream();
					}
				}));
			}
		}
	}
	
	@Override
	public void prepare(GLContext glContext) {
		// Prepares once in the caller's context, then queues more preparation at LOWEST priority
		// while the buffer is below max(capacity - 4, capacity / 2) valid frames, e.g. capacity 10
		// gives 6 and capacity 4 gives 2.
		videoFrameProcessor.prepareInBackgroundContext(glContext);
		
		if(!disableVideoPreparationInBackground) {
			int frameBufferCapacity = videoFrameProcessor.getFrameBufferCapacity();
			if(videoFrameProcessor.getFrameBufferValidSize() < Math.max(frameBufferCapacity - 4, frameBufferCapacity / 2)) {
				GlobalExecutionServiceProvider.getInstance().getGLExecutionService(glContext).enqueue(Priority.LOWEST, new Task<GLPriorityExecutionService>() {
										
					@Override
					public void run(GLPriorityExecutionService runningExecution) {
						videoFrameProcessor.prepareInBackgroundContext(runningExecution.getGLContext());
					}
					
					
					@Override
					public String toString() {
						// Label for the queued task, built from the media name.
						return "PrepareVideoFrameTask" + jvideoPlayer.getMedia().getName();
					}
				});	
			}
		}			
	}

	@Override
	public void dispose() {
		jvideoPlayer.dispose();
	}

	@Override
	public Media getMedia() {
		return jvideoPlayer.getMedia();
	}

	@Override
	public void play() {
		// A call made in a state that does not allow it is simply a no-op.
		try {
			jvideoPlayer.play();
		} catch (IllegalStateTransition e) {
			// do nothing
		}
	}

	@Override
	public void pause() {
		try {
			jvideoPlayer.pause();
		} catch (IllegalStateTransition e) {
			// do nothing
		}
	}
	
	@Override
	public void toggle() {
		try {
			jvideoPlayer.toggle();
		} catch (IllegalStateTransition e) {
			// do nothing
		}
	}

	@Override
	public void prefetch() {
		try {
			jvideoPlayer.prefetch();
		} catch (IllegalStateTransition e) {
			// do nothing
		}
	}

	@Override
	public void seek(double seconds) {
		jvideoPlayer.seek(seconds);
	}

	@Override
	public void seekRelative(double relative) {
		jvideoPlayer.seekRelative(relative);
	}

	@Override
	public void rewind() {
		jvideoPlayer.rewind();
	}

	@Override
	public void stop() {
		try {
			jvideoPlayer.stop();
		} catch (IllegalStateTransition e) {
			// do nothing
		}
	}

	@Override
	public void setLooping(boolean looping) {
		jvideoPlayer.setLooping(looping);
	}

	@Override
	public boolean isLooping() {
		return jvideoPlayer.isLooping();
	}

	@Override
	public boolean isPlaying() {
		return jvideoPlayer.isPlaying();
	}

	@Override
	public boolean isPaused() {
		return jvideoPlayer.isPaused();
	}

	@Override
	public boolean isStopped() {
		return jvideoPlayer.isStopped();
	}



	@Override
	public URI getVideoURI() {
		return videoURI;
	}

	@Override
	public void setVideoURI(URI videoURI) {
		// Reference comparison: an equal URI passed as a different instance still counts as a
		// change and forces a reopen.
		if(this.videoURI != videoURI) {
			this.videoURI = videoURI;
			videoURIchanged = true;
		}
	}

	@Override
	public double getCurrentTime() {
		// jvideo reports the position in microseconds; dividing by 1e6 gives seconds.
		return jvideoPlayer.getPosMicros() / 1e6d;
	}

	@Override
	public boolean isMuted() {
		return audioFrameProcessor != null ? audioFrameProcessor.isMuted() : false;
	}

	@Override
	public void setMuted(boolean muted) {
		if(audioFrameProcessor != null) audioFrameProcessor.setMuted(muted);
	}

	@Override
	public float getVolume() {
		// Without audio the volume reads as full, 1.0.
		return audioFrameProcessor != null ? audioFrameProcessor.getVolume() : 1.0f;
	}

	@Override
	public void setVolume(float volume) {
		if(audioFrameProcessor != null) {
			// Out-of-range values are clamped with a warning, e.g. 1.5 becomes 1.0 and -0.2
			// becomes 0.0.
			if (volume < 0.0F) {
				log.warning("Audio volume values must be in the range 0 - 1");
				volume = 0.0F;
			} else if (volume > 1.0F) {
				log.warning("Audio volume values must be in the range 0 - 1");
				volume = 1.0F;
			}
			audioFrameProcessor.setVolume(volume);		
		}
	}

	@Override
	public long getSyncVideoDelayMillis() {
		return syncVideoDelayMillis;
	}

	@Override
	public void setSyncVideoDelayMillis(long syncVideoDelayMillis) {
		this.syncVideoDelayMillis = syncVideoDelayMillis;
	}

	@Override
	public long getSyncAudioDelayMillis() {
		return syncAudioDelayMillis;
	}

	@Override
	public void setSyncAudioDelayMillis(long syncAudioDelayMillis) {
		this.syncAudioDelayMillis = syncAudioDelayMillis;
	}

	@Override
	public void setPlaying(boolean playing) {
		// false stops rather than pauses.
		if(playing) {
			play();
		} else {
			stop();
		}
	}

	@Override
	public boolean isKeepLastFrame() {
		return keepLastFrame;
	}

	@Override
	public void setKeepLastFrame(boolean keepLastFrame) {
		this.keepLastFrame = keepLastFrame;
	}

	@Override
	public boolean isReady() {
		// Requires a URI to have been set, in addition to jvideo being ready.
		return videoURI != null && jvideoPlayer.isReady();
	}

	@Override
	public int getWidth() {
		// Until the processor knows a frame size, the stream metadata is used; -1 means no video
		// stream.
		int width = videoFrameProcessor.getWidth();
		
		if(width > 0) {
			return width;
		} else {
			VideoStream videoStream = jvideoPlayer.getMedia().getVideoStream();
			return videoStream != null ? videoStream.getWidth() : -1;
		}
	}

	@Override
	public int getHeight() {
		int height = videoFrameProcessor.getHeight();

		if(height > 0) {
			return height;
		} else {
			VideoStream videoStream = jvideoPlayer.getMedia().getVideoStream();
			return videoStream != null ? videoStream.getHeight() : -1;
		}
	}

	@Override
	public boolean hasAudioSource() {
		// True only when the audio processor also implements MtAudioSource; getAudioSource returns
		// null otherwise.
		return audioFrameProcessor instanceof MtAudioSource;
	}

	@Override
	public MtAudioSource getAudioSource() {
		return hasAudioSource() ? (MtAudioSource) audioFrameProcessor : null;
	}
	
	
}
