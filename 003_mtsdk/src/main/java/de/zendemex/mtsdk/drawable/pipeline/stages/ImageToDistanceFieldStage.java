/*
 * Turns a decoded image into a distance field stored in a ShortSampleBuffer. process picks an
 * output size that fits inside the configured bounds, is never larger than the image and keeps the
 * image's aspect ratio. It then lets Edtaa4 read the image through ImageSampleReader, which maps
 * each ARGB pixel to a value from 0.0 to 1.0 using the chosen Source, and write into the buffer.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import de.zendemex.mtsdk.core.graphics.SampleReader;
import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;
import de.zendemex.mtsdk.core.graphics.distance_field.edt.Edtaa4;
import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.DistanceFieldData;

import java.awt.image.BufferedImage;

public class ImageToDistanceFieldStage extends CPUStage<BufferedImageData, DistanceFieldData> {
    /**
     * Selects which part of an ARGB pixel feeds the transform; each constant yields a value from
     * 0.0 to 1.0.
     */
    public enum Source {
        RGB {
            @Override
            double fetch(int argb) {
                // Mean of the three colour bytes divided by 765: pure red (255, 0, 0) gives 255 /
                // 765 = 1/3, and white gives 1.0. Alpha is ignored.
                return (((argb >> 16) & 0xff)+((argb >> 8) & 0xff)+(argb & 0xff))/(double) (3*255);
            }
        },
        RED {
            @Override
            double fetch(int argb) {
                return ((argb >> 16) & 0xff) / 255.0;
            }
        },
        GREEN {
            @Override
            double fetch(int argb) {
                return ((argb >> 8) & 0xff) / 255.0;
            }
        },
        BLUE {
            @Override
            double fetch(int argb) {
                return (argb & 0xff) / 255.0;
            }
        },
        ALPHA {
            @Override
            double fetch(int argb) {
                return ((argb >> 24) & 0xff) / 255.0;
            }
        };

        abstract double fetch(int argb);
    }

    private final Source source;
    /**
     * The width or height of the distance fields.
     */
    private final int distanceFieldWidth;
    private final int distanceFieldHeight;

    public ImageToDistanceFieldStage(Source source, int distanceFieldSize) {
        this(source, distanceFieldSize, distanceFieldSize);
    }

    public ImageToDistanceFieldStage(Source source, int distanceFieldWidth, int distanceFieldHeight) {
        super(source, distanceFieldWidth, distanceFieldHeight);
        this.source = source;
        this.distanceFieldWidth = distanceFieldWidth;
        this.distanceFieldHeight = distanceFieldHeight;
    }

    @Override
    protected DistanceFieldData process(BufferedImageData input) throws StageException {
        BufferedImage image = input.getImage();

        double imageAspectRatio = image.getWidth()/(double)image.getHeight();

        // Clamping to the image size means the field is never larger than the source in either
        // direction.
        int dfWidth = Math.min(distanceFieldWidth, image.getWidth());
        int dfHeight = Math.min(distanceFieldHeight, image.getHeight());

        // Shrinks whichever side would otherwise distort the aspect ratio; adding 0.5 before the
        // int cast rounds to nearest. Example: a 400x200 image with size 64 starts at 64x64, ratio
        // 2.0 >= 1.0, so height becomes (int)(32 + 0.5) = 32 and the field is 64x32; a 100x300
        // image instead gets width (int)(21.33 + 0.5) = 21.
        if (imageAspectRatio >= dfWidth / (float) dfHeight) {
            dfHeight = (int) ((dfWidth / imageAspectRatio) + 0.5);
        } else {
            dfWidth = (int) ((dfHeight * imageAspectRatio) + 0.5);
        }

        ShortSampleBuffer buffer = new ShortSampleBuffer(dfWidth, dfHeight);

        Edtaa4.performEdtDouble(new ImageSampleReader(image, source), buffer.getWriter());

        return new DistanceFieldData(input.getDebugName(), buffer);
    }

    /**
     * Exposes the full-resolution image as samples; getRGB returns default ARGB for any image
     * type, so Source.fetch sees the same layout every time.
     */
    private static class ImageSampleReader extends SampleReader {
        private final BufferedImage image;
        private final Source source;

        public ImageSampleReader(BufferedImage image, Source source) {
            this.image = image;
            this.source = source;
        }

        @Override
        public double fetchUnchecked(int x, int y) {
            return source.fetch(image.getRGB(x, y));
        }

        @Override
        public int getWidth() {
            return image.getWidth();
        }

        @Override
        public int getHeight() {
            return image.getHeight();
        }
    }
}
