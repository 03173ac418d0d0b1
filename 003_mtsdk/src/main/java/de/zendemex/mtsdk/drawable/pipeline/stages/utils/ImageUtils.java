/*
 * Small helpers on BufferedImage and byte arrays: colour-model checks, interleaving of
 * equal-length arrays, alpha extraction, and alpha premultiplication for whole images or ARGB int
 * arrays. Image pixels are read one row at a time through the imagescaling library's getPixelsBGR
 * into a reused buffer holding channels bytes per pixel.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages.utils;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

public class ImageUtils {

    public static boolean isIndexedImage(BufferedImage image) {
        return image.getColorModel() instanceof IndexColorModel;
    }

    public static boolean isAlphaImage(BufferedImage image) {
        return image.getColorModel().hasAlpha();
    }

    /**
     * The result is as long as the first array times the array count; at least one array must be
     * passed.
     */
    public static byte[] interleaveArrays (byte[] ... array) {
        return interleaveArraysIntoExistingArray(new byte[array[0].length * array.length], array);
    }

    /**
     * Interleaves multiple arrays of equal length into the given result array.
     * @param result the array receiving the interleaved values
     * @param array the arrays to interleave
     * @return the result array
     */
    public static byte[] interleaveArraysIntoExistingArray (byte[] result, byte[] ... array) {
        // Comparing neighbours pairwise is enough to prove every length equals the first.
        for (int i = 1; i < array.length; i++) {
            if (array[i-1].length != array[i].length) {
                throw new IllegalArgumentException("Unable to interleave arrays with different dimensions");
            }
        }
        int idx = 0;
        // Takes element i of each array in turn, e.g. {1,2} and {3,4} give {1,3,2,4}.
        for (int i = 0; i < array[0].length; i++) {
            for (int j = 0; j < array.length; j++) {
                result[idx++] = array[j][i];
            }
        }
        return result;
    }

    /**
     * Returns null when the colour model has no alpha; otherwise one byte per pixel taken from
     * each pixel's fourth byte in the row buffer.
     */
    public static byte[] extractAlphaChannel(BufferedImage image) {
        if (!isAlphaImage(image)) {
            return null;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        int channels = com.mortennobel.imagescaling.ImageUtils.nrChannels(image);

        if (channels == 0) {
            throw new RuntimeException("Can not premultiply alpha, because number of channels for image type "+image.getType()+" is 0.");
        }

        byte[] buffer = new byte[width * height];

        byte[] array = new byte[width * channels];
        int[] tmp = new int[width];

        int ptr = 0;
        for (int y=0;y<height;y++) {
            com.mortennobel.imagescaling.ImageUtils.getPixelsBGR(image, y, width, array, tmp);
            // Starts at the fourth byte and steps by the channel count, e.g. with 4 channels it
            // reads offsets 3, 7, 11 and so on.
            int idx = 3;
            for (int x=0;x<width;x++) {
                buffer[ptr] = array[idx];
                idx += channels;
                ptr ++;
            }
        }

        return buffer;
    }

    /**
     * Returns the source itself for images without alpha and for palette images; otherwise returns
     * a new TYPE_4BYTE_ABGR_PRE copy with every colour byte scaled by its alpha.
     */
    public static BufferedImage premultiplyAlpha(BufferedImage src) {
        if (!isAlphaImage(src) || isIndexedImage(src)) {
            return src;
        }

        int width = src.getWidth();
        int height = src.getHeight();
        int channels = com.mortennobel.imagescaling.ImageUtils.nrChannels(src);

        if (channels == 0) {
            throw new RuntimeException("Can not premultiply alpha, because number of channels for image type "+src.getType()+" is 0.");
        }

        // convert to include proper alpha premultiplied values
        BufferedImage dst = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR_PRE);

        byte[] array = new byte[width * channels];
        int[] tmp = new int[width];
        for (int y=0;y<height;y++) {
            com.mortennobel.imagescaling.ImageUtils.getPixelsBGR(src, y, width, array, tmp);
            int idx = 0;
            for (int x=0;x<width;x++) {
                // Alpha is the last byte of each pixel in the row buffer; the bytes before it are
                // the colour channels.
                int alpha = (array[idx+channels-1] & 0xff);
                for (int c=0;c<channels-1;c++) {
                    if (alpha != 255) {
                        if (alpha == 0){
                            array[idx+c] = 0;
                        } else if (alpha != 255){
                            // Integer scaling truncates, e.g. colour 200 at alpha 128 gives 25600
                            // / 255 = 100. Alpha 0 zeroes the colour, and alpha 255 leaves it
                            // unchanged.
                            array[idx+c] = (byte)(((array[idx+c] & 0xff) * alpha) / 255);
                        }
                    }
                }
                idx+=channels;
            }
            // Writes the adjusted row into dst; the source image is not modified.
            com.mortennobel.imagescaling.ImageUtils.setBGRPixels(array, dst, 0, y, width, 1);
        }
        return dst;
    }

    /**
     * Returns a new array; the input stays unchanged. Example: 0x80FF0000 has alpha 128 and red
     * 255, red becomes 255 * 128 / 255 = 128, giving 0x80800000.
     */
    public static int[] premultiplyAlpha(int[] argb) {
        int[] result = new int[argb.length];
        for (int i=0;i<result.length;i++) {
            int value = argb[i];
            int alpha = ((value >> 24) & 0xff);
            int red = ((value >> 16) & 0xff);
            int green = ((value >> 8) & 0xff);
            int blue = ((value >> 0) & 0xff);
            red = (red * alpha)/255;
            green = (green * alpha)/255;
            blue = (blue * alpha)/255;
            result[i] = ((alpha & 0xff) << 24) | ((red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff) << 0);
        }
        return result;
    }

}
