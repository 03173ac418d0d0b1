/*
 * Converts a BufferedImage held in BufferedImageData into raw byte planes: YUV planes with
 * subsampled chroma, a greyscale plane with one byte per pixel, and a plane of palette indices
 * together with the ARGB palette. Non-indexed images are read one row at a time through the
 * imagescaling library's getPixelsBGR into one reused row buffer. That buffer holds channels bytes
 * per pixel, and each loop steps through it by the channel count. Every result keeps the source's
 * debug name and dimensions.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages.utils;

import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.GreyscaleImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.IndexedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.YUVImageData;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToGreyscaleImageStage;
import de.zendemex.mtsdk.drawable.renderer.YUVTextureRenderer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.nio.ByteBuffer;

public class ImageDataUtils {

    /**
     * Produces a luma value for every pixel and one chroma pair per dividerX by dividerY block,
     * taken from the block's top-left pixel.
     */
    public static YUVImageData createYUVImageFromBufferedImage(BufferedImageData data, YUVTextureRenderer.YUVConversion yuvConversion, YUVTextureRenderer.YUVSampling sampling) {
        BufferedImage image = data.getImage();
        int width = image.getWidth();
        int height = image.getHeight();
        // Rounds up so a partial block at the right or bottom edge still gets a chroma sample,
        // e.g. width 5 with dividerX 2 gives 3.
        int widthChroma = (int) Math.ceil((float)width / sampling.dividerX);
        int heightChroma = (int) Math.ceil((float)height / sampling.dividerY);

        int channels = com.mortennobel.imagescaling.ImageUtils.nrChannels(image);
        // A channel count of 0 means the library cannot describe the pixel layout, so there is no
        // way to read the rows.
        if (channels == 0) {
            throw new IllegalStateException();
        }

        byte[] bufferY = new byte[width * height];
        byte[] bufferU = new byte[widthChroma * heightChroma];
        byte[] bufferV = new byte[widthChroma * heightChroma];

        // One row of bytes plus an int scratch row for getPixelsBGR, reused for every row.
        byte[] array = new byte[width * channels];
        int[] tmp = new int[width];
        int[] yuv = new int[3];

        int idxY = 0, idxChroma = 0;
        for (int y=0;y<height;y++) {
            com.mortennobel.imagescaling.ImageUtils.getPixelsBGR(image, y, width, array, tmp);
            int idx = 0;
            for (int x=0;x<width;x++) {
                if (channels >= 3) {
                    yuvConversion.convertRGBToYCbCr(
                            array[idx + 0] & 0xff,
                            array[idx + 1] & 0xff,
                            array[idx + 2] & 0xff,
                            yuv
                    );
                } else if (channels == 1) {
                    // A single-channel pixel is passed as three equal components, so it converts
                    // as grey.
                    yuvConversion.convertRGBToYCbCr(
                            array[idx] & 0xff,
                            array[idx] & 0xff,
                            array[idx] & 0xff,
                            yuv
                    );
                }

                // Only the low 8 bits of each converted component are stored.
                bufferY[idxY++] = (byte) (yuv[0] & 0xff);

                // Columns 0, dividerX, 2*dividerX and so on are sampled, which is exactly
                // widthChroma per sampled row, so idxChroma fills the U and V planes row-major
                // without gaps.
                if (x % sampling.dividerX == 0 && y % sampling.dividerY == 0) {
                    bufferU[idxChroma] = (byte) (yuv[1] & 0xff);
                    bufferV[idxChroma] = (byte) (yuv[2] & 0xff);
                    idxChroma++;
                }
                idx+=channels;
            }
        }

        return new YUVImageData(data.getDebugName(), bufferY, bufferU, bufferV, width, height, widthChroma, heightChroma, yuvConversion);
    }


    /**
     * Produces one greyscale byte per pixel, row-major. Palette images are converted through their
     * colour map and all others through their channel bytes.
     */
    public static GreyscaleImageData createGreyscaleImageFromBufferedImage(BufferedImageData data, ImageToGreyscaleImageStage.GreyscaleMode mode) {
        BufferedImage image = data.getImage();
        int width = image.getWidth();
        int height = image.getHeight();

        int size = width * height;
        byte[] buffer = new byte[size];

        if (ImageUtils.isIndexedImage(image)) {
            IndexColorModel indexColorModel = (IndexColorModel) image.getColorModel();
            int indexMapSize = indexColorModel.getMapSize();
            // Palette entries as ARGB ints, indexed by the raster sample.
            int[] colorMap = new int[indexMapSize];
            indexColorModel.getRGBs(colorMap);

            Raster raster = image.getData();
            DataBuffer rasterDataBuffer = raster.getDataBuffer();

            // The linear index maps to coordinates by remainder and quotient, e.g. width 4 and idx
            // 9 give x 1, y 2.
            for (int idx = 0; idx < size; idx++) {
                // Each pixel's sample is taken as a palette index.
                int elem = raster.getSample(idx % width, idx / width, 0);
                buffer[idx] = (byte)(mode.convertToGreyscale(colorMap[elem]) & 0xff);
            }
        } else {
            int channels = com.mortennobel.imagescaling.ImageUtils.nrChannels(image);

            byte[] array = new byte[width * channels];
            int[] tmp = new int[width];

            int ptr = 0;
            for (int y = 0; y < height; y++) {
                com.mortennobel.imagescaling.ImageUtils.getPixelsBGR(image, y, width, array, tmp);
                int idx = 0;
                for (int x = 0; x < width; x++) {
                    // With three or more channels the three bytes at idx, idx+1 and idx+2 are
                    // passed; with fewer, the same byte is passed three times.
                    int off = channels >= 3 ? 1 : 0;
                    buffer[ptr] = (byte)(mode.convertToGreyscale(array[idx + 0] & 0xff, array[idx + off] & 0xff, array[idx + 2 * off] & 0xff) & 0xff);
                    idx += channels;
                    ptr++;
                }
            }
        }

        return new GreyscaleImageData(data.getDebugName(), buffer, width, height);
    }

    /**
     * Returns the palette as packed 4-byte ints and the pixel indices as one byte per pixel, each
     * index scaled into 0..255.
     */
    public static IndexedImageData createIndexedImageDataFromBufferedImage(BufferedImageData data) {
        BufferedImage image = data.getImage();
        IndexColorModel indexColorModel = (IndexColorModel) image.getColorModel();
        int indexMapSize = indexColorModel.getMapSize();
        int[] argb = new int[indexMapSize];
        indexColorModel.getRGBs(argb);
        // Four bytes per palette entry; the ByteBuffer's default big-endian order decides the byte
        // layout of each int.
        ByteBuffer indexBuffer = ByteBuffer.allocate(indexMapSize * (Integer.SIZE / 8));
        indexBuffer.asIntBuffer().put(argb);
        indexBuffer.rewind();

        Raster raster = image.getData();
        int width = raster.getWidth();
        int height = raster.getHeight();
        int size = width * height;
        DataBuffer rasterDataBuffer = raster.getDataBuffer();
        // The bit width of band 0 decides whether several indices are packed into one byte.
        int sampleSize = raster.getSampleModel().getSampleSize(0);
        ByteBuffer dataBuffer = ByteBuffer.allocate(width * height);
        if (sampleSize < Byte.SIZE) {
            // determine how many pixels are packed into every byte
            assert (Byte.SIZE % sampleSize == 0);
            int dataBufferSize = rasterDataBuffer.getSize();
            int samplesPerByte = Byte.SIZE / sampleSize;
            // Builds a mask of sampleSize one-bits, e.g. 2 gives binary 11.
            int sampleMask = 0;
            for (int i = 0; i < sampleSize; i++) {
                sampleMask <<= 1;
                sampleMask |= 1;
            }
            for (int x = 0, idx = 0; idx < dataBufferSize; idx++) {
                int src = rasterDataBuffer.getElem(idx) & 0xff;
                for (int shift = samplesPerByte - 1; shift >= 0; --shift) {
                    // Index times 256 divided by the palette size, e.g. a 2-bit image with 4
                    // entries maps index 3 to 192.
                    dataBuffer.put((byte)(((src >> (shift * sampleSize)) & sampleMask) * 256 / indexMapSize));
                    if (++x >= width) {
                        x = 0;
                        // Each row begins on a fresh byte, so the unused low bits of the row's
                        // last byte are dropped. Example: width 5 at 1 bit per pixel uses all 8
                        // bits of one byte and 5 bits of the next.
                        break; // skip pixel-padding at end of line
                    }
                }
            }
        } else if (sampleSize == Byte.SIZE) {
            // One raster element per pixel, scaled the same way; with 256 palette entries the
            // index stays unchanged.
            for (int idx = 0; idx < size; idx++) {
                dataBuffer.put((byte) (((rasterDataBuffer.getElem(idx) & 0xff) * 256) / indexMapSize));
            }
        }
        else{
            throw new UnsupportedOperationException("indexed image with sample size "+sampleSize+" not supported");
        }
        dataBuffer.rewind();

        return new IndexedImageData(data.getDebugName(), dataBuffer.array(), indexBuffer.array(), width, height, indexMapSize, indexColorModel.hasAlpha(), indexColorModel.isAlphaPremultiplied());
    }

}
