/*
 * Describes one opened media item: its video and audio streams with presence checks, duration,
 * name, associated player, and disposal.
 */
package de.zendemex.jvideo;

public interface Media {

	public abstract VideoStream getVideoStream();

	public abstract AudioStream getAudioStream();

	public abstract boolean hasAudio();

	public abstract boolean hasVideo();

	public abstract double getDuration();

	public abstract String getName();

	public abstract MediaPlayer getPlayer();
	
	public void dispose();

}
