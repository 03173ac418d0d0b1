/*
 * Displays planar YUV frames by keeping the Y, U and V planes in three one-byte textures, with U
 * and V shrunk by the format's subsampling dividers, and converting them to RGB with
 * GLyuv2RGBConverter. Work is split across two GL contexts. The background load creates and
 * resizes the textures, fetches the converter, uploads plane data and then raises foreground
 * flags. draw, in the caller's context, waits until the background flags are cleared, runs the
 * pending foreground steps (converter program, optional framebuffer, rendering into the cached RGB
 * texture), then draws either that cached texture or planes converted on the fly.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.PixelFormat;
import de.zendemex.jvideo.RawVideoFrame;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class YUVTextureVideoFrameBuffer extends TextureVideoFrameBuffer {

    private static final Logger log = Logger.getLogger(YUVTextureVideoFrameBuffer.class.getCanonicalName());

    /**
     * Both draw paths ask for a vertically flipped primitive.
     */
    private static final boolean FLIP_VERTICALLY = true;

    /**
     * When true, the planes are converted once per new frame into the inherited RGB texture and
     * later draws reuse it; when false, that texture stays null and every draw converts.
     */
    private final boolean cacheInTexture;
    /**
     * Chroma subsampling factors; the U and V textures take the frame size divided by these.
     */
    private final int dividerX, dividerY;
    /**
     * True only for the three YUVJ formats and passed to the converter as its range setting.
     */
    private final boolean useFullRange;

    private GLyuv2RGBConverter converter = null;
    private MonochromeFrameTexture texY;
    private MonochromeFrameTexture texU;
    private MonochromeFrameTexture texV;

    /**
     * Set by background-context handlers to hand work to the next draw; volatile so each side sees
     * the other's writes.
     */
    private volatile boolean newImageDataForeground = false;
    private volatile boolean sizeChangedForeground = false;

    protected GLContext glForegroundContext = null;

    private static final EnumSet<PixelFormat> supportedPixelFormats = EnumSet.of(PixelFormat.AV_PIX_FMT_YUVJ420P,
            PixelFormat.AV_PIX_FMT_YUVJ422P, PixelFormat.AV_PIX_FMT_YUVJ444P, PixelFormat.AV_PIX_FMT_YUV420P,
            PixelFormat.AV_PIX_FMT_YUV410P, PixelFormat.AV_PIX_FMT_YUV411P, PixelFormat.AV_PIX_FMT_YUV422P,
            PixelFormat.AV_PIX_FMT_YUV444P);

    public YUVTextureVideoFrameBuffer(PixelFormat pixelFormat, boolean cacheRGBInTexture) {
        super(pixelFormat);
        cacheInTexture = cacheRGBInTexture;
        // The divider methods throw UnsupportedOperationException for formats outside the
        // supported set, so construction fails for those formats.
        dividerX = getDividerX(pixelFormat);
        dividerY = getDividerY(pixelFormat);
        switch (pixelFormat) {
        case AV_PIX_FMT_YUVJ420P:
        case AV_PIX_FMT_YUVJ422P:
        case AV_PIX_FMT_YUVJ444P:
            useFullRange = true;
            break;
        default:
            useFullRange = false;
        }
    }

    /**
     * Size is handled first because the converter program, and the framebuffer when caching, must
     * be set up before rendering into the cached texture.
     */
    public void loadInForegroundContext(GL gl) {

        if (sizeChangedForeground) {
            handleChangedSizeForeground(gl);
            sizeChangedForeground = false;
        }
        if (newImageDataForeground) {
            handleNewImageDataForeground(gl);
            newImageDataForeground = false;
        }
    }

    @Override
    protected void handleNewImageData(GL gl) {
        texY.updateTextureData(gl, frame);
        texU.updateTextureData(gl, frame);
        texV.updateTextureData(gl, frame);
        // The flag is set even without caching; handleNewImageDataForeground then finds texture
        // null and does nothing.
        newImageDataForeground = true;
    }

    @Override
    protected void handleNewImageDataForeground(GL gl) {
        if (texture != null) {
            texture.updateTextureData(gl, frame);
        }
    }

    @Override
    protected void handleChangedSize(GL gl) {
        if (texture != null) {
            texture.createTextureAccordingToFrame(gl, frame);
        }
        texY.createTextureAccordingToFrame(gl, frame);
        texU.createTextureAccordingToFrame(gl, frame);
        texV.createTextureAccordingToFrame(gl, frame);
        // The converter is fetched once, with the background context, on the first size change;
        // later resizes reuse it.
        if (converter == null) {
            converter = GLyuv2RGBConverter.getInstance(glContext, useFullRange, false);
        }
        // Program and framebuffer setup are deferred to the foreground context that draws.
        sizeChangedForeground = true;
    }

    @Override
    protected void handleChangedSizeForeground(GL gl) {
    	converter.initProgram(gl);
        if (cacheInTexture) {
        	converter.initFrameBufferObject(gl);
        }
    }

    @Override
    public void draw(GL gl, PrimRenderer quadDrawer) {
        // Skips drawing while the background context still has a size change or new image pending.
        if (isBackgroundReady()) {
            loadInForegroundContext(gl);

            // With caching, the stored RGB texture is simply bound and drawn; otherwise the
            // converter combines the three plane textures on each draw.
            if (this.texture != null) {
                this.texture.bind(gl);
                quadDrawer.renderPrim(gl.getGL2(), FLIP_VERTICALLY, getWidth(), getHeight());
            }
            else {
            	converter.draw(gl, quadDrawer, FLIP_VERTICALLY, texY.texture, texU.texture, texV.texture);
            }

            int error = gl.glGetError();
            if (error != GL.GL_NO_ERROR) {
                log.severe("drawing finished with gl error:" + error);
            }
        }
        else {
            if(log.isLoggable(Level.FINE)) {
                log.fine("background not ready");
            }
        }
    }

    private boolean isBackgroundReady() {
        return !sizeChanged && !newImageData;
    }

    @Override
    protected void createTextures(GL gl) {
        if (cacheInTexture) {
            // we want to cache the yuv image in a texture
            texture = new RGBFrameTexture("textureBufferId = " + getId(), new TextureUpdater() {

            @Override
            public void updateTexture(GL gl, RawVideoFrame videoFrame, AbstractFrameTexture texture) {
            	// Renders the three current plane textures into this RGB texture through the
            	// converter.
            	converter.renderToTexture(gl, texture.texture, texY.texture, texU.texture, texV.texture);
            }

            });
        }
        else {
            texture = null;
        }
        // Y keeps the full frame size and reads plane 0; U and V read planes 1 and 2.
        texY = new MonochromeFrameTexture("textureBufferId = " + getId() + ", role=Y", new YUVPlaneTextureUpdater(0));
        // chroma planes are subsampled by the pixel format's dividers
        class DividedMonochromeFrameTexture extends MonochromeFrameTexture {

            public DividedMonochromeFrameTexture(String debugName, TextureUpdater textureUpdater) {
                super(debugName, textureUpdater);
            }

            @Override
            protected int getWidthByFrame(RawVideoFrame frame) {
                // Integer division truncates: a base width of 1921 with dividerX 2 gives a
                // 960-wide chroma texture.
                return super.getWidthByFrame(frame) / dividerX;
            }

            @Override
            protected int getHeightByFrame(RawVideoFrame frame) {
                return super.getHeightByFrame(frame) / dividerY;
            }
        }
        texU = new DividedMonochromeFrameTexture("textureBufferId = " + getId() + ", role=U", new YUVPlaneTextureUpdater(1));
        texV = new DividedMonochromeFrameTexture("textureBufferId = " + getId() + ", role=V", new YUVPlaneTextureUpdater(2));
    }

    @Override
    public void dispose() {
        // super.dispose frees the cached RGB texture if there is one; the planes are freed here
        // through the same recorded context.
        super.dispose();
        disposeTextures(new AbstractFrameTexture[] { texY, texU, texV });
        texY = null;
        texU = null;
        texV = null;
    }

    /**
     * The set holds the same eight formats that both divider methods accept.
     */
    public static boolean isSupportedPixelFormat(PixelFormat pixelFormat) {
        return supportedPixelFormats.contains(pixelFormat);
    }

    /**
     * Cases fall through and double div on the way: YUV410P gives 4, the 420 formats 2, the 444
     * formats 1, YUV411P 4 and the 422 formats 2; any other format throws.
     */
    public static int getDividerX(PixelFormat pixelFormat) {
        int dividerX = 1;
        int div = 1;
        switch (pixelFormat) {
        case AV_PIX_FMT_YUV410P:
            div *= 2;
        case AV_PIX_FMT_YUVJ420P:
        case AV_PIX_FMT_YUV420P:
            div *= 2;
        case AV_PIX_FMT_YUVJ444P:
        case AV_PIX_FMT_YUV444P:
            dividerX = div;
            break;
        case AV_PIX_FMT_YUV411P:
            div *= 2;
        case AV_PIX_FMT_YUVJ422P:
        case AV_PIX_FMT_YUV422P:
            div *= 2;
            dividerX = div;
            break;
        default:
            throw new UnsupportedOperationException();
        }
        return dividerX;
    }

    /**
     * Cases fall through as in getDividerX: YUV410P gives 4, the 420 formats 2 and the 444 formats
     * 1, while the 422 and 411 cases assign 1 directly; other formats throw.
     */
    public static int getDividerY(PixelFormat pixelFormat) {
        int dividerY = 1;
        int div = 1;
        switch (pixelFormat) {
        case AV_PIX_FMT_YUV410P:
            div *= 2;
        case AV_PIX_FMT_YUVJ420P:
        case AV_PIX_FMT_YUV420P:
            div *= 2;
        case AV_PIX_FMT_YUVJ444P:
        case AV_PIX_FMT_YUV444P:
            dividerY = div;
            break;
        case AV_PIX_FMT_YUVJ422P:
        case AV_PIX_FMT_YUV422P:
            div *= 2;
        case AV_PIX_FMT_YUV411P:
            div *= 2;
            dividerY = 1;
            break;
        default:
            throw new UnsupportedOperationException();
        }
        return dividerY;
    }

}
