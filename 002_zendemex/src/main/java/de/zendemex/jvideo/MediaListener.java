/*
 * Callback for decoded media: receives video and audio stream setup and each decoded video frame,
 * and supplies audio buffer carriers on request.
 */
package de.zendemex.jvideo;

public interface MediaListener {
	
	public void initializeVideo(VideoStream stream);
	public void initializeAudio(AudioStream stream);
	
	public void newVideoFrame(RawVideoFrame frame) throws InterruptedException;

	public AudioBufferCarrier getNextAudioBufferCarrier();
}
