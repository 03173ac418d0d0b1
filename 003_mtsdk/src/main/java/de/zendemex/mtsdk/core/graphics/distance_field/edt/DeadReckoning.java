/*
 * Builds a signed distance field from a coverage image by dead reckoning. Partly covered pixels,
 * and fully covered pixels with an empty 4-neighbour, seed an estimated edge point. Two raster
 * sweeps then let each pixel take a neighbour's edge point when the neighbour's distance plus the
 * step cost beats its own. Fully covered pixels that adopted a foreign point are negated, and the
 * grid, scaled, is stretched into the writer. The steps depend on running in the order
 * performTransformation calls them.
 */
package de.zendemex.mtsdk.core.graphics.distance_field.edt;

import de.zendemex.mtsdk.core.graphics.SampleReader;
import de.zendemex.mtsdk.core.graphics.SampleWriter;

public class DeadReckoning
{
	private static class PrivateImplementation
	{
		/**
		 * Estimated edge position in subpixel coordinates, plus the pixel that seeded it;
		 * insideOutside uses the seed to tell inherited points apart.
		 */
		private class Pt
		{
			double x;
			double y;
			int origx;
			int origy;

			public Pt(double x, double y, int origx, int origy)
			{
				this.x = x;
				this.y = y;
				this.origx = origx;
				this.origy = origy;
			}
		}

		/**
		 * Step costs to axis and diagonal neighbours; d2 is the square root of two.
		 */
		private final float d1 = 1.0f;
		private final float d2 = 1.4142135f;
		private final SampleReader src;
		private final SampleWriter res;
		/**
		 * Per-pixel nearest edge point, indexed [x][y]; pixels share Pt objects by reference.
		 */
		private final Pt[][] p;
		private final double d[][];

		private double getImagePtF(int ptx, int pty)
		{
			return src.fetch(ptx, pty);
		}

		/**
		 * True only for strictly partial coverage, not for 0 or 1.
		 */
		private boolean isBetween(int ptx, int pty)
		{
			double cov = getImagePtF(ptx, pty);
			return cov > 0 && cov < 1;
		}

		public PrivateImplementation(SampleReader src, SampleWriter res)
		{
			this.src = src;
			this.res = res;

			p = new Pt[src.getWidth()][src.getHeight()];
			d = new double[src.getWidth()][src.getHeight()];
		}

		private void initialize()
		{
			for (int y = 0; y < src.getHeight(); y++)
			{
				for (int x = 0; x < src.getWidth(); x++)
				{
					double cov = getImagePtF(x, y);

					// check singularity conditions:
					boolean singularityCondition =
							(cov == 1.0 && getImagePtF(x + 1, y) == 0.0)
									|| (cov == 1.0 && getImagePtF(x - 1, y) == 0.0)
									|| (cov == 1.0 && getImagePtF(x, y + 1) == 0.0)
									|| (cov == 1.0 && getImagePtF(x, y - 1) == 0.0);


					if (!isBetween(x, y) && !singularityCondition)
					{
						// Adding a step cost to this value leaves it unchanged in double
						// precision, so the strict comparisons in the passes never copy a null
						// point from an unseeded pixel.
						d[x][y] = Float.MAX_VALUE;
						p[x][y] = null;
						continue;
					}

					// The sums collapse to left minus right (and above minus below), pointing from
					// covered towards empty.
					double gx = (getImagePtF(x - 1, y) - getImagePtF(x, y))
							+ (getImagePtF(x, y) - getImagePtF(x + 1, y));
					double gy = (getImagePtF(x, y - 1) - getImagePtF(x, y))
							+ (getImagePtF(x, y) - getImagePtF(x, y + 1));

					double gl = Math.sqrt(gx * gx + gy * gy);

					// A zero gradient leaves the edge point at the pixel centre.
					if (gl > 0)
					{
						gx /= gl;
						gy /= gl;
					}

					double df = 0.5 - cov;

					// Example: coverage 0.25, left 1, right 0 gives unit gx 1, df 0.25, so the
					// edge lies at x - 0.25.
					double dx = -gx * df;
					double dy = -gy * df;

					// A singular pixel is its own edge, distance 0.
					if (singularityCondition)
					{
						dx = 0;
						dy = 0;
					}
					d[x][y] = Math.sqrt(dx * dx + dy * dy);
					p[x][y] = new Pt(x + dx, y + dy, x, y);
				}
			}
		}

		private void firstPass()
		{
			int x_m1;
			int y_m1;
			int w = src.getWidth();
			int h = src.getHeight();
			int x_p1;

			for (int y = 0; y < h; y++)
			{
				for (int x = 0; x < w; x++)
				{
					x_m1 = x - 1;
					// Clamping makes border pixels compare against themselves, which never
					// succeeds.
					if (x_m1 < 0) x_m1 = 0;
					y_m1 = y - 1;
					if (y_m1 < 0) y_m1 = 0;
					x_p1 = x + 1;
					if (x_p1 >= w) x_p1 = w - 1;

					// The step cost only decides whether to adopt; the stored value is the exact
					// distance to the adopted point.
					if ((d[x_m1][y] + d1) < d[x][y])
					{
						p[x][y] = p[x_m1][y];
						d[x][y] = Math.sqrt((x - p[x][y].x) * (x - p[x][y].x) + (y - p[x][y].y) * (y - p[x][y].y));
					}

					if ((d[x_m1][y_m1] + d2) < d[x][y])
					{
						p[x][y] = p[x_m1][y_m1];
						d[x][y] = Math.sqrt((x - p[x][y].x) * (x - p[x][y].x) + (y - p[x][y].y) * (y - p[x][y].y));
					}

					if ((d[x][y_m1] + d1) < d[x][y])
					{
						p[x][y] = p[x][y_m1];
						d[x][y] = Math.sqrt((x - p[x][y].x) * (x - p[x][y].x) + (y - p[x][y].y) * (y - p[x][y].y));
					}

					if ((d[x_p1][y_m1] + d2) < d[x][y])
					{
						p[x][y] = p[x_p1][y_m1];
						d[x][y] = Math.sqrt((x - p[x][y].x) * (x - p[x][y].x) + (y - p[x][y].y) * (y - p[x][y].y));
					}
				}
			}
		}

		private void secondPass()
		{
			int w = src.getWidth();
			int h = src.getHeight();
			int x_m1;
			int y_m1;
			int x_p1;
			int y_p1;

			// Reverse sweep covers right and lower neighbours the first pass could not see.
			for (int y = h - 1; y >= 0; y--)
			{
				for (int x = w - 1; x >= 0; x--)
				{
					x_m1 = x - 1;
					if (x_m1 < 0) x_m1 = 0;
					y_m1 = y - 1;
					if (y_m1 < 0) y_m1 = 0;
					x_p1 = x + 1;
					if (x_p1 >= w) x_p1 = w - 1;
					y_p1 = y + 1;
					if (y_p1 >= h) y_p1 = h - 1;

					if ((d[x_p1][y] + d1) < d[x][y])
					{
						p[x][y] = p[x_p1][y];
						d[x][y] = Math.sqrt((x - p[x][y].x) * (x - p[x][y].x) + (y - p[x][y].y) * (y - p[x][y].y));
					}

					if ((d[x_p1][y_p1] + d2) < d[x][y])
					{
						p[x][y] = p[x_p1][y_p1];
						d[x][y] = Math.sqrt((x - p[x][y].x) * (x - p[x][y].x) + (y - p[x][y].y) * (y - p[x][y].y));
					}

					if ((d[x][y_p1] + d1) < d[x][y])
					{
						p[x][y] = p[x][y_p1];
						d[x][y] = Math.sqrt((x - p[x][y].x) * (x - p[x][y].x) + (y - p[x][y].y) * (y - p[x][y].y));
					}

					if ((d[x_m1][y_p1] + d2) < d[x][y])
					{
						p[x][y] = p[x_m1][y_p1];
						d[x][y] = Math.sqrt((x - p[x][y].x) * (x - p[x][y].x) + (y - p[x][y].y) * (y - p[x][y].y));
					}
				}
			}
		}

		// negates the distance of fully covered pixels whose nearest edge point lies elsewhere
		private final void insideOutside()
		{
			int w = src.getWidth();
			int h = src.getHeight();
			for (int y = 0; y < h; y++)
			{
				for (int x = 0; x < w; x++)
				{
					double origCov = getImagePtF(x, y);
					Pt pts = p[x][y];
					// Fully covered pixels keeping their own seed stay at distance 0 and are not
					// negated.
					if (origCov == 1.0 && pts != null && ((pts.origx != x) || (pts.origy != y)))
					{
						d[x][y] = -d[x][y];
					}
				}
			}
		}

		private final void writeBack()
		{
			SampleReader distances = new SampleReader()
			{
				@Override
				public double fetchUnchecked(int x, int y)
				{
					// Example: a distance of 25 pixels is written as 0.5.
					return d[x][y] * 0.02;
				}

				@Override
				public int getWidth()
				{
					return src.getWidth();
				}

				@Override
				public int getHeight()
				{
					return src.getHeight();
				}
			};

			res.stretchBlit(distances);
		}

		public void performTransformation()
		{
			initialize();
			firstPass();
			secondPass();
			insideOutside();
			writeBack();
		}
	}

	/**
	 * Each call allocates fresh arrays sized to src.
	 */
	public static void performEdt(SampleReader src, SampleWriter res)
	{
		new PrivateImplementation(src, res).performTransformation();
	}
}
