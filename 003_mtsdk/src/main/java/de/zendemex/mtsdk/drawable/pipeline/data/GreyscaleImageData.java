/*
 * Holds one grey byte per pixel plus width and height; RendererUtils turns it into renderer data.
 * Cached, the stream carries ImageData's version, then the alpha buffer and premultiplied flag
 * from the superclass, then this class's version, width, height and grey bytes. hasData depends
 * only on the grey buffer.
 */
package de.zendemex.mtsdk.drawable.pipeline.data;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.RendererUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Simple grey scale image without color information. This is normally used to read in scalable images for which color information is drawn at
 * runtime.
 */
public class GreyscaleImageData extends ImageDataWithAlpha {

	/**
	 * The read check compares against this tag, so a layout change needs a new value to make old
	 * cache entries be skipped.
	 */
	private static int CACHE_VERSION = 2;

	/**
	 * Buffer containing the grey intensity of each pixel.
	 */
	private byte[] bufferGrey;

	/**
	 * Width of the image.
	 */
	private int width;

	/**
	 * Height of the image.
	 */
	private int height;

	public GreyscaleImageData(String debugName) {
		super(debugName);
	}

	public GreyscaleImageData(String debugName, byte[] bufferGrey, int width, int height) {
		super(debugName);
		this.bufferGrey = bufferGrey;
		this.width = width;
		this.height = height;
	}

	@Override
	public RendererData createRendererData(GL2 gl) {
		return RendererUtils.createRendererDataFromGreyscaleImage(gl, this);
	}

	@Override
	public void onReadFromCache(InputStream in) throws IOException {
		// Must run before the fields below, because onWriteToCache writes the alpha section first
		// and reading must follow the same order.
		super.onReadFromCache(in);
		// On a mismatch the fields keep their values, so an instance from the one-argument
		// constructor keeps a null buffer and hasData stays false.
		if (DataCacheUtils.readInt32(in) != CACHE_VERSION) {
			return;
		}
		width = DataCacheUtils.readInt32(in);
		height = DataCacheUtils.readInt32(in);
		bufferGrey = DataCacheUtils.readBytes(in);
	}

	@Override
	public void onWriteToCache(OutputStream out) throws IOException {
		super.onWriteToCache(out);
		DataCacheUtils.writeInt32(out, CACHE_VERSION);
		DataCacheUtils.writeInt32(out, width);
		DataCacheUtils.writeInt32(out, height);
		DataCacheUtils.writeBytes(out, bufferGrey);
	}

	@Override
	public boolean hasData() {
		return bufferGrey != null;
	}

	public byte[] getBufferGrey() {
		return bufferGrey;
	}

	public void setBufferGrey(byte[] bufferGrey) {
		this.bufferGrey = bufferGrey;
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String toString() {
		// Prints every grey byte, so the text grows with width times height.
		return "GreyscaleImageData [bufferGrey=" + Arrays.toString(bufferGrey) + ", width=" + width + ", height=" + height + "]";
	}

}
