package de.zendemex.mtsdk.core.graphics.distance_field.edt;

import de.zendemex.mtsdk.core.graphics.SampleReader;
import de.zendemex.mtsdk.core.graphics.SampleWriter;

/**
 * Anti-aliased Euclidean distance transform after Gustavson and Strand ("Anti-aliased Euclidean
 * distance transform", 2011): the coverage values (0..1) of edge pixels and the local gradient give
 * the sub-pixel position of the contour, and vectors to the nearest edge pixel are propagated with
 * raster scans until nothing changes.
 * <p>
 * The signed distance is written as 0.5 on the contour, above 0.5 inside and below outside, falling
 * by {@link #VALUE_PER_PIXEL} per source pixel and clamped to 0..1, then resampled into the writer.
 */
public class Edtaa4 {

	/**
	 * Change of the written value per source pixel of distance: the 20 pixel empty border around
	 * rendered glyphs takes the value from 0.5 down to 0.
	 */
	public static final double VALUE_PER_PIXEL = 0.025;

	private static final double NOT_SET = 1e6;
	private static final double EPSILON = 1e-3;

	private final int w, h;
	private final double[] img;
	private final double[] gx, gy;
	private final double[] dist;
	private final int[] distx, disty;

	private Edtaa4(double[] img, double[] gx, double[] gy, int w, int h) {
		this.w = w;
		this.h = h;
		this.img = img;
		this.gx = gx;
		this.gy = gy;
		dist = new double[w * h];
		distx = new int[w * h];
		disty = new int[w * h];
	}

	public static void performEdtDouble(SampleReader src, SampleWriter dst) {
		final int w = src.getWidth();
		final int h = src.getHeight();
		double[] img = new double[w * h];
		double[] inverted = new double[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double a = Math.min(1, Math.max(0, src.fetchUnchecked(x, y)));
				img[y * w + x] = a;
				inverted[y * w + x] = 1 - a;
			}
		}
		double[] gx = new double[w * h];
		double[] gy = new double[w * h];
		computeGradient(img, w, h, gx, gy);
		final double[] outside = new Edtaa4(img, gx, gy, w, h).transform();
		// the gradient only enters through its absolute direction, so it serves the inverse too
		final double[] inside = new Edtaa4(inverted, gx, gy, w, h).transform();

		dst.stretchBlit(new SampleReader() {
			@Override
			public int getWidth() {
				return w;
			}

			@Override
			public int getHeight() {
				return h;
			}

			@Override
			public double fetchUnchecked(int x, int y) {
				int i = y * w + x;
				double signed = Math.max(0, outside[i]) - Math.max(0, inside[i]);
				return Math.min(1, Math.max(0, 0.5 - signed * VALUE_PER_PIXEL));
			}
		});
	}

	/**
	 * Normalised Sobel gradient for the edge pixels (0 &lt; a &lt; 1); zero elsewhere.
	 */
	private static void computeGradient(double[] img, int w, int h, double[] gx, double[] gy) {
		final double sqrt2 = Math.sqrt(2);
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				int i = y * w + x;
				if (img[i] > 0 && img[i] < 1) {
					double dx = -img[i - w - 1] - sqrt2 * img[i - 1] - img[i + w - 1]
							+ img[i - w + 1] + sqrt2 * img[i + 1] + img[i + w + 1];
					double dy = -img[i - w - 1] - sqrt2 * img[i - w] - img[i - w + 1]
							+ img[i + w - 1] + sqrt2 * img[i + w] + img[i + w + 1];
					double length = Math.sqrt(dx * dx + dy * dy);
					if (length > 0) {
						gx[i] = dx / length;
						gy[i] = dy / length;
					}
				}
			}
		}
	}

	/**
	 * Distance from a pixel centre to the contour through a pixel of coverage a, for a straight
	 * edge with normal (gx, gy). Positive when the centre lies outside.
	 */
	private static double edgeDistance(double gx, double gy, double a) {
		if (gx == 0 || gy == 0) {
			return 0.5 - a;
		}
		double length = Math.sqrt(gx * gx + gy * gy);
		gx = Math.abs(gx / length);
		gy = Math.abs(gy / length);
		if (gx < gy) {
			double t = gx;
			gx = gy;
			gy = t;
		}
		double a1 = 0.5 * gy / gx;
		if (a < a1) {
			return 0.5 * (gx + gy) - Math.sqrt(2 * gx * gy * a);
		} else if (a < 1 - a1) {
			return (0.5 - a) * gx;
		} else {
			return -0.5 * (gx + gy) + Math.sqrt(2 * gx * gy * (1 - a));
		}
	}

	/**
	 * Distance from the pixel at offset (dx, dy) from edge pixel c to the contour through c.
	 */
	private double distanceVia(int c, int dx, int dy) {
		double a = img[c];
		if (a <= 0) {
			return NOT_SET;
		}
		double length = Math.sqrt(dx * dx + dy * dy);
		double df = length == 0 ? edgeDistance(gx[c], gy[c], a) : edgeDistance(dx, dy, Math.min(a, 1));
		return length + df;
	}

	private double[] transform() {
		for (int i = 0; i < w * h; i++) {
			if (img[i] <= 0) {
				dist[i] = NOT_SET;
			} else if (img[i] < 1) {
				dist[i] = edgeDistance(gx[i], gy[i], img[i]);
			} else {
				dist[i] = 0;
			}
		}
		boolean changed;
		do {
			changed = false;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					changed |= propagate(x, y, -1, 0) | propagate(x, y, -1, -1) | propagate(x, y, 0, -1) | propagate(x, y, 1, -1);
				}
				for (int x = w - 1; x >= 0; x--) {
					changed |= propagate(x, y, 1, 0);
				}
			}
			for (int y = h - 1; y >= 0; y--) {
				for (int x = w - 1; x >= 0; x--) {
					changed |= propagate(x, y, 1, 0) | propagate(x, y, 1, 1) | propagate(x, y, 0, 1) | propagate(x, y, -1, 1);
				}
				for (int x = 0; x < w; x++) {
					changed |= propagate(x, y, -1, 0);
				}
			}
		} while (changed);
		return dist;
	}

	/**
	 * Tries the nearest edge pixel of the neighbour at (x+ox, y+oy) for the pixel at (x, y).
	 */
	private boolean propagate(int x, int y, int ox, int oy) {
		int nx = x + ox, ny = y + oy;
		int i = y * w + x;
		if (dist[i] <= 0 || nx < 0 || ny < 0 || nx >= w || ny >= h) {
			return false;
		}
		int n = ny * w + nx;
		int dx = distx[n] - ox;
		int dy = disty[n] - oy;
		int edge = (y - dy) * w + (x - dx);
		double d = distanceVia(edge, dx, dy);
		if (d < dist[i] - EPSILON) {
			dist[i] = d;
			distx[i] = dx;
			disty[i] = dy;
			return true;
		}
		return false;
	}
}
