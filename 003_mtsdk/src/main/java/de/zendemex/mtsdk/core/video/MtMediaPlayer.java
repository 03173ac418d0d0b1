package de.zendemex.mtsdk.core.video;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.Media;
import de.zendemex.jvideo.video.gl.PrimRenderer;
import de.zendemex.mtsdk.core.audio.MtAudioSourceOwner;

import java.io.IOException;
import java.net.URI;

/**
 * Interface for classes that want to implement a video decoder and video renderer.
 */
public interface MtMediaPlayer extends MtAudioSourceOwner {

	/**
	 * Toggles state. If currently playing, pause() is executed. If paused,
	 * play() is executed.
	 */
	void toggle();

	/**
	 * Starts the playback of the media player or continues to play after pause.
	 */
	void play();

	/**
	 * Pauses playback.
	 */
	void pause();

	/**
	 * Stops playback and resets frame to start.
	 */
	void stop();

	/**
	 * Seeks to the given timestamp with regard to audio and video synchronization.
	 * 
	 * @param timestamp
	 *            the timestamp to seek to
	 */
	void seek(double timestamp);

	/**
	 * Seeks the given packet offset from the currently playing frame. Depending on the
	 * offset to jump, the previous video frame or next one needs to be used as base.
	 * 
	 * @param offset
	 *            the number of packets to seek.
	 */
	void seekRelative(double offset);

	/**
	 * Rewinds the video to 0 and plays the video.
	 */
	void rewind();
	
	/**
	 * The URI of the movie that is supposed to be played. Cannot be null.
	 * 
	 * @return the video uri, never null
	 */
	URI getVideoURI();

	/**
	 * A URI that points to the file on disk or network.
	 * 
	 * @param videoURI
	 *            a valid URI, not null
	 */
	void setVideoURI(URI videoURI);
	
	/**
	 * Returns the time code of the current media position in seconds.
	 * 
	 * @return the time in seconds
	 */
	double getCurrentTime();
	
	/**
	 * @return true if the audio track is muted
	 */
	boolean isMuted();

	/**
	 * @param muted
	 *            true if the audio track of the media should be muted
	 */
	void setMuted(boolean muted);
	
	/**
	 * @return the current audio volume 0...1
	 */
	float getVolume();

	/**
	 * @param volume
	 *            the volume of the audio track between 0 and 1
	 */
	void setVolume(float volume);

	/**
	 * @return if the player currently is in looping mode
	 */
	boolean isLooping();

	/**
	 * @param looping
	 *            true if the media player shall switch to the beginning of the media
	 */
	void setLooping(boolean looping);

	/**
	 * @return if the player is playing
	 */
	boolean isPlaying();

	/**
	 * @param playing
	 *            true if the media should be playing
	 */
	void setPlaying(boolean playing);

	/**
	 * This setting states if the player should keep the last frame of the video on the screen
	 * after playback. It has no effect while playing.
	 * 
	 * @return true if the last frame shall kept alive until the user stops the player
	 */
	boolean isKeepLastFrame();

	/**
	 * This setting states if the player should keep the last frame of the video on the screen
	 * after playback. It has no effect while playing.
	 * 
	 * @param keepLastFrame
	 *            true if the last frame shall kept alive until the user stops the player
	 */
	void setKeepLastFrame(boolean keepLastFrame);
	
	/**
	 * Tests if the player is ready to draw a video frame, i.e. width and height are
	 * greater than 0 and the texture is allocated already. This gets true only AFTER the first frame is set.
	 * 
	 * @return true if all requirements to paint the video frame are met
	 */
	boolean isReady();
	
	/**
	 * @return the current video frame's width
	 */
	int getWidth();

	/**
	 * @return the current video frame's height
	 */
	int getHeight();

	/**
	 * Initializes the player and the media decoder. This is done before drawing the first time, so locations that get initialized are the most recent
	 * ones. User does not need to care for this method call.
	 * 
	 * @param glContext
	 *            the current GL context
	 */
	void prepare(GLContext glContext);
	
	/**
	 * Renders the first frame after the given timestamp. If the timestamp points to a frame that has been delivered already, the next frame will
	 * be grabbed, as we cannot go back within the video.
	 * 
	 * @param timestamp timestamp in microseconds
	 */
	void gotoBestVideoFrameForThisMoment(final long timestamp);
	
	/**
	 * Draw the content of the last video frame to the canvas. This method is required to call for every loop within the draw thread. It returns
	 * immediately if there is no new frame to deliver. Will always be called AFTER {@link #prepare(GLContext)} so no need to worry about correctly
	 * initialized resources.
	 * 
	 * @param gl
	 *            the current GL object
	 * @param renderer
	 *            the renderer that is currently active
	 */
	void draw(GL2 gl, PrimRenderer renderer);
	
	/**
	 * Opens the media for playback and read-in audio tracks and meta data. This method needs to be called before prefetch() or prepare(). After
	 * this method is called the audio contexts are prepared for playback and the image can be prefetched.
	 * 
	 * @throws IOException
	 *             if the Media couldn't be loaded for any reason
	 */
	void openMedia() throws IOException;

	/**
	 * Prefetch thread will be run until thread is completely prefetched. After prefetch it is determined if the video shall be painted once -
	 * this is only true if the playerState of the player is paused. Does nothing if media hasn't been opened yet.
	 */
	void prefetch();

	/**
	 * Disposes the internal resources (non gpu).
	 */
	void dispose();
	
	/**
	 * @return true if the player is paused
	 */
	boolean isPaused();

	/**
	 * @return true if the player is stopped
	 */
	boolean isStopped();

	/**
	 * The units differ across this interface: getCurrentTime is in seconds,
	 * gotoBestVideoFrameForThisMoment takes microseconds, and the sync delays are in milliseconds.
	 * Values passed between these methods need converting.
	 */
	Media getMedia();
	
	/**
	 * Delays the video frames (and therefore the texture update) by the given delay. Negative values omit a number of
	 * video frames, until the timebase is submitted to the the audio media time base.
	 * 
	 * @param delayMillis
	 *            delays the video synchronization by the given delay
	 */
	void setSyncVideoDelayMillis(long delayMillis);
	
	/** 
	 * @return delay of the video frames in milliseconds
	 */
	long getSyncVideoDelayMillis();
	
	/**
	 * Establish the audio delay and submit a dynamic delay time which is added to the actual
	 * audio timestamp.
	 * 
	 * @param delayMillis
	 *            the audio delay in milliseconds
	 */
	void setSyncAudioDelayMillis(long delayMillis);
	
	/**
	 * @return actual audio delay for synchronization
	 */
	long getSyncAudioDelayMillis();
}
