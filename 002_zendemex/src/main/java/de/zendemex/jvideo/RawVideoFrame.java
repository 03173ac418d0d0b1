package de.zendemex.jvideo;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

public interface RawVideoFrame extends VideoFrame {

	public PixelFormat getPixelFormat();
	
	/**
	 * The update calls fill the buffers from the decoded frame; after release they can no longer
	 * do so.
	 */
	public void updateRGBDataBuffer();
	public void updateYUVDataBuffer();
	
	public boolean hasRGBDataBuffer();
	public boolean hasYUVDataBuffer();
	
	public RGBDataBuffer getRGBDataBuffer();
	public YUVDataBuffer getYUVDataBuffer();
	
	/**
	 * Releases the reference to the ffmpeg video frame buffer <br>
	 * So after release it's not possible to update the rgb or yuv buffer anymore
	 */
	public void release();
	
	
	/**
	 * The buffer is packed display orientated rgb24 data
	 *
	 */
	public static interface RGBDataBuffer {
		public BufferedImage createCompatibleImage();
		public void writeToCompatibleImage(BufferedImage img);
		public ByteBuffer getBuffer();
		/**
		 * Packed rgb24 uses 3 bytes per pixel, so a 640-pixel row carries 1920 bytes of pixel
		 * data.
		 */
		public int getLineSize();
		public int getAlignment();
		public int getRGBBufferSize();
	}
	
	/**
	 * The buffer is packed display orientated yuva data for the YUV buffers which are not null
	 *
	 */
	public static interface YUVDataBuffer {
		/**
		 * The index selects a plane; each plane has its own line size.
		 */
		public ByteBuffer getData(int i);
		public int getDataLineSize(int i);
	}
}
