/*
 * Builds a shape from an image's alpha channel: each pixel with nonzero alpha is recorded in a bit
 * set sized width*height, and contains answers hit tests against that set.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.core.scenegraph.model.MtShape;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.ShapeData;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.BitSet;

/**
 * Build a shape by using an images alpha channel
 */
public class ImageToAlphaShapeStage extends CPUStage<BufferedImageData, ShapeData> {

	@Override
	protected ShapeData process(BufferedImageData input) throws StageException {
		return new ShapeData(input.getDebugName(), new AlphaShape(input.getImage()));
	}

	public static class AlphaShape implements MtShape {
		private final int width;
		private final int height;
		private final BitSet set;

		private AlphaShape(BufferedImage image) {
			this.width = image.getWidth();
			this.height = image.getHeight();
			this.set = new BitSet(width * height);
			initSet(image);
		}

		private void initSet(BufferedImage bufferedImage) {
			// getAlphaRaster returns null for images without alpha, so the input must have an
			// alpha channel; any nonzero alpha, even 1, marks the pixel as inside.
			WritableRaster alphaRaster = bufferedImage.getAlphaRaster();
			for (int x = 0; x < width; ++x) {
				for (int y = 0; y < height; ++y) {
					set.set(calcIndex(x, y), alphaRaster.getSample(x, y, 0) != 0);
				}
			}
		}

		/**
		 * Row-major index: in a 10-pixel-wide image, (3, 2) maps to 10*2+3 = 23.
		 */
		private int calcIndex(int x, int y) {
			return width * y + x;
		}

		@Override
		public boolean contains(int x, int y) {
			// Points outside the image return false before the bit set is read, so negative or
			// too-large coordinates never reach the set.
			return x >= 0 && y >= 0 && x < width && y < height && set.get(calcIndex(x, y));
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
