/*
 * Video stream properties: frame dimensions, frame rate, average frame duration in microseconds,
 * and sample aspect ratio.
 */
package de.zendemex.jvideo;

public interface VideoStream extends MediaStream {
	
	public int getWidth();
	public int getHeight();
	
	public double getFrameRate();
	
	public long getAverageFrameDurationMicros();
	
	public Ratio getSampleAspectRatio();
	
}
