/*
 * Produces and draws a blurred drop shadow as a nine-patch image. getShadow caches one Shadow per
 * key. init then builds a stage pipeline: ShadowNinePatchStage paints a solid square, blurs it
 * with a separable Gaussian and marks the nine-patch border, and the next stages turn that image
 * into a Renderer. When the pipeline finishes, onPipelineFinished stores that renderer. Until then
 * draw does nothing, so init must run and the pipeline must finish before anything appears.
 */
package de.zendemex.mtsdk.mtos.util;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.pipeline.Data;
import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.core.pipeline.StagePipeline;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.drawable.pipeline.DrawablePipelineFactory;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.pipeline.stages.CPUStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToNinePatchStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.NinePatchToRendererStage;
import de.zendemex.mtsdk.drawable.renderer.Renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.HashMap;

public class Shadow implements StagePipeline.StagePipelineListener {
    private static final HashMap<String, Shadow> INSTANCES = new HashMap<String, Shadow>();
    /**
     * Equal parameters return the same instance; offsets are part of the key, so different offsets
     * give separate instances even though only width and color are kept.
     */
    public static Shadow getShadow(MtContainer container, int color, int shadowWidth, int offsetX, int offsetY) {
        String imageKey = imageKey(shadowWidth, offsetX, offsetY, color);
        Shadow instance = INSTANCES.get(imageKey);
        if (instance == null) {
            instance = new Shadow(imageKey, shadowWidth, color);
            INSTANCES.put(imageKey, instance);
        }
        return instance;
    }


    private static final float[] legacyParams = new float[] {
            0.05f, 0.1f, 0.15f, 0.20f, 0.25f, 0.20f, 0.15f, 0.1f, 0.05f
    };

    static final ConvolveOp legacyGaussH = new ConvolveOp(new Kernel(9, 1, legacyParams), ConvolveOp.EDGE_NO_OP, null);

    static final ConvolveOp legacyGaussV = new ConvolveOp(new Kernel(1, 9, legacyParams), ConvolveOp.EDGE_NO_OP, null);

    /**
     * Blur operators cached by kernel size, so each shadow width computes its Gaussian kernel only
     * once; these HashMaps are unsynchronized.
     */
    static final HashMap<Integer, ConvolveOp> mapGaussH = new HashMap<Integer, ConvolveOp>();
    static final HashMap<Integer, ConvolveOp> mapGaussV = new HashMap<Integer, ConvolveOp>();

    private final String cacheKey;
    private int shadowWidth;
    private int color;
    private StagePipeline pipeline;
    private Renderer renderer;

    private Shadow(String cacheKey, int shadowWidth, int color) {
        this.cacheKey = cacheKey;
        this.shadowWidth = shadowWidth;
        this.color = color;
    }

    public void init(MtCanvas canvas) {
        // Only the first call builds the pipeline; the listener is registered before execute so
        // the finish callback reaches this instance.
        if (pipeline == null) {
            pipeline = DrawablePipelineFactory.getInstance()
                    .acquire("shadow-"+cacheKey,
                            new ShadowNinePatchStage()
                                    .setInput(new ShadowData("SHADOW", shadowWidth, color))
                                    .setNext(new ImageToNinePatchStage())
                                    .setNext(new NinePatchToRendererStage()));
            pipeline.addStagePipelineListener(this);
            pipeline.execute(canvas.getGLContext());
        }
    }

    public void draw(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (renderer != null) {
            // Shifts up-left by 2*shadowWidth and draws 4*shadowWidth larger than the container,
            // centring the shadow around it; e.g. width 5 on 100x50 draws 120x70 at (-10,-10),
            // then the translation is undone.
            mtCanvas.translate(-2*shadowWidth, -2*shadowWidth);
            renderer.draw(mtCanvas, mtCanvas.getGLContext().getGL().getGL2(), (int) containingContainer.getWidth() + 4 * shadowWidth,
                    (int) containingContainer.getHeight() + 4 * shadowWidth, (float)containingContainer.getEffectiveAlpha());
            mtCanvas.translate(2*shadowWidth, 2*shadowWidth);
        }
    }

    @Override
    public boolean onPipelineFailed(StagePipeline pipeline) {
        // On failure the renderer stays null, so draw keeps skipping.
        return true;
    }

    public boolean onPipelineFinished(StagePipeline pipeline) {
        // The last stage's result is expected to be RendererData; its renderer enables draw.
        this.renderer = ((RendererData)pipeline.getResult()).getRenderer();
        return true;
    }

    /**
     * Carries width and color into the first stage; hasData always reports true since the image is
     * generated, not loaded.
     */
    private static class ShadowData extends Data {
        private int shadowWidth;
        private int color;

        public ShadowData(String debugName) {
            super(debugName);
        }

        private ShadowData(String debugName, int shadowWidth, int color) {
            super(debugName);
            this.shadowWidth = shadowWidth;
            this.color = color;
        }

        public int getShadowWidth() {
            return shadowWidth;
        }

        public int getColor() {
            return color;
        }

        public boolean hasData() {
            return true;
        }
    }

    public static class ShadowNinePatchStage extends CPUStage<ShadowData, BufferedImageData> {

        protected BufferedImageData process(ShadowData input) throws StageException {
            int shadowWidth = input.getShadowWidth();
            int color = input.getColor();


            int ninepatchPadding = 2;
            // Image side is 8*shadowWidth plus 2 padding pixels; e.g. width 5 gives a 42x42 ARGB
            // image.
            int imageWidth = shadowWidth * 8 + ninepatchPadding;
            int stretchShadowWidth = 2*shadowWidth;
            BufferedImage bufferedImage = new BufferedImage(imageWidth, imageWidth, BufferedImage.TYPE_INT_ARGB);

            Graphics2D graphics = bufferedImage.createGraphics();
            // Only RGB is taken from color; its alpha bits are ignored and the shadow is painted
            // opaque before blurring.
            int r = (color >> ColorUtil.RED_SHIFT) & 0xFF;
            int g = (color >> ColorUtil.GREEN_SHIFT) & 0xFF;
            int b = color & 0xFF;

            // Cleared to fully transparent pixels of the shadow color, so blurred edges fade
            // toward that color instead of toward black.
            graphics.setBackground(new Color(r, g, b, 0));
            graphics.clearRect(0, 0,
                    bufferedImage.getWidth(),
                    bufferedImage.getHeight());

            graphics.setColor(new Color(r, g, b, 255));
            // Square of side 4*shadowWidth starting at 2*shadowWidth+3; for width 5 it covers
            // pixels 13 through 32 in both axes.
            graphics.fillRect(
                    stretchShadowWidth + 1 + ninepatchPadding,
                    stretchShadowWidth + 1 + ninepatchPadding,
                    stretchShadowWidth*2,
                    stretchShadowWidth*2);

            graphics.dispose();

            // Odd kernel size 2*shadowWidth+1 with origin at the middle index keeps the blur
            // centred; width 5 gives 11 taps, centre 5.
            int kernelSize = shadowWidth * 2 + 1;
            int kernelOrigin = shadowWidth;
            float[] kernelParams = null;

            ConvolveOp gaussV = mapGaussV.get(kernelSize);
            ConvolveOp gaussH = mapGaussH.get(kernelSize);
            // generate on the fly
            if (gaussV == null || gaussH == null) {
                kernelParams = new float[kernelSize];
                // Integer division in kernelSize / 2; for size 11 sigma is 0.3*4+0.8 = 2.0, so
                // sigma squared is 4.0.
                float kernelSigma = 0.3f * (kernelSize / 2 - 1) + 0.8f;
                float kernelSigmaSquare = kernelSigma * kernelSigma;
                // calculate the params
                float kernelSum = 0f;
                for (int i = 0; i < kernelSize; i++) {
                    // gauss density; we're working in 1d, so that simplifies some stuff
                    kernelParams[i] = (float) Math.exp(-Math.pow(i - kernelOrigin, 2) / (2 * kernelSigmaSquare));
                    kernelSum += kernelParams[i];
                }
                // normalize
                for (int i = 0; i < kernelSize; i++) {
                    // Normalising the weights to sum 1 keeps the blurred shadow's total intensity
                    // equal to the painted square's.
                    kernelParams[i] /= kernelSum;
                }
            }

            // Weights are computed whenever either operator is missing, so both can be built from
            // the same kernelParams.
            if (gaussV == null) {
                gaussV = new ConvolveOp(new Kernel(1, kernelSize, kernelParams),
                        ConvolveOp.EDGE_NO_OP, null);
                mapGaussV.put(kernelSize, gaussV);
            }

            if (gaussH == null) {
                gaussH = new ConvolveOp(new Kernel(kernelSize, 1, kernelParams),
                        ConvolveOp.EDGE_NO_OP, null);
                mapGaussH.put(kernelSize, gaussH);
            }
            // Vertical then horizontal 1-D passes form a 2-D Gaussian; EDGE_NO_OP copies pixels
            // within kernelOrigin of the border unfiltered, and a null destination yields a new
            // image.
            bufferedImage = gaussV.filter(bufferedImage, null);
            bufferedImage = gaussH.filter(bufferedImage, null);

            // draw 9patch border
            graphics = bufferedImage.createGraphics();
            // Row 0 and column 0 become the nine-patch border: white, with one black marker pixel
            // at imageWidth/2 in each, e.g. index 21 for a 42-pixel image.
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, 1, imageWidth);
            graphics.fillRect(0, 0, imageWidth, 1);
            graphics.setColor(Color.BLACK);
            graphics.fillRect(imageWidth / 2, 0, 1, 1);
            graphics.fillRect(0, imageWidth / 2, 1, 1);
            graphics.dispose();


            return new BufferedImageData("shadow", bufferedImage);
        }
    }



    protected static String imageKey(int shadowWidth, int offsetX, int offsetY, int color) {
        // Comma-joined parameters plus a suffix; e.g. width 5, offsets 2 and 3, color 0 give "5,2,
        // 3, 0:shadow".
        return shadowWidth + "," + offsetX + ", " + offsetY + ", " + color + ":shadow";
    }

}
