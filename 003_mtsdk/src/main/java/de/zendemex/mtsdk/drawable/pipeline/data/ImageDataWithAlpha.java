package de.zendemex.mtsdk.drawable.pipeline.data;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Abstract class that provides buffered image data with an alpha buffer.
 */
public abstract class ImageDataWithAlpha extends ImageData {

	/**
	 * Versions only the alpha section. Subclasses append their own versioned section after it.
	 */
	private static final int CACHE_VERSION = 3;

	/**
	 * Alpha buffer.
	 */
	private byte[] bufferAlpha;

	/**
	 * True if premultiplied alpha was set to true.
	 */
	private boolean alphaPremultiplied = false;

	/**
	 * Creates a new image data container.
	 * 
	 * @param debugName
	 *            A name that identifies this data object
	 */
	public ImageDataWithAlpha(String debugName) {
		super(debugName);
	}

	public byte[] getBufferAlpha() {
		return bufferAlpha;
	}

	public void setBufferAlpha(byte[] bufferAlpha) {
		this.bufferAlpha = bufferAlpha;
	}

	public boolean isAlphaPremultiplied() {
		return alphaPremultiplied;
	}

	public void setAlphaPremultiplied(boolean alphaPremultiplied) {
		this.alphaPremultiplied = alphaPremultiplied;
	}

	public boolean hasAlpha() {
		// An empty alpha array counts as no alpha, the same as null.
		return bufferAlpha != null && bufferAlpha.length > 0;
	}

	/**
	 * Get the width of the buffered image data.
	 * 
	 * @return The image width
	 */
	public abstract int getWidth();

	/**
	 * Get the height of the buffered image data.
	 * 
	 * @return The image height
	 */
	public abstract int getHeight();

	@Override
	protected void onReadFromCache(InputStream in) throws IOException {
		if (DataCacheUtils.readInt32(in) != CACHE_VERSION) {
			return;
		}
		bufferAlpha = DataCacheUtils.readBytes(in);
		// Any stored value other than 1 reads as false.
		alphaPremultiplied = DataCacheUtils.readInt32(in) == 1;
	}

	@Override
	protected void onWriteToCache(OutputStream out) throws IOException {
		DataCacheUtils.writeInt32(out, CACHE_VERSION);
		DataCacheUtils.writeBytes(out, bufferAlpha);
		DataCacheUtils.writeInt32(out, alphaPremultiplied ? 1 : 0);
	}

	@Override
	public String toString() {
		return "ImageDataWithAlpha [bufferAlpha=" + Arrays.toString(bufferAlpha) + ", alphaPremultiplied=" + alphaPremultiplied + "]";
	}

}
