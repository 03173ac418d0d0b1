package de.zendemex.mtsdk.drawable.pipeline.data;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.cache.DataCacheUtils;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract class that provides buffered image data.
 */
public abstract class ImageData extends CachableData {

	/**
	 * The outermost version is written before every subclass section. Bump it when the overall
	 * layout changes.
	 */
	private static final int CACHE_VERSION = 5;

	/**
	 * Creates a new image data container.
	 * 
	 * @param debugName
	 *            A name that identifies this data object
	 */
	public ImageData(String debugName) {
		super(debugName);
	}

	/**
	 * Create the renderer data for this image data container. This method is mainly called from stages that use this data as their input that
	 * require to have a renderer for which the renderer data will be created by this method.
	 * 
	 * @param gl
	 *            The opengl context where this method is called
	 * @return The renderer data created by this method for the renderer this ImageData object contains.
	 */
	public abstract RendererData<Renderer2D> createRendererData(GL2 gl);

	/**
	 * Called when data is read from cache.
	 * 
	 * @param in
	 *            Input stream to read the cached data from.
	 * @throws IOException
	 *             an io exception occured
	 */
	protected abstract void onReadFromCache(InputStream in) throws IOException;

	/**
	 * Called when the data is written to the cache.
	 * 
	 * @param out
	 *            Output stream to write the data to.
	 * @throws IOException
	 *             an io exception occured
	 */
	protected abstract void onWriteToCache(OutputStream out) throws IOException;

	/**
	 * This method is final so that every subclass passes through the version check before its own
	 * section is read.
	 */
	@Override
	public final synchronized void readFromCache(InputStream in) throws IOException {
		// For a stale entry nothing more is read. Subclass fields keep their defaults, and
		// hasData() decides whether the result is usable.
		if (DataCacheUtils.readInt32(in) != CACHE_VERSION) {
			return;
		}
		onReadFromCache(in);
	}

	@Override
	public final synchronized void writeToCache(OutputStream out) throws IOException {
		// Example layout for GreyscaleImageData: 5, 3, the alpha bytes, the premultiplied flag, 2,
		// width, height, then the grey bytes.
		DataCacheUtils.writeInt32(out, CACHE_VERSION);
		onWriteToCache(out);
	}

	@Override
	public String toString() {
		return "ImageData []";
	}

}
