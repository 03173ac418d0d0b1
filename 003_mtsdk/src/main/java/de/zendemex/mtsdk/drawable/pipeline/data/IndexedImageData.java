package de.zendemex.mtsdk.drawable.pipeline.data;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.RendererUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Provides optimized color map image data. This data type doesn't require any alpha buffers and has an optimized memory usage. Optionally it can
 * hold alpha information in the color map of the data.
 */
public class IndexedImageData extends ImageData {

	/**
	 * This class extends ImageData directly, so no alpha section precedes it. The stream reads 5,
	 * 3, width, height, mapSize, the data bytes, the map bytes, then the two flags.
	 */
	private static int CACHE_VERSION = 3;

	/**
	 * Buffer containing the pixel information. The indices represent the coordinate in a color map. Eg. the value at buffer[3] for pixel
	 * coordinate (3,0) will be the color at position 3 in the bufferMap array.
	 */
	private byte[] bufferData;

	/**
	 * Buffer containing the color information. The first byte is a index, followed by 3 or 4 bytes which represent red,green,blue and alpha
	 * values. The number of bytes following the index is defined by mapSize+1. It is assumed that no index byte will follow another one directly.
	 */
	private byte[] bufferMap;

	/**
	 * Width of the image.
	 */
	private int width;

	/**
	 * Height of the image.
	 */
	private int height;

	/**
	 * Size of a single mapped color information. The value is 3 or 4, normally the size is 4, because most color maps store the data in a 32 bit
	 * color format. If a color format will use 24 bit the mapSize may vary since the alpha value would be missing. The bufferMap is then read at
	 * offset 0-2 for red green and blue and is skipped after three indices.
	 */
	private int mapSize;

	/**
	 * Flags that defines if the color format has an alpha channel, i.e. if mapSize is 4 instead of 3.
	 */
	private boolean hasAlpha;

	/**
	 * Flag to store premultiplied alpha information in this image.
	 */
	private boolean alphaPremultiplied;

	public IndexedImageData(String debugName) {
		super(debugName);
	}

	/**
	 * Values are stored as given, with no checks. The caller must keep mapSize consistent with
	 * hasAlpha and with the layout of bufferMap.
	 */
	public IndexedImageData(String debugName, byte[] bufferData, byte[] bufferMap, int width, int height, int mapSize, boolean hasAlpha, boolean alphaPremultiplied) {
		super(debugName);
		this.bufferData = bufferData;
		this.bufferMap = bufferMap;
		this.width = width;
		this.height = height;
		this.mapSize = mapSize;
		this.hasAlpha = hasAlpha;
		this.alphaPremultiplied = alphaPremultiplied;
	}

	@Override
	public RendererData createRendererData(GL2 gl) {
		return RendererUtils.createRendererDataFromIndexedImage(gl, this);
	}

	@Override
	public void onReadFromCache(InputStream in) throws IOException {
		// On a mismatch the buffers keep their current values. For a fresh instance they stay
		// null, so hasData() reports false.
		if (DataCacheUtils.readInt32(in) != CACHE_VERSION) {
			return;
		}
		width = DataCacheUtils.readInt32(in);
		height = DataCacheUtils.readInt32(in);
		mapSize = DataCacheUtils.readInt32(in);
		bufferData = DataCacheUtils.readBytes(in);
		bufferMap = DataCacheUtils.readBytes(in);
		// Flags are stored as the ints 1 or 0. Any other value reads as false.
		hasAlpha = DataCacheUtils.readInt32(in) == 1;
		alphaPremultiplied = DataCacheUtils.readInt32(in) == 1;
	}

	@Override
	public void onWriteToCache(OutputStream out) throws IOException {
		DataCacheUtils.writeInt32(out, CACHE_VERSION);
		DataCacheUtils.writeInt32(out, width);
		DataCacheUtils.writeInt32(out, height);
		DataCacheUtils.writeInt32(out, mapSize);
		DataCacheUtils.writeBytes(out, bufferData);
		DataCacheUtils.writeBytes(out, bufferMap);
		DataCacheUtils.writeInt32(out, hasAlpha ? 1 : 0);
		DataCacheUtils.writeInt32(out, alphaPremultiplied ? 1 : 0);
	}

	@Override
	public boolean hasData() {
		// Both the pixel indices and the color map are required. Without the map, the indices
		// cannot be resolved.
		return bufferData != null && bufferMap != null;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public byte[] getBufferData() {
		return bufferData;
	}

	public void setBufferData(byte[] bufferData) {
		this.bufferData = bufferData;
	}

	public byte[] getBufferMap() {
		return bufferMap;
	}

	public void setBufferMap(byte[] bufferMap) {
		this.bufferMap = bufferMap;
	}

	public int getMapSize() {
		return mapSize;
	}

	public void setMapSize(int mapSize) {
		this.mapSize = mapSize;
	}

	/**
	 * This is a stored flag that is independent of the buffers, unlike the derived hasAlpha() of
	 * ImageDataWithAlpha.
	 */
	public boolean isHasAlpha() {
		return hasAlpha;
	}

	public void setHasAlpha(boolean hasAlpha) {
		this.hasAlpha = hasAlpha;
	}

	public boolean isAlphaPremultiplied() {
		return alphaPremultiplied;
	}

	public void setAlphaPremultiplied(boolean alphaPremultiplied) {
		this.alphaPremultiplied = alphaPremultiplied;
	}

	@Override
	public String toString() {
		// Prints both full buffers, so the output grows with the image size.
		return "IndexedImageData [bufferData=" + Arrays.toString(bufferData) + ", bufferMap=" + Arrays.toString(bufferMap) + ", width=" + width + ", height=" + height + ", mapSize=" + mapSize + "]";
	}

}
