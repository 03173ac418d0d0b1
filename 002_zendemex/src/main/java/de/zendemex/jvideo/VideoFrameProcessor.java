package de.zendemex.jvideo;

public interface VideoFrameProcessor extends FrameProcessor {
	/**
	 * Can throw InterruptedException, so the calling decode thread may be stopped while handing
	 * over a frame.
	 */
	public void processVideoFrame(RawVideoFrame buffer) throws InterruptedException;
	
	/**
	 * If the {@link VideoFrameProcessor} contains more video frame as this bound the player decodes till this is reached.
	 * @return FrameBuffer's upper bound
	 */
	public int getUpperVideoQueueLengthBound();
	
	/**
	 * Get the frame buffer capacity
	 * @return frame buffer capacity
	 */
	public int getFrameBufferCapacity();
	/**
	 * Get the frame buffer current size
	 * @return frame buffer current size
	 */
	public int getFrameBufferSize();
	/**
	 * Get the frame buffer current valid size (without position larger pos of current frame)
	 * @return frame buffer valid size
	 */
	public int getFrameBufferValidSize();
	/**
	 * Check if the frame buffer is completely filled
	 * @return {@code true} if the frame buffer size equals it's capacity, else {@code false}
	 */
	public boolean isVideoFrameBufferFull();
	
	public boolean isShowFirstFrameWhilePrefetching();
	
	public void setShowFirstFrameWhilePrefetching(boolean show);
	
	public boolean isKeepLastFrame();
	
	public void setKeepLastFrame(boolean keepLastFrame);
	
	/**
	 * Returns whether setup for the given stream succeeded.
	 */
	public boolean init(VideoStream stream);
	
	public void play();
	
	public void pause();
	
	public void stop();
}
