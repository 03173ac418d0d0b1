package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.audio.AudioSourceToContainerLinker;
import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtEffectiveVisibilityAwareObject;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.mtos.util.VideoListener;

import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VideoContainer extends Container implements MtEffectiveVisibilityAwareObject, MtToBeUpdated {

	private final static Logger log = Logger.getLogger(VideoContainer.class.getName());
	
	private Video video;
	private final AudioSourceToContainerLinker audioSourceToContainerLinker = new AudioSourceToContainerLinker();
	
	/**
	 * Whether the video was playing on the last frame. onDraw sends ACTION_VIDEO_STOPPED when this
	 * flips to not playing.
	 */
	private volatile boolean videoIsPlaying = false;
	private boolean blendAdditive = false;
	
	private boolean initialized = false;
	private boolean videoReady = false;
	/**
	 * A play or prefetch requested before the video is ready. Only the latest request is kept, and
	 * onDraw retries it every frame.
	 */
	private Operation afterVideoReadyOperation = null; 
	
	/**
	 * Each operation runs at once when videoReady is set, otherwise it queues itself.
	 */
	private enum Operation {
		PREFETCH {
			@Override
			void doIt(VideoContainer videoContainer) {
				if(videoContainer.videoReady) {
					videoContainer.video.prefetch();
					videoContainer.afterVideoReadyOperation = null;
				} else {
					videoContainer.afterVideoReadyOperation = this;
				}
			}
		},
		PLAY {
			@Override
			void doIt(VideoContainer videoContainer) {
				if(videoContainer.videoReady) {
					videoContainer.video.play();
					// Synced so onDraw can detect the later playing-to-stopped transition.
					videoContainer.videoIsPlaying = videoContainer.video.isPlaying();
					videoContainer.afterVideoReadyOperation = null;
				} else {
					videoContainer.afterVideoReadyOperation = this;
				}
			}
		};
		
		abstract void doIt(VideoContainer videoContainer);
	}
	

	public VideoContainer() {
		// videoListener is a field initializer, which runs before this body, so it is already
		// non-null here.
		setVideo(new Video());
	}
	
	
	@Override
	protected ParameterStringBuilder buildParameterString() {
		return super.buildParameterString().gotoHead().add(video);
	}
	
	@Override
	protected void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		initImpl(canvas);
	}

	private void initImpl(MtCanvas canvas) {
		// Without a source, initialized stays false and onDraw retries every frame.
		if (null == video || video.getSource().isEmpty()) {
			return;
		}
		
		video.initialize();
		initialized = true;
	}

	@Override
	protected void onDestroy(GLPriorityExecutionService priorityExecutionService) {
		// Stop before dispose, then let the superclass tear down.
		if (isPlaying()) {
			stop();
		}
		dispose();
		super.onDestroy(priorityExecutionService);
	}
	
	public void setAdditiveBlending(boolean in) {
		blendAdditive = in;
	}
	
	public boolean getAdditiveBlending() {
		return blendAdditive;
	}
	
	@Override
	public void onDraw(MtCanvas canvas) {
		super.onDraw(canvas);
		// The frame that initializes draws nothing. Drawing starts on the next one.
		if(!initialized) {
			initImpl(canvas);
			return;
		}
		// While an operation is pending, and on the frame it finally runs, the video is not drawn
		// and the audio transformation is not updated.
		if(afterVideoReadyOperation != null) {
			afterVideoReadyOperation.doIt(this);
		}
		else {
			audioSourceToContainerLinker.updateTransformation(canvas, this, video);
			
			
			if (null != video && video.isReady()) {
				video.gotoBestVideoFrameForThisMoment(0);
				video.draw(this, canvas);
			}
			
			// Sent once, on the first frame after playback ends.
			if (videoIsPlaying && !video.isPlaying()) {
				sendVideoStopMessage();
			}
			videoIsPlaying = video.isPlaying();
		}
	}
	
	
	private void sendVideoStopMessage() {
		if (getProject() == null) {
			return;
		}
		getProject().distributeMessage(new ActionMessage("ACTION_VIDEO_STOPPED", getId()));
	}
	
	
	/**
	 * Returns the current video width. If the original width
	 * does not match the pixel aspect ratio then it will
	 * be scaled according to it.
	 * @return the video width in pixels
	 */
	public double getVideoWidth() {
		return video.getWidth();
	}
	
	/**
	 * Returns the current video height. If the original height 
	 * does not match the pixel aspect ratio then it
	 * will be scaled according to it.
	 * @return the current video height in pixels
	 */
	public double getVideoHeight() {
		return video.getHeight();
	}
	
	/**
	 * Returns the current video width not taking into account
	 * the pixel aspect ratio
	 * @return the video width in pixels
	 */
	public double getVideoUnmodifiedWidth() {
		return video.getUnmodifiedWidth();
	}
	
	/**
	 * Returns the current video height not taking
	 * into account the pixel aspect ratio
	 * @return the current video height in pixels
	 */
	public double getVideoUnmodifiedHeight() {
		return video.getUnmodifiedHeight();
	}
	
	public void setVideo(Video video) {
		// Detach from the old video so its events no longer mark this container ready or resize
		// it.
		if (this.video != null) {
			removeAttributeObject(this.video);
			this.video.removeListener(videoListener);
		}
		this.video = video;
		if (this.video != null) {
			addAttributeObject(this.video);
			video.addListener(videoListener);
		}
	}
	
	public Video getVideo() {
		return video;
	}

	private void sendVideoChangedMessage() {
		if (getProject() == null) {
			return;
		}
		getProject().distributeMessage(new ActionMessage("ACTION_VIDEO_CHANGED", getId()));
	}
	
	
	public void setSource(String uri) throws URISyntaxException {
		// Null-safe comparison. An unchanged source does nothing.
		if (uri != null ? !uri.equals(video.getSource()) : video.getSource() != null) {
			// Sent here because clearing videoIsPlaying below stops onDraw from detecting this
			// stop.
			if (video.isPlaying()) {
				sendVideoStopMessage();
			}
			video.setSource(uri);
			// Forces initialization on the next draw, and queued operations wait for the new
			// media's dimension event. A pending operation is kept.
			initialized = false;
			videoReady = false;
			videoIsPlaying = false;
			
			sendVideoChangedMessage();
		}
	}
	
	public String getSource() {
		return video.getSource();
	}
	
	/**
	 * Toggles between playing and pausing the current video.
	 */
	public void toggle() {
		video.toggle();
		videoIsPlaying = video.isPlaying();
	}
	
	@Override
	public String toString() {
		return video.toString();
	}
	
	/**
	 * Plays the current video, or as soon as it is ready.
	 */
	public void play() {
		Operation.PLAY.doIt(this);
	}
	
	/**
	 * Pauses the current video.
	 */
	public void pause() {
		// Cleared before pausing so the next onDraw doesn't report a stop.
		videoIsPlaying = false;
		video.pause();
	}

	/**
	 * Prepares the video to play seamless as soon as #play() is called -> filling video buffers.
	 */
	public void prefetch() {
		Operation.PREFETCH.doIt(this);
	}

	/**
	 * Stops the current video.
	 */
	public void stop() {
		// Leaves videoIsPlaying set, so the next onDraw sends ACTION_VIDEO_STOPPED.
		video.stop();
	}
	
	/**
	 * Disposes the video.
	 */
	public void dispose() {
		if (video != null) {
			video.dispose();
		}
	}

	/**
	 * Moves the current position in seconds. 
	 * 
	 * @param seconds	the time in seconds to jump to.
	 */
	public void seek(double seconds) {
		video.seek(seconds);
	}

	
	/**
	 * Moves the current position in seconds in a relative way to the current position. 
	 * 
	 * @param relative	the time in seconds to relatively jump to.
	 */
	public void seekRelative(double relative) {
		video.seekRelative(relative);
	}

	/**
	 * Moves the current position of the video back to the beginning.
	 */
	public void rewind() {
		video.rewind();
	}
	
	
	/**
	 * Current video time in seconds.
	 * 
	 * @return the current playback position in seconds relative to the video start.
	 */
	public double getCurrentTime() {
		return video.getCurrentTime();
	}

	/**
	 * Indicates that the video is muted.
	 * 
	 * @return the muted state of the video.
	 */
	public boolean isMuted() {
		return video.isMuted();
	}

	/**
	 * Mutes the video.
	 * @param muted
	 */
	public void setMuted(boolean muted) {
		video.setMuted(muted);
	}
	
	/** 
	 * The video volume.
	 * 
	 * @return the volume set.
	 */
	public float getVolume() {
		return video.getVolume();
	}

	/**
	 * Changes the current audio volume.
	 *  
	 * @param volume
	 */
	public void setVolume(float volume) {
		video.setVolume(volume);
	}

	/**
	 * Indicates if the video will loop after it plays through to the end.
	 * 
	 * @return the looping state of the video.
	 */
	public boolean isLooping() {
		return video.isLooping();
	}
	
	/**
	 * Controls if the video should jump right to the beginning after it plays through to the end.
	 * 
	 * @param looping
	 */
	public void setLooping(boolean looping) {
		video.setLooping(looping);
	}

	/**
	 * Indicates that the video is playing.
	 * 
	 * @return the playback state of the video.
	 */
	public boolean isPlaying() {
		return video.isPlaying();
	}

	public void setPlaying(boolean playing) {
		video.setPlaying(playing);
	}

	public boolean isKeepLastFrame() {
		return video.isKeepLastFrame();
	}

	public void setKeepLastFrame(boolean keepLastFrame) {
		video.setKeepLastFrame(keepLastFrame);
	}
	
	/**
	 * The video is usable, i.e. it has loaded and can be played.
	 * 
	 * @return the ready state of the video.
	 */
	public boolean isReady() {
		return video.isReady();
	}
	
	/**
	 * The video duration in seconds.
	 * 
	 * @return the duration of the video in seconds, or -1 without a video.
	 */
	public double getDuration() {
		// -1 only when there is no video.
		return video != null ? video.getDuration() : -1;
	}
	
	private final VideoListener videoListener = new VideoListener() {

		@Override
		public MtProject getProject() {
			return VideoContainer.this.getProject();
		}

		@Override
		public void dimensionAvailable(Video video) {
			// Lets a queued play or prefetch run on the next onDraw.
			videoReady = true;
			if(log.isLoggable(Level.FINE))
				log.fine("dimension available for :" + video.getSource() + ": " + video.getWidth() + "x" + video.getHeight());
			// Auto sides adopt the aspect-corrected video size.
			if (dimension.isWidthAuto()) {
				setWidth(getVideoWidth());
			}
			if (dimension.isHeightAuto()) {
				setHeight(getVideoHeight());
			}
			if (getProject() != null) {
				getProject().distributeMessage(new ActionMessage("ACTION_DIMENSION_AVAILABLE", VideoContainer.this.getId()));
			}
		}
		
	};

	@Override
	public void update() {
		// Only logs. Playback state is not changed here.
		if(video != null && video.isPlaying()) {
			if(!video.isPaused()) {
				log.finest("VideoContainer is playing (looping:" + video.isLooping() + ") - " + getId());
			}
		}
	}
}
