package de.zendemex.mtsdk.core.graphics;

/**
 * Write access to a two-dimensional field of samples.
 */
public abstract class SampleWriter {

	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * Writes a sample without checking the coordinates.
	 */
	public abstract void writeUnchecked(int x, int y, double v);

	/**
	 * Resamples the whole source into the whole field of this writer. Each target sample is the
	 * area-weighted mean of the source samples its footprint covers (a box filter), so shrinking
	 * averages and enlarging repeats samples.
	 */
	public void stretchBlit(SampleReader src) {
		int w = getWidth();
		int h = getHeight();
		double sx = src.getWidth() / (double) w;
		double sy = src.getHeight() / (double) h;
		for (int y = 0; y < h; y++) {
			double y0 = y * sy, y1 = y0 + sy;
			for (int x = 0; x < w; x++) {
				double x0 = x * sx, x1 = x0 + sx;
				double sum = 0, weight = 0;
				for (int j = (int) y0; j < y1 && j < src.getHeight(); j++) {
					double wy = Math.min(j + 1, y1) - Math.max(j, y0);
					for (int i = (int) x0; i < x1 && i < src.getWidth(); i++) {
						double wxy = wy * (Math.min(i + 1, x1) - Math.max(i, x0));
						sum += src.fetchUnchecked(i, j) * wxy;
						weight += wxy;
					}
				}
				writeUnchecked(x, y, weight > 0 ? sum / weight : 0);
			}
		}
	}
}
