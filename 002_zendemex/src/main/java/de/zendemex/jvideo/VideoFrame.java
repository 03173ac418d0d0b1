package de.zendemex.jvideo;

public interface VideoFrame {

	public abstract int getHeight();

	public abstract int getWidth();
	
	/**
	 * Position in the stream in µs
	 * @return Position in the stream in µs
	 */
	public abstract long getPosMicros();
	
	public abstract int getFrameNumber();
	
	/**
	 * A 1:1 sample aspect ratio means square samples.
	 */
	public abstract Ratio getSampleAspectRatio();

}
