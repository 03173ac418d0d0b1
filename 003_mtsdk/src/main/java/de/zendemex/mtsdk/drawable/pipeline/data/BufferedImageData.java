package de.zendemex.mtsdk.drawable.pipeline.data;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Provides decoded BufferedImage data. This data has no size limits since it is normally only used during decoding of an image in the
 * classpath or path.
 */
public class BufferedImageData extends CachableData {

	/**
	 * The decoded image data.
	 */
	BufferedImage mImage;

	/**
	 * Creates a new decoded image data container.
	 * 
	 * @param debugName
	 *            A name that identifies this data object
	 */
	public BufferedImageData(String debugName) {
		super(debugName);
	}

	/**
	 * Creates a new decoded image data container with data.
	 * 
	 * @param debugName
	 *            A name that identifies this data object
	 * @param image
	 *            The decoded image data.
	 */
	public BufferedImageData(String debugName, BufferedImage image) {
		super(debugName);
		this.mImage = image;
	}

	/**
	 * Returns the decoded image data.
	 * 
	 * @return The decoded image
	 */
	public BufferedImage getImage() {
		return mImage;
	}

	@Override
	public boolean hasData() {
		return mImage != null;
	}

	@Override
	public synchronized void readFromCache(InputStream in) throws IOException {
		// ImageIO.read returns null when no registered reader recognises the stream. hasData()
		// then reports false.
		mImage = ImageIO.read(in);
	}

	@Override
	public synchronized void writeToCache(OutputStream out) throws IOException {
		// Images are always stored as PNG, which is lossless and readable by ImageIO.read above.
		// mImage must be non-null here, or ImageIO.write throws IllegalArgumentException.
		ImageIO.write(mImage, "PNG", out);
	}

	@Override
	public String toString() {
		return "BufferedImageData [debugName= " + getDebugName() + ", mImage=" + mImage + "]";
	}

}
