/*
 * Wraps greyscale conversion as a CPU pipeline stage: process hands the input image and the
 * configured GreyscaleMode to ImageDataUtils, and each mode maps an RGB triple to one grey level
 * from 0 to 255.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.ImageData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.ImageDataUtils;

public class ImageToGreyscaleImageStage extends CPUStage<BufferedImageData, ImageData> {
    public enum GreyscaleMode {
        AVERAGE {
            @Override
            public int convertToGreyscale(int r, int g, int b) {
                // Integer division truncates, so (1, 1, 0) gives 0 while (100, 100, 100) gives
                // 100.
                return (r + g + b) / 3;
            }
        },
        LAB {
            @Override
            public int convertToGreyscale(int r, int g, int b) {
                //TODO actually implement this one?
                return 0;
            }
        },
        HSV {
            @Override
            public int convertToGreyscale(int r, int g, int b) {
                // The value is the largest channel, e.g. (200, 50, 0) gives 200.
                return Math.max(r, Math.max(g, b));
            }
        },
        HSL {
            @Override
            public int convertToGreyscale(int r, int g, int b) {
                int M = Math.max(r, Math.max(g, b));
                int m = Math.min(r, Math.min(g, b));
                // Lightness is the midpoint of the largest and smallest channel: (200, 50, 0)
                // gives (200 + 0) / 2 = 100.
                return (M + m) / 2;
            }
        },
        REC601_LUMA {
            @Override
            public int convertToGreyscale(int r, int g, int b) {
                // The weights add up to 1.0, so the result stays within 0..255; the cast truncates
                // rather than rounds.
                return (int) (0.3f * r + 0.59f * g + 0.11f * b);
            }
        };

        public abstract int convertToGreyscale(int r, int g, int b);

        /**
         * Unpacks the red, green and blue bytes of an ARGB pixel; the alpha byte is dropped.
         */
        public int convertToGreyscale(int argb) {
            int r = (argb >> 16) & 0xff;
            int g = (argb >> 8) & 0xff;
            int b = (argb >> 0) & 0xff;
            return convertToGreyscale(r, g, b);
        }
    }

    private final GreyscaleMode mode;

    public ImageToGreyscaleImageStage(GreyscaleMode mode) {
        super(mode);
        this.mode = mode;
    }

    @Override
    protected ImageData process(BufferedImageData input) throws StageException {
        return ImageDataUtils.createGreyscaleImageFromBufferedImage(input, mode);
    }
}
