package de.zendemex.mtsdk.core.graphics;

/**
 * Read access to a two-dimensional field of samples.
 */
public abstract class SampleReader {

	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * Reads a sample without checking the coordinates.
	 */
	public abstract double fetchUnchecked(int x, int y);

	/**
	 * Reads a sample; coordinates outside the field read as 0.
	 */
	public double fetch(int x, int y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
			return 0;
		return fetchUnchecked(x, y);
	}
}
