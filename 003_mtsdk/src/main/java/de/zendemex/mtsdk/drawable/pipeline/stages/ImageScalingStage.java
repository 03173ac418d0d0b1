/*
 * Resizes an image to target bounds. A fit mode turns the source and target sizes into an output
 * size, and a filter picks the resampling kernel for the image scaling library's ResampleOp. The
 * constructor also hands its four settings to the base stage. process rounds the computed size,
 * creates a destination image of a type the resampler can handle, and returns a new data object
 * with the scaled image and the same debug name.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import com.mortennobel.imagescaling.ResampleFilter;
import com.mortennobel.imagescaling.ResampleFilters;
import com.mortennobel.imagescaling.ResampleOp;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;

import java.awt.image.BufferedImage;

/**
 * Takes {@link BufferedImageData} and scales it to a given {@link FitMode} with a given {@link Filter}
 */
public class ImageScalingStage extends CPUStage<BufferedImageData, BufferedImageData> {
	/**
	 * INSIDE fits the whole image within the bounds, and CROP fills the bounds and lets one side
	 * run past them. The downscale-only modes apply those rules only when the source exceeds the
	 * bounds on some side.
	 */
	public static enum FitMode {
		INSIDE {
			@Override
			public float computeWidth(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
				// Comparing aspect ratios picks the limiting side: for a 400x200 source in 100x100
				// bounds, 2 > 1, so the width becomes 100 and the height 100/400*200 = 50.
				boolean fitInside = (srcWidth / srcHeight) > (dstWidth / dstHeight);

				if (fitInside) {
					return dstWidth;
				} else {
					float scale = dstHeight / srcHeight;
					return scale * srcWidth;
				}
			}

			@Override
			public float computeHeight(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
				boolean fitInside = (srcWidth / srcHeight) > (dstWidth / dstHeight);

				if (fitInside) {
					float scale = dstWidth / srcWidth;
					return scale * srcHeight;
				} else {
					return dstHeight;
				}
			}
		},
		CROP {
			@Override
			public float computeWidth(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
				// The comparison is flipped relative to INSIDE so that the other side limits: for
				// 400x200 into 100x100, 2 < 1 is false, so the height becomes 100 and the width
				// 100/200*400 = 200.
				boolean fitInside = (srcWidth / srcHeight) < (dstWidth / dstHeight);

				if (fitInside) {
					return dstWidth;
				} else {
					float scale = dstHeight / srcHeight;
					return scale * srcWidth;
				}
			}

			@Override
			public float computeHeight(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
				boolean fitInside = (srcWidth / srcHeight) < (dstWidth / dstHeight);

				if (fitInside) {
					float scale = dstWidth / srcWidth;
					return scale * srcHeight;
				} else {
					return dstHeight;
				}
			}
		},
		INSIDE_DOWNSCALE_ONLY {
			// A source larger in either dimension is scaled as INSIDE; a 50x40 source in 100x100
			// bounds keeps its size rather than being enlarged.
			@Override
			public float computeWidth(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
				// check if down scaling is required
				if (srcWidth > dstWidth || srcHeight > dstHeight) {
					return INSIDE.computeWidth(srcWidth, srcHeight, dstWidth, dstHeight);
				} else {
					// not scaling
					return srcWidth;
				}
			}

			@Override
			public float computeHeight(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
				// check if down scaling is required
				if (srcWidth > dstWidth || srcHeight > dstHeight) {
					return INSIDE.computeHeight(srcWidth, srcHeight, dstWidth, dstHeight);
				} else {
					// not scaling
					return srcHeight;
				}
			}
		},
		CROP_DOWNSCALE_ONLY {
			@Override
			public float computeWidth(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
				// check if down scaling is required
				if (srcWidth > dstWidth || srcHeight > dstHeight) {
					return CROP.computeWidth(srcWidth, srcHeight, dstWidth, dstHeight);
				} else {
					// not scaling
					return srcWidth;
				}
			}

			@Override
			public float computeHeight(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
				// check if down scaling is required
				if (srcWidth > dstWidth || srcHeight > dstHeight) {
					return CROP.computeHeight(srcWidth, srcHeight, dstWidth, dstHeight);
				} else {
					// not scaling
					return srcHeight;
				}
			}
		};

		public abstract float computeWidth(float srcWidth, float srcHeight, float dstWidth, float dstHeight);

		public abstract float computeHeight(float srcWidth, float srcHeight, float dstWidth, float dstHeight);
	}

	/**
	 * Each constant returns the matching filter from the library's ResampleFilters.
	 */
	public static enum Filter {
		BOX {
			@Override
			public ResampleFilter getFilter() {
				return ResampleFilters.getBoxFilter();
			}
		},
		BICUBIC {
			@Override
			public ResampleFilter getFilter() {
				return ResampleFilters.getBiCubicFilter();
			}
		},
		LANCZOS3 {
			@Override
			public ResampleFilter getFilter() {
				return ResampleFilters.getLanczos3Filter();
			}
		};

		public abstract ResampleFilter getFilter();
	}

	private final int mWidth;
	private final int mHeight;
	private final FitMode mFitMode;
	private final Filter mFilter;

	public ImageScalingStage(int width, int height, FitMode fitMode, Filter filter) {
		super(width, height, fitMode, filter);
		mWidth = width;
		mHeight = height;
		mFitMode = fitMode;
		mFilter = filter;
	}

	@Override
	protected BufferedImageData process(BufferedImageData input) throws StageException {
		BufferedImage src = input.getImage();

		// create dst buffer and scale it
		int targetWidth = Math.round(mFitMode.computeWidth(src.getWidth(), src.getHeight(), mWidth, mHeight));
		// Both sizes are rounded to the nearest pixel, so 66.6 becomes 67; the width and height
		// methods repeat the same ratio test on the same inputs, so both take the same branch.
		int targetHeight = Math.round(mFitMode.computeHeight(src.getWidth(), src.getHeight(), mWidth, mHeight));

		ResampleOp op = new ResampleOp(targetWidth, targetHeight);
		op.setFilter(mFilter.getFilter());

		// we need to patch the color model
		BufferedImage dst;
		// Binary, indexed and custom types are replaced by a 4-byte ABGR image when the source has
		// alpha, or by 3-byte BGR otherwise; any other type is reused as it is.
		if (src.getType() == BufferedImage.TYPE_BYTE_BINARY || src.getType() == BufferedImage.TYPE_BYTE_INDEXED || src.getType() == BufferedImage.TYPE_CUSTOM) {
			dst = new BufferedImage(targetWidth, targetHeight, src.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
		} else {
			dst = new BufferedImage(targetWidth, targetHeight, src.getType());
		}
		op.doFilter(src, dst, targetWidth, targetHeight);
		return new BufferedImageData(input.getDebugName(), dst);
	}
}
