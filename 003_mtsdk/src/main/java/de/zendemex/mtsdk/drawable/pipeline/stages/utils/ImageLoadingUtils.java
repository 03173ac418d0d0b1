/*
 * Uploads images to OpenGL textures through JOGL and wraps them in RendererData for the drawable
 * pipeline. For plain images, ImageType maps a BufferedImage type constant to the GL internal and
 * pixel data formats and to a way of getting the raw pixel buffer. Types not in the map use
 * UNKNOWN and are converted through getRGB. Palette images become two textures, a one-row palette
 * and a single-channel index plane, drawn by IndexedTextureRenderer. YUV data becomes three
 * single-channel textures for YUVTextureRenderer. Every result records gl's context, and all GL
 * calls here require that context to be current.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages.utils;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.pipeline.data.TextureData;
import de.zendemex.mtsdk.drawable.pipeline.data.YUVImageData;
import de.zendemex.mtsdk.drawable.renderer.IndexedTextureRenderer;
import de.zendemex.mtsdk.drawable.renderer.TextureRenderer;
import de.zendemex.mtsdk.drawable.renderer.YUVTextureRenderer;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.logging.Logger;

public class ImageLoadingUtils {

    private static final Logger log = Logger.getLogger(ImageLoadingUtils.class.getName());

    /**
     * Filled once in the static block, keyed by BufferedImage type constant;
     * createRGBTextureDataFromBufferedImage uses UNKNOWN for any type missing here.
     */
    private static final HashMap<Integer, ImageType> type2ImageTypeMap;

    static {
        type2ImageTypeMap = new HashMap<>();
        for (ImageType t : ImageType.values()) {
            type2ImageTypeMap.put(t.type, t);
        }
    }

    /**
     * Each constant ties a BufferedImage type to the GL internal format, a compressed internal
     * format, the format GL uses to read the buffer from getBuffer, and whether the image has
     * alpha.
     */
    private enum ImageType {
        INT_ARGB(BufferedImage.TYPE_INT_ARGB, true, GL.GL_BGRA),
        INT_ARGB_PRE(BufferedImage.TYPE_INT_ARGB_PRE, true, GL.GL_BGRA),
        INT_RGB(BufferedImage.TYPE_INT_RGB, false, GL.GL_BGRA),
        INT_BGR(BufferedImage.TYPE_INT_BGR, false, GL.GL_RGBA),
        BYTE3_BGR(BufferedImage.TYPE_3BYTE_BGR, false, GL.GL_BGR), // BGR format
        BYTE4_ABGR(BufferedImage.TYPE_4BYTE_ABGR, true, GL2.GL_ABGR_EXT),  // also known as Alpha, Blue, Green, and Red, or ABGR format
        BYTE4_ABGR_PRE(BufferedImage.TYPE_4BYTE_ABGR_PRE, true, GL2.GL_ABGR_EXT),  // also known as Alpha, Blue, Green, and Red, or ABGR format
        /**
         * Uses the five-argument constructor so the greyscale bytes are read and stored as
         * luminance with no alpha.
         */
        BYTE_GREY(BufferedImage.TYPE_BYTE_GRAY, GL.GL_LUMINANCE, GL2.GL_COMPRESSED_LUMINANCE, GL.GL_LUMINANCE, false),
        /**
         * Binary images pack several pixels per byte, which the listed GL data formats cannot
         * read, so pixels are first converted to ARGB ints.
         */
        BYTE_BINARY(BufferedImage.TYPE_BYTE_BINARY, false, GL.GL_BGRA) {

            @Override
            public Buffer getBuffer(BufferedImage bufferedImage) {
                return getRGBBuffer(bufferedImage);
            }

            @Override
            public boolean isBufferLoadingCPUExpensive() {
                return true;
            }
        },
        UNKNOWN(-1, false, GL.GL_BGRA) {

            @Override
            public Buffer getBuffer(BufferedImage bufferedImage) {
                return getRGBBuffer(bufferedImage);
            }

            @Override
            public boolean isBufferLoadingCPUExpensive() {
                return true;
            }
        };


        final int type;
        final int internalFormat;
        final int compressedInteranlFormat;
        final int dataFormat;
        final boolean hasAlphaChannel;

        ImageType(int type, int internalFormat, int compressedInteranlFormat, int dataFormat, boolean hasAlpha) {
            this.type = type;
            this.internalFormat = internalFormat;
            this.compressedInteranlFormat = compressedInteranlFormat;
            this.dataFormat = dataFormat;
            this.hasAlphaChannel = hasAlpha;
        }

        /**
         * Derives the internal and compressed formats from the alpha flag: RGBA variants with
         * alpha, RGB variants without.
         */
        ImageType(int type, boolean hasAlphaChannel, int dataFormat) {
            this(type, hasAlphaChannel ? GL.GL_RGBA : GL.GL_RGB,
                    hasAlphaChannel ? GL2.GL_COMPRESSED_RGBA : GL2.GL_COMPRESSED_RGB, dataFormat, hasAlphaChannel);
        }

        public int getInternalFormat() {
            return internalFormat;
        }

        public int getDataFormat() {
            return dataFormat;
        }

        /**
         * Wraps the raster's own backing array, so the pixels are not copied before upload.
         * Int-backed rasters give an IntBuffer; any other kind is cast to DataBufferByte, and a
         * short or float raster fails that cast with ClassCastException.
         */
        public Buffer getBuffer(BufferedImage bufferedImage) {
            DataBuffer dataBuffer = bufferedImage.getRaster().getDataBuffer();
            return dataBuffer instanceof DataBufferInt ? IntBuffer.wrap(((DataBufferInt) dataBuffer).getData()) : ByteBuffer.wrap(((DataBufferByte) dataBuffer).getData());
        }

        /**
         * True only for the constants whose getBuffer converts every pixel instead of wrapping the
         * backing array.
         */
        public boolean isBufferLoadingCPUExpensive() {
            return false;
        }

        /**
         * getRGB converts each pixel into the default ARGB int form, row-major with a scan width
         * equal to the image width, costing width * height ints.
         */
        protected Buffer getRGBBuffer(BufferedImage bufferedImage) {
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            int[] image = new int[width*height];
            bufferedImage.getRGB(0, 0, width, height, image, 0, width);
            return IntBuffer.wrap(image);
        }
    }

    public static RendererData createRendererDataFromBufferedImage(GL2 gl, BufferedImageData data) {
        BufferedImage image = data.getImage();

        // Images with an IndexColorModel take the two-texture palette path; all others become a
        // single RGB texture.
        if (ImageUtils.isIndexedImage(image)) {
            return createRendererDataFromIndexedImage(gl, data, image, image.getColorModel());
        } else {
            return new RendererData<>(
                    data.getDebugName(),
                    new TextureRenderer(createRGBTextureDataFromBufferedImage(gl, data)), gl.getContext());
        }
    }

    public static RendererData createRendererDataFromYUVImage(GL2 gl, YUVImageData data) {
        int width = data.getWidth();
        int height = data.getHeight();
        int widthChroma = data.getWidthChroma();
        int heightChroma = data.getHeightChroma();

        // The Y plane is full size and the U and V planes use the chroma size; each is stored as
        // an R8 texture loaded from GL_RED bytes.
        return new RendererData<>(
                data.getDebugName(),
                new YUVTextureRenderer(
                        TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferY()), GL2.GL_R8, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, width, height),
                        TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferU()), GL2.GL_R8, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, widthChroma, heightChroma),
                        TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferV()), GL2.GL_R8, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, widthChroma, heightChroma),
                        width, height, data.getYuvConversion()),
                gl.getContext());
    }

    public static TextureData createRGBTextureDataFromBufferedImage(GL2 gl, BufferedImageData data) {
        BufferedImage image = data.getImage();

        // Custom images report TYPE_CUSTOM, which has no entry in the map, so they take the
        // UNKNOWN fallback.
        ImageType imageType = type2ImageTypeMap.get(image.getType());

        if (imageType == null) {
            // unknown image types are loaded through getRGB
            imageType = ImageType.UNKNOWN;
        }

        int width = image.getWidth();
        int height = image.getHeight();

        // Pixel components are always passed as GL_UNSIGNED_BYTE, with the data format saying in
        // which order GL reads them.
        int textureId = TextureUtils.createTexture(gl, imageType.getBuffer(image), imageType.getInternalFormat(),
                imageType.getDataFormat(), GL.GL_UNSIGNED_BYTE, width, height);

        return new TextureData(data.getDebugName(),
                textureId,
                width,
                height,
                image.getColorModel().hasAlpha(),
                image.isAlphaPremultiplied(),
                gl.getContext());
    }

    /**
     * Creates a palette texture and an index texture and returns a renderer holding both ids.
     */
    private static RendererData createRendererDataFromIndexedImage(GL2 gl, BufferedImageData data, BufferedImage image, ColorModel colorModel) {
        IndexColorModel indexColorModel = (IndexColorModel) colorModel;
        int indexMapSize = indexColorModel.getMapSize();

        // Extract color mapping data
        int[] argb = new int[indexMapSize];
        indexColorModel.getRGBs(argb);
        // Packs the palette ints into bytes so they can be uploaded as an RGBA row, four bytes per
        // entry.
        ByteBuffer indexBuffer = ByteBuffer.allocate(indexMapSize * (Integer.SIZE / 8));
        indexBuffer.asIntBuffer().put(argb);
        indexBuffer.rewind();

        // Upload the color index map
        gl.glPushClientAttrib(GL2.GL_CLIENT_PIXEL_STORE_BIT);
        // Rows are not padded, e.g. an index row 3 pixels wide is 3 bytes, so GL must not assume
        // 4-byte row alignment.
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

        int[] tmp = new int[1];
        gl.glGenTextures(1, tmp, 0);
        int indexTextureId = tmp[0];

        gl.glBindTexture(GL.GL_TEXTURE_2D, indexTextureId);
        // The palette is an indexMapSize by 1 texture. Nearest filtering and edge clamping keep
        // every lookup on one exact entry instead of a blend of neighbours.
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, indexMapSize, 1, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, indexBuffer);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);

        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

        // Extract image data
        Raster raster = image.getData();
        int size = raster.getWidth() * raster.getHeight();
        DataBuffer rasterDataBuffer = raster.getDataBuffer();
        // todo: support other then 8-bit sample sizes
        ByteBuffer dataBuffer = ByteBuffer.allocate(size);
        for (int idx = 0; idx < size; idx++) {
            // Takes the low byte of each raster element as that pixel's palette index.
            dataBuffer.put((byte)(rasterDataBuffer.getElem(idx) & 0xff));
        }
        dataBuffer.rewind();

        gl.glGenTextures(1, tmp, 0);
        int dataTextureId = tmp[0];

        gl.glBindTexture(GL.GL_TEXTURE_2D, dataTextureId);
        // The indices also use nearest filtering, so the shader never sees an interpolated index
        // between two palette entries.
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL2.GL_RED, image.getWidth(), image.getHeight(), 0, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, dataBuffer);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);

        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

        // Restores the caller's pixel-store state, including its unpack alignment.
        gl.glPopClientAttrib();

        return new RendererData<>(
                data.getDebugName(),
                new IndexedTextureRenderer(dataTextureId, indexTextureId, colorModel.hasAlpha(), colorModel.isAlphaPremultiplied(), image.getWidth(), image.getHeight()),
                gl.getContext());
    }


}
