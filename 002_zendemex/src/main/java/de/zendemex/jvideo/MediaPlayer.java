package de.zendemex.jvideo;

import de.zendemex.clock.Clock;
import de.zendemex.jvideo.util.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Instances of this class can play and decode audio and video streams.
 *
 */
public interface MediaPlayer extends Disposable {

	/**
	 * Opens a file for playback.
	 *
	 * @param file
	 * @throws IOException
	 */
	public void openFile(File file) throws IOException;
	
	/**
	 * Video and audio frames are processed by separate processors set together in one call.
	 */
	public void setFrameProcessors(VideoFrameProcessor videoProcessor, AudioFrameProcessor audioProcessor);

	/**
	 * Starts the playback.
	 * @see #pause()
	 * @see #stop()
	 */
	public void play() throws IllegalStateTransition;

	/**
	 * Pauses the playback.
	 * @see #play()
	 * @see #stop()
	 */
	public void pause() throws IllegalStateTransition;
	
	/**
	 * Switches between play and pause.
	 */
	public void toggle() throws IllegalStateTransition;
	
	/**
	 * Seeks the position of the stream.
	 * @param positionS target position in seconds
	 */
	public void seek(final double positionS);

	/**
	 * Seeks relative to the current position of the stream.
	 * @param addPositionS addition position in seconds
	 */
	public void seekRelative(final double addPositionS);
	
	public void rewind();
	public void stop() throws IllegalStateTransition;
	
	public void setLooping(boolean loop);
	public boolean isLooping();
	
	public boolean isPlaying();
	
	public long getPosMicros();
	
	/**
	 * Returns the media stream's Clock.
	 * @return the media stream's clock
	 */
	public Clock getClock();

	/**
	 * Runs the given task while the player's state is locked.
	 * @return the task's result
	 */
	public <T> T doInLockedState(Callable<T> task) throws Exception;

	public boolean isPaused();
	public boolean isStopped();
	public boolean isReady();
	/**
	 * isPrefetching, isReady, isPaused and isStopped let callers check the state before calling a
	 * transition.
	 */
	public void prefetch() throws IllegalStateTransition;
	public boolean isPrefetching();
	
	/**
	 * Opens an InputStream for playback.
	 * @param streamName
	 * @param in
	 */
	public void openInputStream(String streamName, InputStream in) throws IOException;
	public void openInputStream(String streamName, InputStreamProvider in) throws IOException;
	public void openFileInputStream(String streamName, FileInputStream in) throws IOException;
	
	public void openDataInput(String streamName, MediaDataInputProvider in) throws IOException;
	public void openHTTPDataInput(URI uri) throws IOException;
	
	public Media getMedia();
}
