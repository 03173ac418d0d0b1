/*
 * Holds a planar YUV image as separate Y, U and V byte arrays plus luma and chroma sizes, and
 * turns itself into renderer data through RendererUtils for YUV texture rendering. It can be
 * written to the data cache and read back from it: the base class state is handled first, then a
 * version tag, then the sizes and the plane data. The conversion mode is not stored, so data
 * restored from the cache always uses JPEG conversion.
 */
package de.zendemex.mtsdk.drawable.pipeline.data;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.RendererUtils;
import de.zendemex.mtsdk.drawable.renderer.YUVTextureRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data holding YUV image data - supported for rendering with YUVTextureRenderer
 */
public class YUVImageData extends ImageDataWithAlpha {
	/**
	 * Written ahead of the fields; a reader that finds a different value skips the rest of this
	 * object's cached fields.
	 */
	private static int CACHE_VERSION = 2;

	private byte[] bufferY;
	private byte[] bufferU;
	private byte[] bufferV;
	private int width;
	private int height;
	/**
	 * Size of the U and V planes, kept apart from width and height because the chroma planes can
	 * have their own dimensions.
	 */
	private int widthChroma;
	private int heightChroma;
	private YUVTextureRenderer.YUVConversion yuvConversion;

	public YUVImageData(String debugName) {
		super(debugName);
	}

	public YUVImageData(String debugName, byte[] bufferY, byte[] bufferU, byte[] bufferV, int width, int height, int widthChroma, int heightChroma,
			YUVTextureRenderer.YUVConversion yuvConversion) {
		super(debugName);

		this.bufferY = bufferY;
		this.bufferU = bufferU;
		this.bufferV = bufferV;
		this.width = width;
		this.height = height;
		this.widthChroma = widthChroma;
		this.heightChroma = heightChroma;
		this.yuvConversion = yuvConversion;
	}

	@Override
	public RendererData createRendererData(GL2 gl) {
		return RendererUtils.createRendererDataFromYUVImage(gl, this);
	}

	@Override
	public void onReadFromCache(InputStream in) throws IOException {
		super.onReadFromCache(in);

		int version = DataCacheUtils.readInt32(in);
		// On a version mismatch only the version int has been consumed, and every field keeps the
		// value it had before the call.
		if (version != CACHE_VERSION) {
			return;
		}

		// The read order must match the write order in onWriteToCache: four ints, then the Y, U
		// and V arrays.
		this.width = DataCacheUtils.readInt32(in);
		this.height = DataCacheUtils.readInt32(in);
		this.widthChroma = DataCacheUtils.readInt32(in);
		this.heightChroma = DataCacheUtils.readInt32(in);
		this.bufferY = DataCacheUtils.readBytes(in);
		this.bufferU = DataCacheUtils.readBytes(in);
		this.bufferV = DataCacheUtils.readBytes(in);
		this.yuvConversion = YUVTextureRenderer.YUVConversion.JPEG; // the conversion is not cached, JPEG is assumed
	}

	@Override
	public void onWriteToCache(OutputStream out) throws IOException {
		super.onWriteToCache(out);

		// The version goes first so onReadFromCache can reject an unknown layout before it reads
		// any size.
		DataCacheUtils.writeInt32(out, CACHE_VERSION);
		DataCacheUtils.writeInt32(out, width);
		DataCacheUtils.writeInt32(out, height);
		DataCacheUtils.writeInt32(out, widthChroma);
		DataCacheUtils.writeInt32(out, heightChroma);
		DataCacheUtils.writeBytes(out, bufferY);
		DataCacheUtils.writeBytes(out, bufferU);
		DataCacheUtils.writeBytes(out, bufferV);
	}

	@Override
	public boolean hasData() {
		// All three planes and a conversion are required; the sizes are not checked, so zero sizes
		// still count as data.
		return bufferY != null && bufferU != null && bufferV != null && yuvConversion != null;
	}

	public byte[] getBufferY() {
		return bufferY;
	}

	public void setBufferY(byte[] bufferY) {
		this.bufferY = bufferY;
	}

	public byte[] getBufferU() {
		return bufferU;
	}

	public void setBufferU(byte[] bufferU) {
		this.bufferU = bufferU;
	}

	public byte[] getBufferV() {
		return bufferV;
	}

	public void setBufferV(byte[] bufferV) {
		this.bufferV = bufferV;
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

	public int getWidthChroma() {
		return widthChroma;
	}

	public void setWidthChroma(int widthChroma) {
		this.widthChroma = widthChroma;
	}

	public int getHeightChroma() {
		return heightChroma;
	}

	public void setHeightChroma(int heightChroma) {
		this.heightChroma = heightChroma;
	}

	public YUVTextureRenderer.YUVConversion getYuvConversion() {
		return yuvConversion;
	}

	public void setYuvConversion(YUVTextureRenderer.YUVConversion yuvConversion) {
		this.yuvConversion = yuvConversion;
	}

	@Override
	public String toString() {
		return "YUVImageData [bufferY=" + bufferY + ", bufferU=" + bufferU + ", bufferV=" + bufferV + ", width=" + width + ", height=" + height + ", widthChroma="
				+ widthChroma + ", heightChroma=" + heightChroma + "]";
	}
}
