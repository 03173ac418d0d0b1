package de.zendemex.mtsdk.drawable.pipeline.data;

import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.pipeline.Data;

/**
 * Contains the image data of a distance field bitmap. It is based on the distance information of the originally rasterized image data. This
 * allows a higher resolution and superior looking vectorized user interface elements. Nevertheless it has to be taken into account that the
 * final image data resolves in a lower resolution.
 */
public class DistanceFieldData extends Data {

	/**
	 * Set only in the constructor, so hasData() is fixed for the object's lifetime.
	 */
	private final ShortSampleBuffer buffer;

	public DistanceFieldData(String debugName, ShortSampleBuffer buffer) {
		super(debugName);
		this.buffer = buffer;
	}

	public ShortSampleBuffer getBuffer() {
		return buffer;
	}

	@Override
	public boolean hasData() {
		return buffer != null;
	}

	@Override
	public String toString() {
		return "DistanceFieldData [debugName=" + getDebugName() + ", buffer=" + buffer + "]";
	}

}
